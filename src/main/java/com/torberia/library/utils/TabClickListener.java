/*
 * Click handler bound to one tab position; a click switches the strip's pager to that page.
 */
package com.torberia.library.utils;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final PagerSlidingTabStrip strip;
    final int position;

    TabClickListener(PagerSlidingTabStrip strip, int position) {
        this.strip = strip;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        this.strip.pager.setCurrentItem(this.position);
    }
}
