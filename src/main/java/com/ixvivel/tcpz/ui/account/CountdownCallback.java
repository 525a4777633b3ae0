/*
 * One countdown tick on the main thread, reading and writing the activity's countdown fields
 * directly.
 */
package com.ixvivel.tcpz.ui.account;

/**
 * 验证码倒计时的一步（主线程）：显示剩余秒数，到0时恢复获取按钮
 */
class CountdownCallback implements Runnable {
	private final PhoneLoginActivity activity;

	CountdownCallback(PhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// With secondsLeft at 3, ticks show 3, 2 and 1. The fourth tick cancels the timer, clears
		// counting and restores the button.
		if (activity.secondsLeft > 0) {
			activity.getCodeButton.setText(activity.secondsLeft + "秒后重新获取");
			activity.secondsLeft--;
		} else {
			activity.countdownTimer.cancel();
			activity.counting = false;
			activity.getCodeButton.setEnabled(true);
			activity.getCodeButton.setText("获取验证码");
		}
	}
}
