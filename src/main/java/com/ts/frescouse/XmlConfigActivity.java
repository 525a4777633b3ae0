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
		firstImage = (SimpleDraweeView) findView(R.id.d_c_1);// 第一个ImageView
		secondImage = (SimpleDraweeView) findView(R.id.d_c_2);// 第二个ImageView
		thirdImage = (SimpleDraweeView) findView(R.id.d_c_4);// 第三个ImageView
		fourthImage = (SimpleDraweeView) findView(R.id.d_c_5);// 第四个ImageView
		fifthImage = (SimpleDraweeView) findView(R.id.d_c_6);// 第五个ImageView
		sixthImage = (SimpleDraweeView) findView(R.id.d_c_7);// 第六个ImageView
		seventhImage = (SimpleDraweeView) findView(R.id.d_c_8);// 第七个ImageView
		eighthImage = (SimpleDraweeView) findView(R.id.d_c_9);// 第八个ImageView
		ninthImage = (SimpleDraweeView) findView(R.id.d_c_10);// 第九个ImageView
		tenthImage = (SimpleDraweeView) findView(R.id.d_c_11);// 第十个ImageView
		eleventhImage = (SimpleDraweeView) findView(R.id.d_c_3);// 第十一个ImageView

		findView(R.id.back).setOnClickListener(new BackClickListener(this));
	}

}
