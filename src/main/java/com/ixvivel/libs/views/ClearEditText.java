/*
 * An EditText that shows a clear icon on the right only while it has focus and text. Text and
 * focus callbacks keep the icon in sync. A tap that lands on the right padding area clears this
 * field, and optionally a linked second field.
 */
package com.ixvivel.libs.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有内容且获得焦点时右侧显示清除图标，点击清空；可设置同时清空另一个输入框
 */
public class ClearEditText extends EditText {
	private Drawable clearDrawable;
	private boolean clearOther;
	private ClearEditText otherEditText;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The icon is a square 1.5 times the text size; a 28 px text size gives a 42 px icon.
		clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		int size = (int) (getTextSize() * 1.5f);
		clearDrawable.setBounds(0, 0, size, size);
		updateClearIcon();
	}

	/** clear为true时，清空本框的同时清空other */
	public void setClearOtherEditText(boolean clear, ClearEditText other) {
		clearOther = clear;
		otherEditText = other;
	}

	private void updateClearIcon() {
		// The super constructor can run onTextChanged before clearDrawable is assigned, so the
		// method returns early in that case.
		if (clearDrawable == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		// Only the right drawable is swapped; the left, top and bottom compound drawables are
		// kept.
		Drawable right = hasFocus() && length() > 0 ? clearDrawable : null;
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release counts as a clear tap when it lands at or beyond the start of the right total
		// padding, which includes the icon.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			if (clearOther && otherEditText != null) {
				otherEditText.setText("");
			}
			// A cancelled copy of the event is passed to super so TextView ends the gesture that
			// began on touch-down. The method returns true so the release is not handled as a
			// normal tap.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
