/*
 * The drawer icon for left-to-right layouts, so its arrow always turns by +180 degrees.
 */
package com.ts.frescouse;

import android.content.Context;

import com.ts.frescouse.view.drawer.DrawerDelegate;

class MainDrawerDelegate extends DrawerDelegate {

	MainDrawerDelegate(MainActivity host, Context context) {
		super(context);
	}

	@Override
	public boolean isLayoutRtl() {
		return false;
	}
}
