package com.brirevik.screen.recording.loginAndVip.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.entity.UserEvent;
import com.brirevik.screen.recording.loginAndVip.model.AdConfigModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.user.UserSession;
import com.brirevik.screen.recording.user.VipType;

import i.i_2;
import i.x.d.j_2;

import java.util.HashMap;

import l.f.i.r;
import l.f.i.t;

import org.greenrobot.eventbus.EventBus;

public final class UserActivity extends BaseActivity {
    private HashMap viewCache;

    // 开通会员页面的结果回调，须在页面启动前注册
    private final ActivityResultLauncher<Intent> vipLauncher = registerForActivityResult(new androidx.activity.result.f.c(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public final void onActivityResult(ActivityResult it) {
            j_2.d(it, "it");
            if (it.getResultCode() == -1) {
                refreshVipInfo(UserActivity.this);
            }
        }
    });
    
    /**
     * Static accessor so the request callbacks in deleteAccount can close the loading dialog
     * opened by showMessage.
     */
    public static final void hideLoading(UserActivity activity) {
        activity.dismissMessageDialog();
    }

    /**
     * Sends the account-deletion request for the current session user. Both the success and error
     * callbacks close the loading dialog first. Only a response code of exactly 200 counts as
     * success; any other code shows the same failure toast as a thrown error.
     */
    private final void deleteAccount() {
        // Opens the loading dialog. Each path below closes it through hideLoading.
        showMessage("");
        t request = r.p("api/delAccount");
        UserSession instance = UserSession.getInstance();
        j_2.d(instance, "UserManager.getInstance()");
        User curUser = instance.getUser();
        j_2.d(curUser, "UserManager.getInstance().curUser");
        request.s("username", curUser.getUsername());
        request.s("appid", "YOUR_APP_ID");
        UserSession instance2 = UserSession.getInstance();
        j_2.d(instance2, "UserManager.getInstance()");
        User curUser2 = instance2.getUser();
        j_2.d(curUser2, "UserManager.getInstance().curUser");
        request.s("password", curUser2.getPassword());
        f_2 async = (f_2) request.b(AdConfigModel.class).g(h_2.c(this));
        async.a(new h.a.a.e.c<AdConfigModel>() {
            @Override
            public final void a(AdConfigModel apiModel) {
                hideLoading(UserActivity.this);
                j_2.d(apiModel, "apiModel");
                if (apiModel.getCode() != 200) {
                    Toast.makeText(UserActivity.this, "注销失败，请重试", 0).show();
                } else {
                    // Logout runs before the UserEvent is posted, so subscribers already see the
                    // logged-out session.
                    UserSession.getInstance().logout();
                    EventBus.getDefault().l(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", 0).show();
                    finish();
                }
            }
        }, new h.a.a.e.c<Throwable>() {
            @Override
            public final void a(Throwable error) {
                hideLoading(UserActivity.this);
                Toast.makeText(UserActivity.this, "注销失败，请重试", 0).show();
            }
        });
    }

    /**
     * Static accessor so the dialog's action listener can start deletion.
     */
    public static final void callDeleteAccount(UserActivity activity) {
        activity.deleteAccount();
    }

    /**
     * Deletion only starts from the "注销" action, after this dialog is dismissed. "取消" only closes
     * the dialog.
     */
    private final void showDeleteConfirmDialog() {
        QMUIDialog.b_2 builder = new QMUIDialog.b_2(context);
        builder.u("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", DismissClickListener.INSTANCE);
        builder.addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                UserActivity.callDeleteAccount(UserActivity.this);
            }
        });
        builder.v();
    }

    /**
     * A login type of "1" shows the username in both fields and shows the change-password row. Any
     * other login type shows the nickname and hides that row.
     */
    private final void showUserInfo() {
        UserSession instance = UserSession.getInstance();
        j_2.d(instance, "UserManager.getInstance()");
        User user = instance.getUser();
        j_2.d(user, "user");
        if (j_2.a("1", user.getLoginType())) {
            TextView textView = (TextView) _$_findCachedViewById(ViewIds.username);
            j_2.d(textView, "username");
            textView.setText(user.getUsername());
            TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.nick);
            j_2.d(textView2, "nick");
            textView2.setText(user.getUsername());
            RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword);
            j_2.d(relativeLayout, "changePassword");
            relativeLayout.setVisibility(0);
            return;
        }
        TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.username);
        j_2.d(textView3, "username");
        textView3.setText(user.getNickName());
        TextView textView4 = (TextView) _$_findCachedViewById(ViewIds.nick);
        j_2.d(textView4, "nick");
        textView4.setText(user.getNickName());
        RelativeLayout relativeLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword);
        j_2.d(relativeLayout2, "changePassword");
        relativeLayout2.setVisibility(8);
    }

    /**
     * For a VIP, a vipType of "0" shows "长期" and leaves limitDayLayout as it is. An empty vipDay
     * hides the day row. Otherwise the row is shown with vipDay as given. The non-VIP branch also
     * leaves limitDayLayout unchanged.
     */
    private final void updateVipState() {
        UserSession instance = UserSession.getInstance();
        j_2.d(instance, "UserManager.getInstance()");
        User user = instance.getUser();
        if (UserSession.getInstance().isVip()) {
            TextView textView = (TextView) _$_findCachedViewById(ViewIds.continueVip);
            j_2.d(textView, "continueVip");
            textView.setVisibility(8);
            TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.vipState);
            j_2.d(textView2, "vipState");
            textView2.setText("已开通会员");
            TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.vipType);
            j_2.d(textView3, "vipType");
            j_2.d(user, "user");
            textView3.setText(VipType.vipTypeName(user.getVipType()));
            if (j_2.a("0", user.getVipType())) {
                TextView textView5 = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
                j_2.d(textView5, "vipAvailableDays");
                textView5.setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.limitDayLayout);
                j_2.d(relativeLayout, "limitDayLayout");
                relativeLayout.setVisibility(8);
            } else {
                RelativeLayout relativeLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.limitDayLayout);
                j_2.d(relativeLayout2, "limitDayLayout");
                relativeLayout2.setVisibility(0);
                TextView textView6 = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
                j_2.d(textView6, "vipAvailableDays");
                textView6.setText(user.getVipDay());
            }
        } else {
            TextView textView7 = (TextView) _$_findCachedViewById(ViewIds.continueVip);
            j_2.d(textView7, "continueVip");
            textView7.setVisibility(0);
            TextView textView8 = (TextView) _$_findCachedViewById(ViewIds.vipState);
            j_2.d(textView8, "vipState");
            textView8.setText("未开通会员");
            TextView textView9 = (TextView) _$_findCachedViewById(ViewIds.vipType);
            j_2.d(textView9, "vipType");
            textView9.setText("普通用户");
            TextView textView10 = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
            j_2.d(textView10, "vipAvailableDays");
            textView10.setText("0");
        }
    }

    /**
     * Static accessor used by the vipLauncher callback.
     */
    public static final void refreshVipInfo(UserActivity activity) {
        activity.updateVipState();
    }

    @Override 
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    @Override 
    protected void initView() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).u("个人中心");
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).o().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserActivity.this.finish();
            }
        });
        // Both calls read the user currently held by UserSession, so the page reflects the session
        // at creation time.
        showUserInfo();
        updateVipState();
    }

    /**
     * Lazily creates the per-activity cache keyed by view id. A null lookup result is not reused,
     * so a missing id is searched again on every call.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            view = findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    /**
     * Matches the clicked view by equality against the cached views. The first match wins, and
     * views not listed here are ignored.
     */
    public final void btnClick(View view) {
        j_2.e(view, "view");
        if (j_2.a(view, (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword))) {
            org.jetbrains.anko.b.a.c(this, ChangePasswordActivity.class, new i_2[0]);
        } else if (j_2.a(view, (TextView) _$_findCachedViewById(ViewIds.continueVip))) {
            vipLauncher.launch(new Intent(this, VipActivity.class));
        } else if (j_2.a(view, (TextView) _$_findCachedViewById(ViewIds.logout))) {
            // Same order as account deletion: the session is cleared before the UserEvent reaches
            // subscribers.
            UserSession.getInstance().logout();
            EventBus.getDefault().l(new UserEvent());
            Toast.makeText(this, "退出登录成功", 0).show();
            finish();
        } else if (j_2.a(view, (TextView) _$_findCachedViewById(ViewIds.deleteAccount))) {
            showDeleteConfirmDialog();
        }
    }
}
