/*
 * Shows one of three bundled HTML documents in a WebView, chosen by the integer "type" extra that
 * Companion.launch puts on the intent. After a page finishes loading, JavaScript calls fill in the
 * company name, the app name and a fixed contact string. The purchase-notes page also gets VIP
 * content text and a support number from KefuConfig. Results of these calls go to stateless
 * singleton callbacks that discard them.
 */
package com.brirevik.screen.recording.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.user.KefuConfig;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.anko.internals.AnkoInternals;

public final class PrivacyActivity extends BaseActivity {
    public static final Companion Companion = new Companion();

    public static void launch(Context context, int type) {
        // Static shortcut so callers need not go through the Companion field; it forwards both
        // arguments unchanged.
        Companion.launch(context, type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {
        ((QMUITopBarLayout) findViewCached(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A missing extra defaults to 0, which selects the privacy policy below.
        final int type = getIntent().getIntExtra("type", 0);
        final WebView webView = (WebView) findViewCached(ViewIds.webView);
        WebSettings webSettings = webView.getSettings();
        // evaluateJavascript in onPageFinished needs JavaScript on to run the page's setter
        // functions.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load. Each call expects the loaded page to define the
                // named function.
                webView.evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')",
                        JsCompanyCallback.INSTANCE);
                webView.evaluateJavascript("textModify('" + getString(R.string.app_name) + "')",
                        JsAppNameCallback.INSTANCE);
                webView.evaluateJavascript("setQQ('contact@mail.example')", JsEmailCallback.INSTANCE);
                // Only vip.html (type 2) gets these two extra calls.
                if (type == 2) {
                    webView.evaluateJavascript("setVipContent('一键录屏，即录即编辑，视频编辑，无广告打扰')",
                            JsVipContentCallback.INSTANCE);
                    webView.evaluateJavascript("setqq('" + KefuConfig.kefuQq + "')", JsQqCallback.INSTANCE);
                }
            }
        });

        QMUITopBarLayout topBar = (QMUITopBarLayout) findViewCached(ViewIds.top_bar);
        // Type 2 is the purchase-notes page. Every value other than 0 and 2 falls through to the
        // user agreement, including the 1 that MineActivity passes.
        if (type == 0) {
            topBar.setTitle("隐私政策");
            webView.loadUrl("file:///android_asset/privacy_policy.html");
        } else if (type == 2) {
            topBar.setTitle("购买须知");
            webView.loadUrl("file:///android_asset/vip.html");
        } else {
            topBar.setTitle("用户协议");
            webView.loadUrl("file:///android_asset/user_agreement.html");
        }
    }
    /**
     * Same per-id view map as in MineActivity; ids that find no view are looked up again on each
     * call.
     */
    private HashMap viewCache;
    public View findViewCached(int id) {
        if (viewCache == null)
            viewCache = new HashMap();
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }


    public static final class Companion {

        private Companion() {}

        public final void launch(Context context, int type) {
            // A null context returns without starting anything.
            if (context == null) return;
            AnkoInternals.internalStartActivity(context, PrivacyActivity.class,
                    new Pair[] { TuplesKt.to("type", Integer.valueOf(type)) });
        }

    }
}
