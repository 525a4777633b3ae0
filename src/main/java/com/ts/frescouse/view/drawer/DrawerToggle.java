/*
 * Drives a DrawerDelegate from DrawerLayout events: slide offsets set its progress, open and close
 * snap it to 1 or 0, and each of these also updates the action bar's home content description.
 * syncState installs the icon and must run once the action bar exists, and again after
 * configuration changes.
 */
package com.ts.frescouse.view.drawer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * 把抽屉的打开进度同步到ActionBar的Home图标
 */
public class DrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final DrawerDelegate delegate;
    private final int openDescRes;
    private final int closeDescRes;
    private boolean animateEnabled = true;

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, DrawerDelegate delegate, int openDescRes, int closeDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.delegate = delegate;
        this.openDescRes = openDescRes;
        this.closeDescRes = closeDescRes;
    }

    public void syncState() {
        boolean open = drawerLayout.isDrawerOpen(GravityCompat.START);
        if (animateEnabled) {
            // With animation off the icon keeps whatever progress it had.
            delegate.setProgress(open ? 1f : 0f);
        }
        ActionBar actionBar = activity.getActionBar();
        actionBar.setHomeAsUpIndicator(delegate);
        // While open the close description is set, and vice versa.
        actionBar.setHomeActionContentDescription(open ? closeDescRes : openDescRes);
    }

    public void setAnimateEnabled(boolean animateEnabled) {
        this.animateEnabled = animateEnabled;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (animateEnabled) {
            // DrawerLayout reports slideOffset from 0 closed to 1 open, the range progress
            // expects.
            delegate.setProgress(slideOffset);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (animateEnabled) {
            delegate.setProgress(1f);
        }
        // Needs an action bar; getActionBar() returns null without one.
        activity.getActionBar().setHomeActionContentDescription(closeDescRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (animateEnabled) {
            delegate.setProgress(0f);
        }
        activity.getActionBar().setHomeActionContentDescription(openDescRes);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
