package com.brirevik.screen.recording.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.base.BaseActivity;

import java.util.HashMap;

/**
 * Feedback screen. Submit only shows a thank-you toast and closes. Nothing is sent from this
 * handler.
 */
public final class FeedbackActivity extends BaseActivity {
	private HashMap _$_findViewCache;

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
				// A duration of 1 is Toast.LENGTH_LONG.
				Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵意见~", 1 /*LENGTH_LONG*/).show();
				FeedbackActivity.this.finish();
			}
		});
	}

	/**
	 * Same per-id view cache as the other activities. Null results are looked up again.
	 */
	public View findView(int $i) {
		if (this._$_findViewCache == null) {
			this._$_findViewCache = new HashMap();
		}
		View v = (View) this._$_findViewCache.get($i);
		if (v == null) {
			v = this.findViewById($i);
			this._$_findViewCache.put($i, v);
		}
		return v;
	}
}
