/*
 * Feedback screen whose only behavior is navigation. The back button finishes the activity, and
 * the submit button shows a thank-you toast and then finishes, without reading any entered input.
 */
package com.brirevik.screen.recording.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.base.BaseActivity;

import java.util.HashMap;

public final class FeedbackActivity extends BaseActivity {
	private HashMap viewCache;

	@Override protected int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override protected void initView() {
		((QMUITopBarLayout) this.findView(ViewIds.topBar)).setTitle("给点意见");
		((QMUITopBarLayout) this.findView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View it) {
				FeedbackActivity.this.finish();
			}
		});
		((TextView) this.findView(ViewIds.tvSubmit)).setOnClickListener(new View.OnClickListener() {
			@Override public final void onClick(View it) {
				Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show();
				FeedbackActivity.this.finish();
			}
		});
	}

	/**
	 * Same memoizing lookup as in AboutUsActivity: the first call for an id runs findViewById and
	 * caches the result, and a cached null is looked up again.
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
