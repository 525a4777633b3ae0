/*
 * Same behaviour as ListAdapter, under a separate type for the grid.
 */
package com.ts.frescouse;

import android.content.Context;

import com.ts.frescouse.util.ImageLoader;

import java.util.List;

class GridAdapter extends ListAdapter {

    GridAdapter(Context context, List<String> data, ImageLoader imageLoader) {
        super(context, data, imageLoader);
    }
}
