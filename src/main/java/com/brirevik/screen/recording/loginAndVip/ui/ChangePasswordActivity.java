/*
 * Lets a logged-in user change their password. A click on the change button runs checkInput, which
 * checks the old, new and confirmed passwords and shows the first problem as a timed hint; valid
 * input goes to submitChange, which posts MD5 hashes of both with the session username. A 200
 * reply saves the returned user, carrying the new hash as its password, in the session and closes
 * the screen; other replies and request errors show a timed dialog.
 */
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


import java.util.HashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * 修改密码
 */

public final class ChangePasswordActivity extends BaseActivity {

    /**
     * Checks stop at the first failure, so only one hint is shown per click, anchored to the top
     * bar.
     */
    private final void checkInput() {
        String hint;
        EditText editText = (EditText) getView(ViewIds.et_password);
        String oldPassword = editText.getText().toString();
        boolean isEmpty = oldPassword.length() == 0;
        if (isEmpty) {
            hint = "请输入旧密码";
        } else {
            EditText editText2 = (EditText) getView(ViewIds.et_password1);
            String newPassword = editText2.getText().toString();
            // The old password is already known to be non-empty here, so only an empty new
            // password gives this hint.
            if (newPassword.length() == 0 ? true : isEmpty) {
                hint = "请输入新密码";
            } else if (newPassword.length() < 6) {
                hint = "新密码的长度不能少于6个字符";
            } else {
                EditText editText3 = (EditText) getView(ViewIds.et_password2);
                // The confirmation must equal the new password exactly, case and spaces included.
                if (!editText3.getText().toString().equals(newPassword)) {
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
        // Both passwords are hashed before sending, so the server compares hashes; the new hash is
        // kept final for the success handler.
        final String md5 = Md5Util.md5(newPsw);
        RxHttpFormParam request = RxHttp.postForm("api/updatePsw");
        request.add("appid", "YOUR_APP_ID");
        // Assumes a user is saved in the session, since its username is read without a null check.
        UserSession instance = UserSession.getInstance();
        User user = instance.getUser();
        request.add("username", user.getUsername());
        String md52 = Md5Util.md5(oldPsw);
        request.add("oldPsw", md52);
        request.add("newPsw", md5);
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle, so the handlers can touch views.
        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<ApiModel>(){

            @Override
            public final void accept(ApiModel apiModel) {
                ChangePasswordActivity.this.dismissMessageDialog();
                String message;
                if (apiModel.getCode() == 200) {
                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
                    // The returned user's password is replaced with the new hash so the session
                    // copy matches the password just set.
                    User user = apiModel.getObj();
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
        QMUIAlphaImageButton qMUIAlphaImageButton = (QMUIAlphaImageButton) getView(ViewIds.btn_change);
        if (v == qMUIAlphaImageButton) {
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

    /**
     * Lazily created cache of findViewById results keyed by id; a null lookup is stored but looked
     * up again next time because get returns null.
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
