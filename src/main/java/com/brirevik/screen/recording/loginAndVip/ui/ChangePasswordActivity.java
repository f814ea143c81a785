package com.brirevik.screen.recording.loginAndVip.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.loginAndVip.model.ApiModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.user.Md5Util;
import com.brirevik.screen.recording.user.UserSession;

import i.x.d.j_2;

import java.util.HashMap;
import java.util.Map;

import l.f.i.r;
import l.f.i.t;

/**
 * 修改密码
 */

public final class ChangePasswordActivity extends BaseActivity {

    private final void checkInput() {
        String hint;
        EditText editText = (EditText) getView(ViewIds.et_password);
        j_2.d(editText, "et_password");
        String obj = editText.getText().toString();
        boolean isEmpty = obj.length() == 0;
        if (isEmpty) {
            hint = "请输入旧密码";
        } else {
            EditText editText2 = (EditText) getView(ViewIds.et_password1);
            j_2.d(editText2, "et_password1");
            String obj2 = editText2.getText().toString();
            if (obj2.length() == 0 ? true : isEmpty) {
                hint = "请输入新密码";
            } else if (obj2.length() < 6) {
                hint = "新密码的长度不能少于6个字符";
            } else {
                EditText editText3 = (EditText) getView(ViewIds.et_password2);
                j_2.d(editText3, "et_password2");
                if (!j_2.a(editText3.getText().toString(), obj2)) {
                    hint = "密码不一致";
                } else {
                    submitChange(obj, obj2);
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
        t s = r.p("api/updatePsw");
        s.s("appid", "YOUR_APP_ID");
        UserSession instance = UserSession.getInstance();
        j_2.d(instance, "UserManager.getInstance()");
        User user = instance.getUser();
        j_2.d(user, "UserManager.getInstance().curUser");
        s.s("username", user.getUsername());
        String md52 = Md5Util.md5(oldPsw);
        s.s("oldPsw", md52);
        s.s("newPsw", md5);
        ((f_2) s.b(ApiModel.class).g(h_2.c(this))).a(new h.a.a.e.c<ApiModel>(){

            @Override
            public final void a(ApiModel apiModel) {
                ChangePasswordActivity.this.dismissMessageDialog();
                j_2.d(apiModel, "apiModel");
                String message;
                if (apiModel.getCode() == 200) {
                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功", 1).show();
                    User user = apiModel.getObj();
                    j_2.d(user, "user");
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
                ChangePasswordActivity.this.showErrorHint(qMUITopBarLayout, message);
            }
        }, new h.a.a.e.c<Throwable>(){

            @Override
            public final void a(Throwable it) {
                ChangePasswordActivity.this.dismissMessageDialog();
                QMUITopBarLayout qMUITopBarLayout = (QMUITopBarLayout) ChangePasswordActivity.this.getView(ViewIds.topBar);
                ChangePasswordActivity.this.showErrorHint(qMUITopBarLayout, "密码修改失败");
            }
        });
    }

    public final void onItemBtnClick(View v) {
        j_2.e(v, "v");
        QMUIAlphaImageButton qMUIAlphaImageButton = (QMUIAlphaImageButton) getView(ViewIds.btn_change);
        if (j_2.a(v, qMUIAlphaImageButton)) {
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
        qMUITopBarLayout.o().setOnClickListener(new View.OnClickListener(){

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
