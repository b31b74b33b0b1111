/*
 * An empty fragment holding a Context field that nothing here sets.
 */
package com.torberia.campus_md.v3.news;

import android.content.Context;
import android.support.v4.app.Fragment;

public class NewsFragment extends Fragment {

    private Context context;
}
