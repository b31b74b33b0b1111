/*
 * An empty support-library fragment that only stores the Context it is attached to, for later use.
 */
package com.torberia.campus_md.v3.firstpage;

import android.content.Context;
import android.support.v4.app.Fragment;

public class FirstpageFragment extends Fragment {

    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
