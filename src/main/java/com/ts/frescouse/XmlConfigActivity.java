/*
 * Binds eleven drawee views from the xml_config_activity layout into fields and wires the back
 * button, so the images rely on attributes set in that layout rather than in code. It supplies its
 * layout id and view setup through the layout and initView overrides.
 */
package com.ts.frescouse;

import com.demo.app.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class XmlConfigActivity extends BaseActivity {
	SimpleDraweeView firstImage, secondImage, thirdImage, fourthImage, fifthImage,
			sixthImage, seventhImage, eighthImage, ninthImage, tenthImage,
			eleventhImage;

	@Override
	public int layout() {
		return R.layout.xml_config_activity;
	}

	@Override
	public void initView() {
		firstImage = (SimpleDraweeView) getView(R.id.d_c_1);// 第一个ImageView
		secondImage = (SimpleDraweeView) getView(R.id.d_c_2);// 第二个ImageView
		thirdImage = (SimpleDraweeView) getView(R.id.d_c_4);// 第三个ImageView
		fourthImage = (SimpleDraweeView) getView(R.id.d_c_5);// 第四个ImageView
		fifthImage = (SimpleDraweeView) getView(R.id.d_c_6);// 第五个ImageView
		sixthImage = (SimpleDraweeView) getView(R.id.d_c_7);// 第六个ImageView
		seventhImage = (SimpleDraweeView) getView(R.id.d_c_8);// 第七个ImageView
		eighthImage = (SimpleDraweeView) getView(R.id.d_c_9);// 第八个ImageView
		ninthImage = (SimpleDraweeView) getView(R.id.d_c_10);// 第九个ImageView
		tenthImage = (SimpleDraweeView) getView(R.id.d_c_11);// 第十个ImageView
		// The ids do not follow field order: the eleventh field takes d_c_3, while the third to
		// tenth take d_c_4 to d_c_11.
		eleventhImage = (SimpleDraweeView) getView(R.id.d_c_3);// 第十一个ImageView

		// The back view's click is handled by BackClickListener, which receives this activity.
		getView(R.id.back).setOnClickListener(new BackClickListener(this));
	}

}
