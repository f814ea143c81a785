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

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.activity.PrivacyActivity;
import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.entity.UserEvent;
import com.brirevik.screen.recording.loginAndVip.model.ApiModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.user.Md5Util;
import com.brirevik.screen.recording.user.UserSession;

import i.i_2;
import i.x.d.g_2;
import i.x.d.j_2;

import java.util.HashMap;
import java.util.Map;

import l.f.i.r;
import l.f.i.t;

/**
 * 用户登录
 */

public final class LoginActivity extends BaseActivity {
    private boolean buyFlag;



    private final void checkInput() {

        EditText editText = (EditText) getView(ViewIds.et_account);
        j_2.d(editText, "et_account");
        String obj = editText.getText().toString();
        boolean z = false;
        boolean isEmpty = obj.length() == 0;
        if (isEmpty) {
            LinearLayout linearLayout = (LinearLayout) getView(ViewIds.ll_agree);
            showTimedHint(linearLayout, "请输入账号");
            return;
        }
        EditText editText2 = (EditText) getView(ViewIds.et_password);
        j_2.d(editText2, "et_password");
        String obj2 = editText2.getText().toString();
        if (obj2.length() == 0) {
            z = true;
        }
        if (z) {
            LinearLayout linearLayout2 = (LinearLayout) getView(ViewIds.ll_agree);
            showTimedHint(linearLayout2, "请输入密码");
            return;
        }
        ImageView imageView = (ImageView) getView(ViewIds.agree);
        j_2.c(imageView);
        if (imageView.isSelected()) {
            login(obj, obj2);
        } else {
            LinearLayout linearLayout3 = (LinearLayout) getView(ViewIds.ll_agree);
            showTimedHint(linearLayout3, "请阅读并勾选用户协议");

        }
    }

    private final void login(String account, String psw) {
        showMessage("正在登录...");
        final String md5 = Md5Util.md5(psw);
        t s = r.p("api/dologin");
        s.s("appid", "YOUR_APP_ID");
        s.s("username", account);
        s.s("pwd", md5);
        ((f_2) s.b(ApiModel.class).g(h_2.c(this))).a(new h.a.a.e.c<ApiModel>(){

            @Override
            public final void a(ApiModel apiModel) {
                LoginActivity.this.dismissMessageDialog();
                j_2.d(apiModel, "apiModel");
                String message;
                if (apiModel.getCode() == 200) {
                    Toast.makeText(LoginActivity.this, "登录成功", 1).show();
                    User user = apiModel.getObj();
                    j_2.d(user, "user");
                    user.setPassword(md5);
                    UserSession userManager = UserSession.getInstance();
                    userManager.saveUser(user);
                    org.greenrobot.eventbus.c.c().l(new UserEvent());
                    if (LoginActivity.this.buyFlag && user.getIsVip() == 0)
                        org.jetbrains.anko.b.a.c(LoginActivity.this, VipActivity.class, new i_2[0]);
                    setResult(-1);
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
                LoginActivity.this.showErrorHint(linearLayout, message);
            }
        }, new h.a.a.e.c<Throwable>(){

            @Override
            public final void a(Throwable it) {
                LoginActivity.this.dismissMessageDialog();
                LinearLayout linearLayout = (LinearLayout)LoginActivity.this.getView(ViewIds.ll_agree);
                LoginActivity.this.showErrorHint(linearLayout, "登录失败");
            }
        });
    }

    public final void onItemBtnClick(View v) {
        j_2.e(v, "v");
        QMUIAlphaImageButton qMUIAlphaImageButton = (QMUIAlphaImageButton) getView(ViewIds.btn_login);
        if (j_2.a(v, qMUIAlphaImageButton)) {
            checkInput();
        } else {
            LinearLayout linearLayout = (LinearLayout) getView(ViewIds.ll_agree);
            boolean z = true;
            if (j_2.a(v, linearLayout)) {

                ImageView imageView = (ImageView) getView(ViewIds.agree);
                j_2.d(imageView, "agree");
                ImageView imageView2 = (ImageView) getView(ViewIds.agree);
                j_2.d(imageView2, "agree");
                imageView.setSelected(!imageView2.isSelected());
                ImageView imageView3 = (ImageView) getView(ViewIds.agree);
                j_2.d(imageView3, "agree");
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
                if (j_2.a(v, textView)) {
                    ImageView imageView4 = (ImageView) getView(ViewIds.agree);
                    j_2.d(imageView4, "agree");
                    imageView4.setSelected(true);
                    ((ImageView) getView(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_sel);
                    PrivacyActivity.Companion.start(this, 0);
                } else {
                    TextView textView2 = (TextView) getView(ViewIds.tv_service);
                    if (j_2.a(v, textView2)) {
                        ImageView imageView5 = (ImageView) getView(ViewIds.agree);
                        j_2.d(imageView5, "agree");
                        imageView5.setSelected(true);

                        ((ImageView) getView(ViewIds.agree)).setImageResource(R.mipmap.login_checkbox_sel);
                        PrivacyActivity.Companion.start(this, 1);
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
        qMUITopBarLayout.o().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        buyFlag = getIntent().getBooleanExtra("isBuy",false);
    }

    public static final Launcher Companion = new Launcher((g_2) null);

    public static final class Launcher {

        private Launcher() {
        }

        public final void start(final ComponentActivity context, boolean isBuy) {
            j_2.e(context, "context");
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("isBuy", isBuy);
            context.registerForActivityResult(new androidx.activity.result.f.c(), new ResultCallback(context)).launch(new Intent(intent));

        }


        public Launcher(g_2 g) {
            this();
        }

    }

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
