/*
 * Hosts a navigation drawer whose toggle and delegate are built in initView, fills the drawer list
 * with twelve fixed demo titles handled by DrawerItemClickListener, and loads one remote image
 * into a drawee view through ImageLoader with placeholder, failure and retry drawables plus a
 * MainImageListener. The toggle's indicator is synced again in onPostCreate and is passed
 * configuration changes, and the home menu item opens or closes the drawer.
 */
package com.ts.frescouse;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.demo.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ts.frescouse.view.drawer.DrawerDelegate;
import com.ts.frescouse.view.drawer.DrawerToggle;
import com.ts.frescouse.util.ImageLoader;

@SuppressLint("ResourceAsColor")
public class MainActivity extends BaseActivity {
	private DrawerLayout drawerLayout;
	private ListView listView;

	DrawerToggle drawerToggle;
	DrawerDelegate drawerDelegate;

	boolean secondColor;

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public int layout() {
		return R.layout.main;
	}

	@Override
	public void initView() {
		drawerLayout = (DrawerLayout) getView(R.id.drawer_layout);
		listView = (ListView) getView(R.id.drawer_list);

		drawerDelegate = new MainDrawerDelegate(this, this);
		drawerToggle = new MainDrawerToggle(this, this, drawerLayout, drawerDelegate,
				R.string.drawer_open,
				R.string.drawer_close);
		// Registering the toggle as the drawer listener lets it follow the drawer's slide, open
		// and close events.
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		String[] arr = new String[]{
				"停止动画(返回图标)",
				"停止动画(Home图标)",
				"开启动画",
				"改变图标颜色",
				"xml配置属性(上面的4个就不要管了)",
				"代码配置属性(普通)",
				"加载进度",
				"Gif",
				"JPEG渐进式加载",
				"listview",
				"gridview",
				"清除缓存"
		};

		// The list position of a click matches the index in arr, so reordering the titles changes
		// which item the click listener receives.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, arr);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DrawerItemClickListener(this));

		SimpleDraweeView sv = (SimpleDraweeView) getView(R.id.d_c_1);
		String url = "http://att.3dmgame.com/att/forum/201211/17/002332bm7dsgbbjmzgbmbu.jpg";
		ImageLoader.display(sv, url, R.drawable.ic_placeholder, R.drawable.ic_failure, R.drawable.ic_retry,
				new MainImageListener(this), null, false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the home item toggles the drawer, yet every item returns true and is reported as
		// handled.
		if (item.getItemId() == android.R.id.home) {
			// The list view is the drawer itself, so it is the view passed to the open, close and
			// state checks.
			if (drawerLayout.isDrawerOpen(listView)) {
				drawerLayout.closeDrawer(listView);
			} else {
				drawerLayout.openDrawer(listView);
			}
		}
		return true;
	}

}
