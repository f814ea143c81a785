/*
 * Collects an account name, password and confirmation, checks them in a fixed order, and registers
 * a password account on the app server. Validation stops at the first failure and shows its hint
 * beside the agreement row; only input that passes every check, with the agreement ticked, reaches
 * the network call. On success the user is saved, a UserEvent is posted, buy mode may open the VIP
 * screen, and RESULT_OK is set before finishing so the caller's ResultCallback can close the
 * launching screen too. The nested Launcher starts this screen through an ActivityResultLauncher
 * so that the result gets back.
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
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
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
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class RegisterActivity extends BaseActivity {
    /**
     * Views looked up by id, filled lazily by getCachedView.
     */
    private HashMap viewCache;

    /**
     * Buy mode from the isBuy extra, false when absent; when set, a non-VIP user is sent to the
     * VIP screen after registering.
     */
    private boolean isBuy;

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_register;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) getCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
        this.isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Matches the clicked view against the cached views in turn. The register button triggers
     * validation, the agreement row toggles consent, and either document link ticks the box before
     * opening the document.
     */
    public final void onItemBtnClick(View view) {
        if (Intrinsics.areEqual(view, (QMUIAlphaImageButton) getCachedView(ViewIds.btn_register))) {
            validateInput();
        } else if (Intrinsics.areEqual(view, (LinearLayout) getCachedView(ViewIds.layout_agree))) {
            // The checkbox's selected state is the consent flag checked in validateInput; the
            // image is swapped to match it.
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
            // PrivacyActivity gets 1 for the user agreement and 0 for the privacy policy.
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
     * Caches findViewById results; a null result is stored too, so the same id is looked up again
     * on the next call.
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
     * Static bridges let the anonymous callbacks reach members of this activity.
     */
    public static final void dismissLoading(RegisterActivity registerActivity) {
        registerActivity.dismissMessageDialog();
    }

    public static final boolean isBuyMode(RegisterActivity registerActivity) {
        return registerActivity.isBuy;
    }

    public static final void showErrorOnView(RegisterActivity registerActivity, View view, String message) {
        registerActivity.showTimedDialog(view, message);
    }

    /**
     * Checks run in this order: account present, account at least 6 characters, password present,
     * password at least 6 characters, confirmation equal, agreement ticked. For example, account
     * "abc12" (5 characters) stops at the second check, and password "secret" with confirmation
     * "secreT" passes both length checks but fails the equality check. Lengths count Java chars,
     * so spaces count too.
     */
    private final void validateInput() {
        String emptyAccountHint = "请输入账号";
        boolean passwordEmpty = true;
        EditText accountInput = (EditText) getCachedView(ViewIds.et_account);
        String account = accountInput.getText().toString();
        if (account.length() == 0) {
            showTimedHint((LinearLayout) getCachedView(ViewIds.layout_agree), emptyAccountHint);
            return;
        }
        boolean accountTooShort = false;
        if (account.length() < 6) {
            accountTooShort = true;
        }
        if (accountTooShort) {
            showTimedHint((LinearLayout) getCachedView(ViewIds.layout_agree), "账号的长度不能少于6个字符");
            return;
        }
        EditText passwordInput = (EditText) getCachedView(ViewIds.et_password);
        String password = passwordInput.getText().toString();
        if (password.length() != 0) {
            passwordEmpty = false;
        }
        if (passwordEmpty) {
            showTimedHint((LinearLayout) getCachedView(ViewIds.layout_agree), "请输入密码");
        } else if (password.length() < 6) {
            showTimedHint((LinearLayout) getCachedView(ViewIds.layout_agree), "密码的长度不能少于6个字符");
        } else {
            EditText confirmInput = (EditText) getCachedView(ViewIds.et_password1);
            if (!Intrinsics.areEqual(password, confirmInput.getText().toString())) {
                showTimedHint((LinearLayout) getCachedView(ViewIds.layout_agree), "密码不一致");
                return;
            }
            String checkedPassword = password;
            ImageView imageView = (ImageView) getCachedView(ViewIds.agree);
            Intrinsics.checkNotNull(imageView);
            if (imageView.isSelected()) {
                registerAccount(account, checkedPassword);
            } else {
                showTimedHint((LinearLayout) getCachedView(ViewIds.layout_agree), "请阅读并勾选用户协议");
            }
        }
    }

    /**
     * Shows a dialog that can't be cancelled, then posts the account with loginType 1 and the MD5
     * digest of the password; the dialog is closed before any reply or error is handled.
     */
    private final void registerAccount(String username, String password) {
        showUncancelableMessage("请稍后...");
        String md5 = Md5Util.md5(password);
        RxHttpFormParam request = RxHttp.postForm("api/doRegister");
        request.add("appid", "YOUR_API_APP_ID");
        request.add("username", username);
        request.add("pwd", md5);
        request.add("loginType", "1");
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>() {
            @Override
            public final void accept(ApiModel model) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                if (model.getCode() == 200) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                    User user = model.getObj();
                    // The session stores the digest, not the raw password.
                    user.setPassword(md5);
                    UserSession.getInstance().saveUser(user);
                    EventBus.getDefault().post(new UserEvent());
                    if (RegisterActivity.isBuyMode(RegisterActivity.this) && user.getIsVip() == 0) {
                        AnkoInternals.internalStartActivity(RegisterActivity.this, VipActivity.class, new Pair[0]);
                    }
                    // RESULT_OK must be set before finish so the caller's ResultCallback closes
                    // the launching screen; leaving without it returns RESULT_CANCELED, and that
                    // screen stays open.
                    RegisterActivity.this.setResult(RESULT_OK);
                    RegisterActivity.this.finish();
                } else if (model.getCode() == 1) {
                    RegisterActivity.showErrorOnView(RegisterActivity.this,
                            (LinearLayout) RegisterActivity.this.getCachedView(ViewIds.layout_agree), "账号已存在");
                } else if (!TextUtils.isEmpty(model.getMsg())) {
                    RegisterActivity.showErrorOnView(RegisterActivity.this,
                            (LinearLayout) RegisterActivity.this.getCachedView(ViewIds.layout_agree), model.getMsg());
                } else {
                    RegisterActivity.showErrorOnView(RegisterActivity.this,
                            (LinearLayout) RegisterActivity.this.getCachedView(ViewIds.layout_agree), "网络异常，请重试！");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                RegisterActivity.dismissLoading(RegisterActivity.this);
                RegisterActivity.showErrorOnView(RegisterActivity.this,
                        (LinearLayout) RegisterActivity.this.getCachedView(ViewIds.layout_agree), "网络异常，请重试！");
            }
        });
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Starts registration through the caller's result launcher, passing the buy flag, so the
         * outcome returns to that launcher's callback.
         */
        public final void launch(ComponentActivity componentActivity, ActivityResultLauncher<Intent> launcher, boolean isBuy) {
            Intent intent = new Intent(componentActivity, RegisterActivity.class);
            intent.putExtra("isBuy", isBuy);
            launcher.launch(intent);
        }

        // Closes the launching screen once registration succeeded
        static final class ResultCallback<O> implements ActivityResultCallback<ActivityResult> {
            /**
             * The screen to finish when registration reports RESULT_OK.
             */
            final ComponentActivity activity;

            ResultCallback(ComponentActivity componentActivity) {
                this.activity = componentActivity;
            }

            @Override
            public final void onActivityResult(ActivityResult result) {
                // Any other result code, such as one from back navigation, leaves the launching
                // screen open.
                if (result.getResultCode() == RESULT_OK) {
                    this.activity.finish();
                }
            }
        }

        /**
         * Marker constructor that lets the singleton below be created.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Launcher Companion = new Launcher(null);
}
