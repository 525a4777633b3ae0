/*
 * Adapts a list of image URLs for a list view, one SimpleDraweeView per row, each loaded through
 * the shared ImageLoader.
 */
package com.ts.frescouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sample.demo.R;
import com.ts.frescouse.util.ImageLoader;

import java.util.List;

class ListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> data;
    private final ImageLoader imageLoader;

    ListAdapter(Context context, List<String> data, ImageLoader imageLoader) {
        this.context = context;
        this.data = data;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The root of item_image must be a SimpleDraweeView, because the cast below fails
            // otherwise; passing parent with false gives it layout params without attaching it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        }
        imageLoader.display((SimpleDraweeView) convertView, getItem(position));
        return convertView;
    }
}
