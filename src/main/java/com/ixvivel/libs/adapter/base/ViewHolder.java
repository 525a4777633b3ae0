/*
 * Keeps a row view and stores itself in that view's tag, so a recycled convertView leads back to
 * its holder.
 */
package com.ixvivel.libs.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项的View缓存（存于convertView的tag）
 */
public class ViewHolder {
	private final View convertView;

	private ViewHolder(View convertView) {
		this.convertView = convertView;
		// Setting the tag in the constructor is what lets get() recover the holder later.
		convertView.setTag(this);
	}

	/**
	 * A non-null convertView must have been made by this method, otherwise the tag cast fails or
	 * yields null. Inflating with attachToRoot false applies the parent's layout params without
	 * adding the view.
	 */
	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return convertView;
	}
}
