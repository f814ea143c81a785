package com.brirevik.screen.recording.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.loginAndVip.model.ApiModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.user.Md5Util;
import com.brirevik.screen.recording.user.UserSession;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 修改密码
 */

public final class ChangePasswordActivity extends BaseActivity {

    private final void checkInput() {
        String hint;
        EditText editText = (EditText) getView(ViewIds.et_password);
        Intrinsics.checkNotNullExpressionValue(editText, "et_password");
        String oldPassword = editText.getText().toString();
        boolean isEmpty = oldPassword.length() == 0;
        if (isEmpty) {
            hint = "请输入旧密码";
        } else {
            EditText editText2 = (EditText) getView(ViewIds.et_password1);
            Intrinsics.checkNotNullExpressionValue(editText2, "et_password1");
            String newPassword = editText2.getText().toString();
            if (newPassword.length() == 0 ? true : isEmpty) {
                hint = "请输入新密码";
            } else if (newPassword.length() < 6) {
                hint = "新密码的长度不能少于6个字符";
            } else {
                EditText editText3 = (EditText) getView(ViewIds.et_password2);
                Intrinsics.checkNotNullExpressionValue(editText3, "et_password2");
                if (!Intrinsics.areEqual(editText3.getText().toString(), newPassword)) {
                    hint = "密码不一致";
                } else {
                    submitChange(oldPassword, newPassword);
                    return;
                }
            }
        }
        QMUITopBarLayout qMUITopBarLayout = (QMUITopBarLayout) getView(ViewIds.topBar);
        showTimedHint(qMUITopBarLayout, hint);
    }

    private final void submitChange(String oldPsw, final String newPsw) {
        showMessage("请稍后...");
        final String md5 = Md5Util.md5(newPsw);
        RxHttpFormParam s = RxHttp.postForm("api/updatePsw");
        s.add("appid", "YOUR_APP_ID");
        UserSession instance = UserSession.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "UserManager.getInstance()");
        User user = instance.getUser();
        Intrinsics.checkNotNullExpressionValue(user, "UserManager.getInstance().curUser");
        s.add("username", user.getUsername());
        String md52 = Md5Util.md5(oldPsw);
        s.add("oldPsw", md52);
        s.add("newPsw", md5);
        s.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>(){

            @Override
            public final void accept(ApiModel apiModel) {
                ChangePasswordActivity.this.dismissMessageDialog();
                Intrinsics.checkNotNullExpressionValue(apiModel, "apiModel");
                String message;
                if (apiModel.getCode() == 200) {
                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                    User user = apiModel.getObj();
                    Intrinsics.checkNotNullExpressionValue(user, "user");
                    user.setPassword(md5);
                    UserSession.getInstance().saveUser(user);
                    ChangePasswordActivity.this.finish();
                    return;
                } else  if (!TextUtils.isEmpty(apiModel.getMsg())) {
                    message = apiModel.getMsg();
                } else {
                    message = "网络异常，请重试！";
                }
                QMUITopBarLayout qMUITopBarLayout = (QMUITopBarLayout) ChangePasswordActivity.this.getView(ViewIds.topBar);
                ChangePasswordActivity.this.showTimedDialog(qMUITopBarLayout, message);
            }
        }, new Consumer<Throwable>(){

            @Override
            public final void accept(Throwable it) {
                ChangePasswordActivity.this.dismissMessageDialog();
                QMUITopBarLayout qMUITopBarLayout = (QMUITopBarLayout) ChangePasswordActivity.this.getView(ViewIds.topBar);
                ChangePasswordActivity.this.showTimedDialog(qMUITopBarLayout, "密码修改失败");
            }
        });
    }

    public final void onItemBtnClick(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        QMUIAlphaImageButton qMUIAlphaImageButton = (QMUIAlphaImageButton) getView(ViewIds.btn_change);
        if (Intrinsics.areEqual(v, qMUIAlphaImageButton)) {
            checkInput();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_change_password;
    }

    @Override
    protected void initView() {
        QMUITopBarLayout qMUITopBarLayout = (QMUITopBarLayout) getView(ViewIds.topBar);
        qMUITopBarLayout.addLeftBackImageButton().setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View it) {
                ChangePasswordActivity.this.finish();
            }
        });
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
