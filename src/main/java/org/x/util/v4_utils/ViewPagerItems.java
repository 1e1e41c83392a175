/*
 * Page list that also carries the Context the adapter uses to inflate layouts.
 */
package org.x.util.v4_utils;

import android.content.Context;

import java.util.ArrayList;

public class ViewPagerItems extends ArrayList<ViewPagerItem> {

    final Context context;

    public ViewPagerItems(Context context) {
        this.context = context;
    }
}
