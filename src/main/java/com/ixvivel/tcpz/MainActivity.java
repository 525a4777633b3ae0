/*
 * Hosts the bottom tabs: each child of the tab row switches the content area to a fragment that is
 * created the first time it is shown and afterwards only hidden or shown, never replaced. Index
 * TYPE_DISCOVERY_FRAG gets the video channel screen, and other indices load the web page at the
 * same index of getMainTabLinks. The starting tab comes from the intent's "type" extra, and back
 * presses first go back in the current web page.
 */
package com.ixvivel.tcpz;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvivel.tcpz.ui.WebFragment;
import com.ixvivel.tcpz.ui.discovery.VideoChannelFragment;

/**
 * 主页：底部tab切换的网页和发现
 */
public class MainActivity extends BaseFragmentActivity {
	public static final int TYPE_HOME_FRAG = 0;
	public static final int TYPE_MESSAGE_FRAG = 1;
	public static final int TYPE_DISCOVERY_FRAG = 3;

	private ViewGroup tabRow;
	/**
	 * One slot per child of the tab row, filled lazily by showTab and null until that tab is first
	 * shown.
	 */
	private Fragment[] tabs;
	/**
	 * -1 until the first showTab, so nothing is hidden on the first transaction.
	 */
	private int currentTab = -1;

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		titleLayout.setVisibility(View.GONE);
		inflater.inflate(R.layout.act_main_layout, dataLayout);
		tabRow = (ViewGroup) findViewById(R.id.act_main_tabs);
		tabs = new Fragment[tabRow.getChildCount()];
		for (int i = 0; i < tabs.length; i++) {
			tabRow.getChildAt(i).setOnClickListener(this);
		}
		showTab(getIntent().getIntExtra("type", TYPE_HOME_FRAG));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new intent without a type passes currentTab, which showTab ignores as unchanged.
		showTab(intent.getIntExtra("type", currentTab));
	}

	@Override
	protected void onDestroy() {
		app.isAppVisible = false;
		super.onDestroy();
	}

	@Override
	protected void onTitleClick(int id) {
		super.onTitleClick(id);
		// Maps the clicked view back to its tab index; a second tap on the current web tab calls
		// getWebGoBackIndex, then showTab returns early.
		int index = tabRow.indexOfChild(findViewById(id));
		if (index == currentTab && tabs[index] instanceof WebFragment) {
			((WebFragment) tabs[index]).getWebGoBackIndex();
		}
		showTab(index);
	}

	/** 返回键先在当前网页tab里后退，没有可退的页面时才离开 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && tabs[currentTab] instanceof WebFragment
				&& ((WebFragment) tabs[currentTab]).getWebGoBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 显示第index个tab，超出范围时不变 */
	final void showTab(int index) {
		// Reselecting the current tab also does nothing.
		if (index < 0 || index >= tabs.length || index == currentTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			transaction.hide(tabs[currentTab]);
		}
		if (tabs[index] == null) {
			TextView tab = (TextView) tabRow.getChildAt(index);
			// The tab's label becomes the page title, and the link array is indexed by tab
			// position, so each web tab needs a link at its own index.
			tabs[index] = index == TYPE_DISCOVERY_FRAG ? new VideoChannelFragment()
					: WebFragment.newInstance(app.dataCache.getMainTabLinks()[index], tab.getText().toString());
			transaction.add(R.id.act_main_content, tabs[index]);
		} else {
			transaction.show(tabs[index]);
		}
		transaction.commit();
		// Selection state follows the shown tab so the row can style it.
		for (int i = 0; i < tabs.length; i++) {
			tabRow.getChildAt(i).setSelected(i == index);
		}
		currentTab = index;
	}
}
