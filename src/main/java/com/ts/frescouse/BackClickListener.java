/*
 * Finishes the host activity on any click.
 */
package com.ts.frescouse;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	private final XmlConfigActivity host;

	BackClickListener(XmlConfigActivity host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
		host.finish();
	}
}
