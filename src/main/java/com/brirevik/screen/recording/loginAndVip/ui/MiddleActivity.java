/*
 * Presents the login hub that offers WeChat sign-in, password login and registration, all gated by
 * an agreement checkbox whose selected state serves as the consent flag. WeChat sign-in runs as a
 * chain: the SDK returns an authorization code, the code is exchanged for an openid and access
 * token, those fetch the profile, and the profile is registered on the app server, falling back to
 * a password login when the account already exists. The loading dialog opened at the token
 * exchange stays up until a step fails or the chain ends. Success saves the user, posts a
 * UserEvent and finishes the hub.
 */
package com.brirevik.screen.recording.loginAndVip.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.activity.PrivacyActivity;
import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.entity.UserEvent;
import com.brirevik.screen.recording.loginAndVip.model.ApiModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.loginAndVip.wechatpay.WechatLoginModel;
import com.brirevik.screen.recording.loginAndVip.wechatpay.WechatUserInfo;
import com.brirevik.screen.recording.user.Md5Util;
import com.brirevik.screen.recording.user.UserSession;
import com.brirevik.screen.recording.user.WeChatLogin;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class MiddleActivity extends BaseActivity {
    /**
     * Views looked up by id, filled lazily by getCachedView.
     */
    private HashMap viewCache;

    /**
     * Buy mode, read from the launching intent's isBuy extra in initView; when set and the
     * signed-in user's isVip is 0, the VIP screen is opened before the hub closes.
     */
    private boolean isBuy;

    // Registered at construction (androidx refuses it once the hub has started); a successful
    // login or registration closes the hub.
    private final ActivityResultLauncher<Intent> loginLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ResultCallback<>(this));
    private final ActivityResultLauncher<Intent> registerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new RegisterActivity.Launcher.ResultCallback<>(this));

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_middle;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MiddleActivity.this.finish();
            }
        });
        // Registers the app id with the WeChat API object created here during setup, before the
        // user can tap the WeChat button.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).registerApp("YOUR_WECHAT_APP_ID");
        // Defaults to false when the extra is absent.
        this.isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Shared click handler for the buttons and agreement views; it compares the clicked view with
     * each cached view in turn and acts on the first match, ignoring any other view.
     */
    public final void onItemBtnClick(View view) {
        if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) getCachedView(ViewIds.btn_wechat_login))) {
            startWechatAuth();
        } else if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) getCachedView(ViewIds.btn_register))) {
            // Register and login screens are started through result launchers, so a successful
            // result can close this hub; the buy flag is passed on to them.
            RegisterActivity.Companion.launch(this, registerLauncher, this.isBuy);
        } else if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) getCachedView(ViewIds.btn_login))) {
            LoginActivity.Companion.start(this, loginLauncher, this.isBuy);
        } else if (Intrinsics.areEqual(view, (LinearLayout) getCachedView(ViewIds.layout_agree))) {
            // Toggles the agreement flag and swaps the checkbox image to match, so the image
            // mirrors the selected state that the WeChat path checks.
            ImageView imageView = (ImageView) getCachedView(ViewIds.agree);
            ImageView imageView2 = (ImageView) getCachedView(ViewIds.agree);
            imageView.setSelected(!imageView2.isSelected());
            ImageView imageView3 = (ImageView) getCachedView(ViewIds.agree);
            if (imageView3.isSelected()) {
                ((ImageView) getCachedView(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_sel);
            } else {
                ((ImageView) getCachedView(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_nor);
            }
        } else if (Intrinsics.areEqual(view, (TextView) getCachedView(ViewIds.tv_user_agreement))) {
            // Opening either document counts as consent: the checkbox is ticked before
            // PrivacyActivity is launched, with 1 for the user agreement and 0 for the privacy
            // policy.
            ImageView imageView4 = (ImageView) getCachedView(ViewIds.agree);
            imageView4.setSelected(true);
            ((ImageView) getCachedView(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_sel);
            PrivacyActivity.Companion.launch(this, 1);
        } else if (Intrinsics.areEqual(view, (TextView) getCachedView(ViewIds.tv_privacy_policy))) {
            ImageView imageView5 = (ImageView) getCachedView(ViewIds.agree);
            imageView5.setSelected(true);
            ((ImageView) getCachedView(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_sel);
            PrivacyActivity.Companion.launch(this, 0);
        }
    }

    /**
     * Returns the view for an id, calling findViewById only on a cache miss; a missing view is
     * stored as null, so the next call searches again rather than reusing it.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Starts WeChat sign-in only when the agreement is ticked; otherwise shows a timed hint next
     * to the agreement row and returns without touching the SDK.
     */
    private final void startWechatAuth() {
        ImageView imageView = (ImageView) getCachedView(ViewIds.agree);
        if (!imageView.isSelected()) {
            showTimedHint((LinearLayout) getCachedView(ViewIds.layout_agree), "请阅读并勾选用户协议");
            return;
        }
        // The SDK wrapper is initialised on every attempt before its singleton is used.
        WeChatLogin.init(this, "YOUR_WECHAT_APP_ID");
        WeChatLogin.getInstance().login(new WeChatLogin.LoginCallback() {

            @Override
            public void onCancel() {
                Toast.makeText(MiddleActivity.this, "用户取消", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError() {
                Toast.makeText(MiddleActivity.this, "登录失败", Toast.LENGTH_LONG).show();
            }

            // The authorization code from WeChat feeds the token exchange; cancel and error only
            // show a toast, because no loading dialog has been opened yet.
            @Override
            public void onSuccess(String code) {
                MiddleActivity.startWechatLogin(MiddleActivity.this, code);
            }
        });
    }

    /**
     * Static bridges such as this one let the anonymous callbacks reach the activity's private
     * steps; each just forwards to its instance method.
     */
    public static final void startWechatLogin(MiddleActivity activity, String code) {
        activity.requestAccessToken(code);
    }

    public static final void onAccessToken(MiddleActivity activity, String openid, String accessToken) {
        activity.fetchWechatUserInfo(openid, accessToken);
    }

    public static final void dismissLoading(MiddleActivity activity) {
        activity.dismissMessageDialog();
    }

    /**
     * Opens the loading dialog and exchanges the code for an openid and access token at the
     * configured WeChat API base URL; on success the chain moves on to the profile fetch with the
     * dialog still showing, and on failure the dialog is dismissed.
     */
    private final void requestAccessToken(String code) {
        showMessage("正在登录...");
        String url = String.format(getString(R.string.wechat_api_base_url) + "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle, so the callbacks may touch views.
        RxHttp.get(url).asClass(WechatLoginModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatLoginModel>() {
            @Override
            public final void accept(WechatLoginModel model) {
                MiddleActivity.onAccessToken(MiddleActivity.this, model.openid, model.access_token);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                MiddleActivity.dismissLoading(MiddleActivity.this);
                Toast.makeText(MiddleActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static final boolean isBuyMode(MiddleActivity activity) {
        return activity.isBuy;
    }

    public static final void onAccountExists(MiddleActivity activity, String username, String password) {
        activity.loginWithPassword(username, password);
    }

    public static final void onWechatUserInfo(MiddleActivity activity, WechatUserInfo wechatUserInfo) {
        activity.registerWechatUser(wechatUserInfo);
    }

    /**
     * Fetches the WeChat profile for the openid; a reply whose errcode is set ends the chain like
     * a network failure, otherwise the profile goes on to registration.
     */
    private final void fetchWechatUserInfo(String openid, String accessToken) {
        String url = String.format(getString(R.string.wechat_api_base_url) + "sns/userinfo?access_token=%s&openid=%s&lang=zh_CN", accessToken, openid);
        RxHttp.get(url).asClass(WechatUserInfo.class).to(RxLife.toMain(this)).subscribe(new Consumer<WechatUserInfo>() {
            @Override
            public final void accept(WechatUserInfo info) {
                CharSequence errcode = info.errcode;
                // A non-empty errcode means WeChat rejected the request
                if (errcode != null && errcode.length() != 0) {
                    Toast.makeText(MiddleActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                    MiddleActivity.dismissLoading(MiddleActivity.this);
                    return;
                }
                MiddleActivity.onWechatUserInfo(MiddleActivity.this, info);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                MiddleActivity.dismissLoading(MiddleActivity.this);
                Toast.makeText(MiddleActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static final void showErrorOnView(MiddleActivity activity, View view, String message) {
        activity.showTimedDialog(view, message);
    }

    /**
     * Logs in with the account name and the MD5 digest of the password rather than the raw
     * password. It is used only as the fallback when WeChat registration reports an existing
     * account, so both arguments are the openid and the digest equals the one sent at
     * registration.
     */
    private final void loginWithPassword(String username, String password) {
        String md5 = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_API_APP_ID");
        request.add("username", username);
        request.add("pwd", md5);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel model) {
                // The loading dialog is closed before any branch, since every outcome below ends
                // the chain.
                MiddleActivity.dismissLoading(MiddleActivity.this);
                if (model.getCode() == 200) {
                    Toast.makeText(MiddleActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = model.getObj();
                    // The session keeps the digest, not the raw password.
                    user.setPassword(md5);
                    UserSession.getInstance().saveUser(user);
                    // Posted after the user is saved, so listeners of UserEvent read the new
                    // session.
                    EventBus.getDefault().post(new UserEvent());
                    // In buy mode a non-VIP user is sent to the VIP screen; the hub finishes
                    // either way.
                    if (MiddleActivity.isBuyMode(MiddleActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(MiddleActivity.this, VipActivity.class, new Pair[0]);
                    }
                    MiddleActivity.this.finish();
                } else if (TextUtils.isEmpty(model.getMsg())) {
                    MiddleActivity.showErrorOnView(MiddleActivity.this,
                            (LinearLayout) MiddleActivity.this.getCachedView(ViewIds.layout_agree), "网络异常，请重试！");
                } else {
                    MiddleActivity.showErrorOnView(MiddleActivity.this,
                            (LinearLayout) MiddleActivity.this.getCachedView(ViewIds.layout_agree), model.getMsg());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                MiddleActivity.dismissLoading(MiddleActivity.this);
                MiddleActivity.showErrorOnView(MiddleActivity.this,
                        (LinearLayout) MiddleActivity.this.getCachedView(ViewIds.layout_agree), "登录失败");
            }
        });
    }

    /**
     * Registers the WeChat user with loginType 2, using the openid as the account name and its MD5
     * digest as the password, with the WeChat nickname attached.
     */
    private final void registerWechatUser(WechatUserInfo wechatUserInfo) {
        String md5 = Md5Util.md5(wechatUserInfo.openid);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_API_APP_ID");
        request.add("username", wechatUserInfo.openid);
        request.add("pwd", md5);
        request.add("loginType", "2");
        request.add("nickName", wechatUserInfo.nickname);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel model) {
                // Code 200 signs the user in. Code 1 hands off to the password login, which keeps
                // the dialog open until its own reply arrives. Any other code closes the dialog
                // and shows the server message or a generic hint.
                if (model.getCode() == 200) {
                    MiddleActivity.dismissLoading(MiddleActivity.this);
                    Toast.makeText(MiddleActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = model.getObj();
                    user.setPassword(md5);
                    UserSession.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (MiddleActivity.isBuyMode(MiddleActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(MiddleActivity.this, VipActivity.class, new Pair[0]);
                    }
                    MiddleActivity.this.finish();
                } else if (model.getCode() == 1) {
                    // Account already registered: log in with the same credentials instead
                    MiddleActivity.onAccountExists(MiddleActivity.this, wechatUserInfo.openid, wechatUserInfo.openid);
                } else {
                    MiddleActivity.dismissLoading(MiddleActivity.this);
                    if (TextUtils.isEmpty(model.getMsg())) {
                        MiddleActivity.showErrorOnView(MiddleActivity.this,
                                (LinearLayout) MiddleActivity.this.getCachedView(ViewIds.layout_agree), "网络异常，请重试！");
                    } else {
                        MiddleActivity.showErrorOnView(MiddleActivity.this,
                                (LinearLayout) MiddleActivity.this.getCachedView(ViewIds.layout_agree), model.getMsg());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                MiddleActivity.dismissLoading(MiddleActivity.this);
                MiddleActivity.showErrorOnView(MiddleActivity.this,
                        (LinearLayout) MiddleActivity.this.getCachedView(ViewIds.layout_agree), "网络异常，请重试！");
            }
        });
    }

    /**
     * Companion-style starter; the hub is opened only for a non-null context, with the buy flag
     * passed as the isBuy extra.
     */
    public static final class Launcher {
        private Launcher() {
        }

        public final void launch(Context context, boolean isBuy) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, MiddleActivity.class, new Pair[]{TuplesKt.to("isBuy", Boolean.valueOf(isBuy))});
            }
        }

        /**
         * Takes a marker argument only so the public singleton below can be built outside the
         * private constructor.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Launcher Companion = new Launcher(null);

    /**
     * Static shortcut to the companion launcher.
     */
    public static final void start(Context context, boolean isBuy) {
        Companion.launch(context, isBuy);
    }
}
