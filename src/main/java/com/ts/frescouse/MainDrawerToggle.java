/*
 * Extends the drawer toggle so the host rebuilds its options menu each time the drawer finishes
 * opening or closing.
 */
package com.ts.frescouse;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.ts.frescouse.view.drawer.DrawerDelegate;
import com.ts.frescouse.view.drawer.DrawerToggle;

class MainDrawerToggle extends DrawerToggle {

	private final MainActivity host;

	MainDrawerToggle(MainActivity host, Activity activity, DrawerLayout drawerLayout, DrawerDelegate delegate,
					 int openDescRes, int closeDescRes) {
		super(activity, drawerLayout, delegate, openDescRes, closeDescRes);
		this.host = host;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// The base call runs first, so progress and content description are updated before the
		// menu is invalidated.
		super.onDrawerClosed(drawerView);
		host.invalidateOptionsMenu();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		host.invalidateOptionsMenu();
	}
}
