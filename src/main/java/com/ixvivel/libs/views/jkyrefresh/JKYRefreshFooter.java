/*
 * List footer built in code: a centered row with a progress image and a hint text. setLoading
 * switches it between idle and loading, and setContentVisible hides the row entirely. Both setters
 * are package-private, so only classes in this package change its state.
 */
package com.ixvivel.libs.views.jkyrefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表底部：加载更多 / 正在加载；不能加载更多时内容隐藏
 */
public class JKYRefreshFooter extends LinearLayout {
	private final LinearLayout content;
	private final ImageView progressCircle;
	private final TextView hintText;

	public JKYRefreshFooter(Context context) {
		super(context);
		// 12 dp converted to pixels; for example, density 3.0 gives 36.
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		content.setPadding(0, padding, 0, padding);
		progressCircle = new ImageView(context);
		content.addView(progressCircle);
		hintText = new TextView(context);
		hintText.setPadding(padding, 0, 0, 0);
		content.addView(hintText);
		// Only content is hidden later, so the footer itself stays in the list even when empty.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Starts idle: the progress image is hidden and the hint reads load more.
		setLoading(false);
	}

	/**
	 * No drawable is set here; callers supply and animate the image.
	 */
	public ImageView getProgressCircleView() {
		return progressCircle;
	}

	void setLoading(boolean loading) {
		progressCircle.setVisibility(loading ? View.VISIBLE : View.GONE);
		hintText.setText(loading ? "正在加载…" : "加载更多");
	}

	void setContentVisible(boolean visible) {
		content.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
