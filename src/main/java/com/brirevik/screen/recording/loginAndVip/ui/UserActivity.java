/*
 * Shows the signed-in user's profile and membership state, and handles the account actions
 * reachable from it. initView fills the screen from the UserSession user, and updateVipState runs
 * again when the VIP page returns RESULT_OK through vipLauncher. btnClick routes taps on the
 * change-password, renew, logout and delete rows. Both logout and a successful deletion clear the
 * session, post a UserEvent on the default EventBus and finish the activity.
 */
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
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.entity.UserEvent;
import com.brirevik.screen.recording.loginAndVip.model.AdConfigModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.user.UserSession;
import com.brirevik.screen.recording.user.VipType;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class UserActivity extends BaseActivity {
    /**
     * Lazily created map from view id to found View, read and filled by _$_findCachedViewById so
     * repeated lookups of an id reuse the same View.
     */
    private HashMap viewCache;

    // 开通会员页面的结果回调，须在页面启动前注册
    private final ActivityResultLauncher<Intent> vipLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public final void onActivityResult(ActivityResult it) {
            if (it.getResultCode() == RESULT_OK) {
                refreshVipInfo(UserActivity.this);
            }
        }
    });
    
    /**
     * Static wrapper over dismissMessageDialog; every deleteAccount callback calls it first, so
     * the dialog opened by showMessage closes on success, failure code or error alike.
     */
    public static final void hideLoading(UserActivity activity) {
        activity.dismissMessageDialog();
    }

    /**
     * Posts the current user's username, app id and password as a form to api/delAccount and reads
     * only getCode from the parsed reply. Needs a logged-in user, since getUser's result is
     * dereferenced unchecked. RxLife.toMain binds the subscription to this activity's lifecycle
     * and delivers results on the main thread, where Toast and finish run.
     */
    private final void deleteAccount() {
        showMessage("");
        RxHttpFormParam request = RxHttp.postForm("api/delAccount");
        UserSession instance = UserSession.getInstance();
        User curUser = instance.getUser();
        request.add("username", curUser.getUsername());
        request.add("appid", "YOUR_APP_ID");
        UserSession instance2 = UserSession.getInstance();
        User curUser2 = instance2.getUser();
        request.add("password", curUser2.getPassword());
        request.asClass(AdConfigModel.class).to(RxLife.toMain(this)).subscribe(new Consumer<AdConfigModel>() {
            @Override
            public final void accept(AdConfigModel apiModel) {
                hideLoading(UserActivity.this);
                // Only code 200 counts as success; any other code, e.g. 500, keeps the session and
                // the screen and just reports failure.
                if (apiModel.getCode() != 200) {
                    Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    // Same sequence as the logout button: clear the session, announce it with
                    // UserEvent, then close this screen.
                    UserSession.getInstance().logout();
                    EventBus.getDefault().post(new UserEvent());
                    Toast.makeText(UserActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                // Network or parse errors end here with the session left untouched.
                hideLoading(UserActivity.this);
                Toast.makeText(UserActivity.this, "注销失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static final void callDeleteAccount(UserActivity activity) {
        activity.deleteAccount();
    }

    /**
     * Cancel reuses the shared DismissClickListener; the confirm action dismisses this dialog
     * before calling deleteAccount.
     */
    private final void showDeleteConfirmDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(context);
        builder.setMessage("1.注销账号不是退出登录，注销后不可恢复。\n2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n3.因您注销账号造成的会员权益损失，由用户个人承担。");
        builder.addAction("取消", DismissClickListener.INSTANCE);
        builder.addAction("注销", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                UserActivity.callDeleteAccount(UserActivity.this);
            }
        });
        builder.show();
    }

    /**
     * Login type "1" shows the username in both the username and nick fields and reveals the
     * change-password row; any other type, null included, shows the nickname in both and hides
     * that row.
     */
    private final void showUserInfo() {
        UserSession instance = UserSession.getInstance();
        User user = instance.getUser();
        if ("1".equals(user.getLoginType())) {
            TextView textView = (TextView) _$_findCachedViewById(ViewIds.username);
            textView.setText(user.getUsername());
            TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.nick);
            textView2.setText(user.getUsername());
            RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword);
            relativeLayout.setVisibility(View.VISIBLE);
            return;
        }
        TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.username);
        textView3.setText(user.getNickName());
        TextView textView4 = (TextView) _$_findCachedViewById(ViewIds.nick);
        textView4.setText(user.getNickName());
        RelativeLayout relativeLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.changePassword);
        relativeLayout2.setVisibility(View.GONE);
    }

    /**
     * VIP status comes from the session's isVip, while type and days come from getUser. For a VIP
     * of type "0" the days text becomes the long-term label and limitDayLayout keeps its current
     * visibility; another type with vipDay "30" shows the row with "30", and an empty or null
     * vipDay hides it. A non-VIP gets the renew button, the ordinary-user label and "0" days,
     * again leaving limitDayLayout as it was.
     */
    private final void updateVipState() {
        UserSession instance = UserSession.getInstance();
        User user = instance.getUser();
        if (UserSession.getInstance().isVip()) {
            TextView textView = (TextView) _$_findCachedViewById(ViewIds.continueVip);
            textView.setVisibility(View.GONE);
            TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.vipState);
            textView2.setText("已开通会员");
            TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.vipType);
            textView3.setText(VipType.vipTypeName(user.getVipType()));
            if ("0".equals(user.getVipType())) {
                TextView textView5 = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
                textView5.setText("长期");
            } else if (TextUtils.isEmpty(user.getVipDay())) {
                RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.limitDayLayout);
                relativeLayout.setVisibility(View.GONE);
            } else {
                RelativeLayout relativeLayout2 = (RelativeLayout) _$_findCachedViewById(ViewIds.limitDayLayout);
                relativeLayout2.setVisibility(View.VISIBLE);
                TextView textView6 = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
                textView6.setText(user.getVipDay());
            }
        } else {
            TextView textView7 = (TextView) _$_findCachedViewById(ViewIds.continueVip);
            textView7.setVisibility(View.VISIBLE);
            TextView textView8 = (TextView) _$_findCachedViewById(ViewIds.vipState);
            textView8.setText("未开通会员");
            TextView textView9 = (TextView) _$_findCachedViewById(ViewIds.vipType);
            textView9.setText("普通用户");
            TextView textView10 = (TextView) _$_findCachedViewById(ViewIds.vipAvailableDays);
            textView10.setText("0");
        }
    }

    /**
     * Called by vipLauncher when the purchase page returns RESULT_OK.
     */
    public static final void refreshVipInfo(UserActivity activity) {
        activity.updateVipState();
    }

    @Override 
    protected int getLayoutId() {
        return R.layout.login_activity_userinfo;
    }

    /**
     * Sets the title and a back button that finishes the activity, then fills the user and VIP
     * sections from the current session.
     */
    @Override 
    protected void initView() {
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).setTitle("个人中心");
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                UserActivity.this.finish();
            }
        });
        showUserInfo();
        updateVipState();
    }

    /**
     * Creates the cache on first use. A null from findViewById is stored as well, but because a
     * null get counts as a miss, that id is searched again next time.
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
     * Matches the tapped view by reference against the cached views and ignores anything else.
     * Logout here is local only; no request is sent.
     */
    public final void btnClick(View view) {
        if (view == _$_findCachedViewById(ViewIds.changePassword)) {
            AnkoInternals.internalStartActivity(this, ChangePasswordActivity.class, new Pair[0]);
        } else if (view == _$_findCachedViewById(ViewIds.continueVip)) {
            // Goes through vipLauncher rather than startActivity so a RESULT_OK return refreshes
            // the VIP block.
            vipLauncher.launch(new Intent(this, VipActivity.class));
        } else if (view == _$_findCachedViewById(ViewIds.logout)) {
            UserSession.getInstance().logout();
            EventBus.getDefault().post(new UserEvent());
            Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else if (view == _$_findCachedViewById(ViewIds.deleteAccount)) {
            showDeleteConfirmDialog();
        }
    }
}
