/*
 * Signs a user in with account and password. A click on the login button runs checkInput, which
 * requires both fields and a ticked agreement checkbox, then login posts the account and the MD5
 * hash of the password; a 200 reply saves the returned user with that hash in the session, posts a
 * UserEvent, may open the VIP screen, and finishes with RESULT_OK. Launcher.start opens the screen
 * through an ActivityResultLauncher so the caller receives that result.
 */
package com.brirevik.screen.recording.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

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
import com.brirevik.screen.recording.user.Md5Util;
import com.brirevik.screen.recording.user.UserSession;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 用户登录
 */

public final class LoginActivity extends BaseActivity {
    /**
     * Set from the isBuy extra in initView; true means the login was opened on the way to buying,
     * so a non-VIP user is sent to the VIP screen afterwards.
     */
    private boolean buyFlag;



    /**
     * Validates in order the account, the password, then the agreement checkbox, showing the first
     * failure as a timed hint anchored to the agreement row and returning.
     */
    private final void checkInput() {

        EditText editText = (EditText) getView(ViewIds.et_account);
        String account = editText.getText().toString();
        boolean z = false;
        boolean isEmpty = account.length() == 0;
        if (isEmpty) {
            LinearLayout linearLayout = (LinearLayout) getView(ViewIds.ll_agree);
            showTimedHint(linearLayout, "请输入账号");
            return;
        }
        EditText editText2 = (EditText) getView(ViewIds.et_password);
        String password = editText2.getText().toString();
        if (password.length() == 0) {
            z = true;
        }
        if (z) {
            LinearLayout linearLayout2 = (LinearLayout) getView(ViewIds.ll_agree);
            showTimedHint(linearLayout2, "请输入密码");
            return;
        }
        // The checkbox image's selected state is the only record of agreement; onItemBtnClick
        // keeps it and the shown image in step.
        ImageView imageView = (ImageView) getView(ViewIds.agree);
        if (imageView.isSelected()) {
            login(account, password);
        } else {
            LinearLayout linearLayout3 = (LinearLayout) getView(ViewIds.ll_agree);
            showTimedHint(linearLayout3, "请阅读并勾选用户协议");

        }
    }

    private final void login(String account, String psw) {
        showMessage("正在登录...");
        // Only the MD5 hash of the password is sent and later saved; the plain text is not stored.
        final String md5 = Md5Util.md5(psw);
        RxHttpFormParam request = RxHttp.postForm("api/dologin");
        request.add("appid", "YOUR_APP_ID");
        request.add("username", account);
        request.add("pwd", md5);
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>(){

            @Override
            public final void accept(ApiModel apiModel) {
                LoginActivity.this.dismissMessageDialog();
                String message;
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    user.setPassword(md5);
                    UserSession userManager = UserSession.getInstance();
                    userManager.saveUser(user);
                    // The event is posted after saving, so any subscriber that reads the session
                    // finds the new user.
                    EventBus.getDefault().post(new UserEvent());
                    // Example: opened with isBuy true and the server returning isVip 0,
                    // VipActivity starts before this screen finishes; with isVip 1 or isBuy false
                    // the screen just finishes.
                    if (LoginActivity.this.buyFlag && user.getIsVip() == 0)
                        AnkoInternals.internalStartActivity(LoginActivity.this, VipActivity.class, new Pair[0]);
                    // RESULT_OK tells the caller that launched this screen through an
                    // ActivityResultLauncher that login succeeded.
                    setResult(RESULT_OK);
                    finish();
                    return;
                } else {
                    if (!TextUtils.isEmpty(apiModel.getMsg())) {
                        message = apiModel.getMsg();
                    } else {
                        message = "网络异常，请重试！";
                    }
                }
                LinearLayout linearLayout = (LinearLayout)LoginActivity.this.getView(ViewIds.ll_agree);
                LoginActivity.this.showTimedDialog(linearLayout, message);
            }
        }, new Consumer<Throwable>(){

            // Any request or parsing error closes the progress message and shows a generic
            // login-failed dialog.
            @Override
            public final void accept(Throwable it) {
                LoginActivity.this.dismissMessageDialog();
                LinearLayout linearLayout = (LinearLayout)LoginActivity.this.getView(ViewIds.ll_agree);
                LoginActivity.this.showTimedDialog(linearLayout, "登录失败");
            }
        });
    }

    /**
     * Dispatches by identity against cached views: the login button validates, the agreement row
     * toggles the checkbox, and the privacy and service links tick the checkbox before opening
     * their page.
     */
    public final void onItemBtnClick(View v) {
        QMUIAlphaImageButton qMUIAlphaImageButton = (QMUIAlphaImageButton) getView(ViewIds.btn_login);
        if (v == qMUIAlphaImageButton) {
            checkInput();
        } else {
            LinearLayout linearLayout = (LinearLayout) getView(ViewIds.ll_agree);
            boolean z = true;
            if (v == linearLayout) {

                ImageView imageView = (ImageView) getView(ViewIds.agree);
                ImageView imageView2 = (ImageView) getView(ViewIds.agree);
                // Toggles selection first, then swaps the image so it matches the new state.
                imageView.setSelected(!imageView2.isSelected());
                ImageView imageView3 = (ImageView) getView(ViewIds.agree);
                if (!imageView3.isSelected()) {
                    z = false;
                }
                if (z) {
                    ((ImageView) getView(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_sel);
                } else {
                    ((ImageView) getView(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_nor);
                }
            } else {
                TextView textView = (TextView) getView(ViewIds.tv_privacy);
                if (v == textView) {
                    ImageView imageView4 = (ImageView) getView(ViewIds.agree);
                    imageView4.setSelected(true);
                    ((ImageView) getView(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_sel);
                    // Opening either link marks the agreement as given before PrivacyActivity
                    // starts, with 0 for this link and 1 for the service link.
                    PrivacyActivity.Companion.launch(this, 0);
                } else {
                    TextView textView2 = (TextView) getView(ViewIds.tv_service);
                    if (v == textView2) {
                        ImageView imageView5 = (ImageView) getView(ViewIds.agree);
                        imageView5.setSelected(true);

                        ((ImageView) getView(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_sel);
                        PrivacyActivity.Companion.launch(this, 1);
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_login;
    }


    @Override
    protected void initView() {
        QMUITopBarLayout qMUITopBarLayout = (QMUITopBarLayout) getView(ViewIds.topBar);
        qMUITopBarLayout.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        // Defaults to false when the extra is absent, so a plain launch never redirects to the VIP
        // screen.
        buyFlag = getIntent().getBooleanExtra("isBuy",false);
    }

    /**
     * Static entry point used to start this screen for a result.
     */
    public static final Launcher Companion = new Launcher(null);

    public static final class Launcher {

        private Launcher() {
        }

        /**
         * Puts isBuy into the intent and launches through the given launcher so the caller
         * receives RESULT_OK on success; context is only used to build the intent.
         */
        public final void start(final ComponentActivity context, ActivityResultLauncher<Intent> launcher, boolean isBuy) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isBuy", isBuy);
            launcher.launch(intent);

        }


        /**
         * Only delegates to the private constructor; the marker argument is ignored and Companion
         * passes null.
         */
        public Launcher(DefaultConstructorMarker g) {
            this();
        }

    }

    /**
     * Same lazy id-to-view cache pattern; a view missing from the layout is cached as null and
     * looked up again on each call.
     */
    private HashMap viewCache;
    public View getView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View v = (View) ((Map) viewCache).get(id);
        if (v == null) {
            v = findViewById(id);
            ((Map) viewCache).put(id, v);
        }
        return v;
    }

}
