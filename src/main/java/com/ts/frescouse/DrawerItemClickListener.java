/*
 * Routes taps on MainActivity's drawer list by position. Positions 0 to 3 drive the drawer arrow's
 * animation, progress and colour through the host's fields, and 11 clears Fresco's image caches.
 * Every other position starts one of the demo screens.
 */
package com.ts.frescouse;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.demo.app.R;
import com.facebook.drawee.backends.pipeline.Fresco;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Indexed by position minus 4, so positions 4 to 10 open these seven screens in order.
	 */
	private static final Class<?>[] SCREENS = {XmlConfigActivity.class, CodeConfigActivity.class,
			LoadListenerActivity.class, GifActivity.class, JPEGProgressiveActivity.class,
			ListViewActivity.class, GridViewActivity.class};

	private final MainActivity host;

	DrawerItemClickListener(MainActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
			case 0:
				// Animation is switched off before the progress is set directly: 1 here, 0 in the
				// next case.
				host.drawerToggle.setAnimateEnabled(false);
				host.drawerDelegate.setProgress(1f);
				break;
			case 1:
				host.drawerToggle.setAnimateEnabled(false);
				host.drawerDelegate.setProgress(0f);
				break;
			case 2:
				// Animation is switched back on and the toggle is resynced with the drawer's
				// current state.
				host.drawerToggle.setAnimateEnabled(true);
				host.drawerToggle.syncState();
				break;
			case 3:
				// Flips between the two colour resources on each tap, then resyncs so the new
				// colour shows.
				host.secondColor = !host.secondColor;
				host.drawerDelegate.setColor(host.secondColor ? R.color.drawer_arrow_second_color : R.color.ldrawer_color);
				host.drawerToggle.syncState();
				break;
			case 11:
				Fresco.getImagePipeline().clearCaches();
				Toast.makeText(host, "缓存已清除", Toast.LENGTH_SHORT).show();
				break;
			default:
				// Position 4 opens XmlConfigActivity and 10 opens GridViewActivity; this branch
				// expects positions 4 to 10 only.
				host.startActivity(new Intent(host, SCREENS[position - 4]));
				break;
		}
	}
}
