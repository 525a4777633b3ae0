/*
 * Common base for the demo screens: onCreate inflates the subclass's layout(), enables the action
 * bar's up button, takes the ImageLoader from FrescoAPP and only then calls initView(), so
 * subclasses can find views and use imageLoader there. The activity itself is the click listener
 * that subclasses attach to views.
 */
package com.ts.frescouse;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ts.frescouse.util.ImageLoader;

public abstract class BaseActivity extends Activity implements View.OnClickListener{

	protected ActionBar actionBar;
	protected ImageLoader imageLoader;

	/**
	 * 获取控件
	 */
	protected  <T extends View> T getView(int id){
		// Unchecked cast: asking for the wrong T fails with ClassCastException at the caller's
		// assignment, not inside this method.
		return (T)findViewById(id);
	}

	protected void setClickListener(View view){
		view.setOnClickListener(this);
	}

	protected void setClickListenerById(int id){
		 findViewById(id).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Requires the application class to be FrescoAPP, whose onCreate has already filled
		// imageLoader before any activity starts.
		imageLoader = ((FrescoAPP) getApplication()).imageLoader;

		initView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button closes this screen instead of navigating to a parent activity.
		if(item.getItemId() == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	public abstract int layout();


	public abstract void initView();

	@Override
	public void onClick(View v) {

	}
}
