/*
 * A padded text tag that, when clicked, broadcasts itself through its parent TagGroupLayout's
 * observable; each observing tag then selects itself only if it is the one sent.
 */
package com.ixvivel.tcpz.view.record;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

/**
 * 分类标签，点击时选中自己并取消同组其它标签
 */
public class TagView extends TextView implements Observer {

	public TagView(Context context, String tag) {
		super(context);
		setText(tag);
		setGravity(Gravity.CENTER);
		// 6 dp in pixels, e.g. 18 at density 3, which gives 36 px of side padding.
		int padding = (int) (6 * getResources().getDisplayMetrics().density);
		setPadding(2 * padding, padding, 2 * padding, padding);
		// Applies the unselected colours at creation.
		update(null, null);
	}

	@Override
	public boolean performClick() {
		if (getParent() instanceof TagGroupLayout) {
			((TagGroupLayout) getParent()).observable.notifyObservers(this);
		}
		return super.performClick();
	}

	@Override
	public void update(Observable observable, Object selected) {
		setSelected(selected == this);
		setTextColor(isSelected() ? Color.WHITE : Color.DKGRAY);
		setBackgroundColor(isSelected() ? 0xffff5a00 : 0xffeeeeee);
	}
}
