/*
 * LinearLayout that registers each TagView added through its TagView-typed addView methods as an
 * observer of one shared TagObservable, so that observable's notifications reach those children;
 * removeAllViews also drops every observer.
 */
package com.ixvivel.tcpz.view.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Observable;

public class TagGroupLayout extends LinearLayout{

	public TagGroupLayout(Context context) {
		super(context);
	}

	public TagGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Observable observable = new TagObservable(this);

	/**
	 * Overloads, not overrides: only calls whose argument has static type TagView land here, so a
	 * child passed as a plain View is added but never registered as an observer.
	 */
	public void addView(TagView child, int index,
			android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);

		observable.addObserver(child);
	}

	public void addView(TagView child, ViewGroup.LayoutParams params) {
		super.addView(child, params);

		observable.addObserver(child);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();

		observable.deleteObservers();
	}

}
