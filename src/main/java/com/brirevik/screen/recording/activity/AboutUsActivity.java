/*
 * Static about screen. BaseActivity gets the layout id from getLayoutId, and initView fills the
 * title, the back button, a Glide-loaded launcher icon with 15-pixel rounded corners, a fixed
 * version label, the support QQ from KefuConfig and fixed service-hours text. All views are
 * reached through findView.
 */
package com.brirevik.screen.recording.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.user.KefuConfig;

import java.util.HashMap;

public final class AboutUsActivity extends BaseActivity {
	private HashMap viewCache;

	@Override protected int getLayoutId() {
		return R.layout.activity_about_us;
	}

	@Override @SuppressLint("SetTextI18n") protected void initView() {
		((QMUITopBarLayout) this.findView(ViewIds.topBar)).setTitle("关于我们");
		((QMUITopBarLayout) this.findView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View v) {
				AboutUsActivity.this.onBackPressed();
			}
		});
		Glide.with(AboutUsActivity.this).load(R.mipmap.ic_launcher).apply(RequestOptions.bitmapTransform(new RoundedCorners(15))).into(
				(ImageView) AboutUsActivity.this.findView(ViewIds.ivAppIcon));
		TextView tv_app_version = (TextView) AboutUsActivity.this.findView(ViewIds.tvAppVersion);
		tv_app_version.setText("V1.2");
		TextView tv_customer_service = (TextView) AboutUsActivity.this.findView(ViewIds.tvCustomerService);
		// kefuQq is read once, when initView runs, so a later change to KefuConfig.kefuQq does not
		// update this label.
		tv_customer_service.setText("客服QQ: " + KefuConfig.kefuQq);
		TextView tv_service_des = (TextView) AboutUsActivity.this.findView(ViewIds.tvServiceDes);
		tv_service_des.setText(
				"客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");
	}

	/**
	 * Memoizes findViewById by boxed id. A null result is stored too, but a stored null counts as
	 * a miss, so that id is looked up again on the next call.
	 */
	public View findView(int id) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View v = (View) this.viewCache.get(id);
		if (v == null) {
			v = this.findViewById(id);
			this.viewCache.put(id, v);
		}
		return v;
	}
}
