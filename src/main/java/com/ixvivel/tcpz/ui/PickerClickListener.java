/*
 * Image-pick listener for the web tab, bound through the fragment constructor.
 */
package com.ixvivel.tcpz.ui;

/**
 * 网页Tab的选图对话框，与APPWebActivity相同
 */
class PickerClickListener extends PhotoPickListener {

	PickerClickListener(WebFragment fragment) {
		super(fragment);
	}
}
