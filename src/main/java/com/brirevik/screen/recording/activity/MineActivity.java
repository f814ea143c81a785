/*
 * Shows the profile screen: a top bar with a back button, a name label that also acts as the login
 * entry, a VIP icon and a five-column grid of shortcuts. The label text follows UserSession's
 * login state and user data. It is computed during setup and again whenever a UserEvent arrives on
 * the main thread. Taps on the label, the VIP icon and the first grid cell check login state
 * first, and signed-out users are sent to MiddleActivity instead. View lookups go through
 * findViewCached, which keeps each id's View in a map after the first findViewById.
 */
package com.brirevik.screen.recording.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.adapter.MineAdapter;
import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.entity.UserEvent;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.loginAndVip.ui.MiddleActivity;
import com.brirevik.screen.recording.loginAndVip.ui.UserActivity;
import com.brirevik.screen.recording.loginAndVip.ui.VipActivity;
import com.brirevik.screen.recording.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Pair;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

public final class MineActivity extends BaseActivity {

    @Override
    protected boolean isImmersiveBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initView() {
        // Runs before any UI wiring; doEventMessage below is the handler that keeps the name label
        // current after setup.
        registerEventBus();

        ((QMUITopBarLayout) findViewCached(ViewIds.top_bar)).addLeftImageButton(
                R.mipmap.login_back,
                R.id.top_bar_left_image
        ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MineActivity.this.finish();
            }
        });

        // Sets the label once now; later login changes reach it through doEventMessage.
        refreshUserName();
        findViewCached(ViewIds.tv_personal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserCenter();
            }
        });

        findViewCached(ViewIds.iv_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVipPage();
            }
        });

        // The icon order fixes what each grid position means in the click listener below.
        // Reordering this list without changing those branches sends taps to the wrong screen.
        ArrayList<Integer> urls = new ArrayList<>();
        urls.add(R.mipmap.ic_mine_vip2);
        urls.add(R.mipmap.icon_set_feedback);
        urls.add(R.mipmap.icon_set_about_us);
        urls.add(R.mipmap.icon_set_privacy_policy);
        urls.add(R.mipmap.icon_set_user_agreement);

        BaseQuickAdapter<Integer, BaseViewHolder> adapter = new MineAdapter(urls);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Position 0 does the same as the VIP icon. Positions 3 and 4 open PrivacyActivity
                // as the privacy policy (type 0) and the user agreement (type 1). Any other
                // position does nothing.
                if (position == 0) {
                    openVipPage();
                } else if (position == 1) {
                    AnkoInternals.internalStartActivity(MineActivity.this, FeedbackActivity.class, new Pair[0]);
                } else if (position == 2) {
                    AnkoInternals.internalStartActivity(MineActivity.this, AboutUsActivity.class, new Pair[0]);
                } else if (position == 3) {
                    PrivacyActivity.Companion.launch(MineActivity.this, 0);
                } else if (position == 4) {
                    PrivacyActivity.Companion.launch(MineActivity.this, 1);
                }
            }
        });
        RecyclerView recycler = (RecyclerView) findViewCached(ViewIds.recycler_more);
        // Five columns match the five icons, so all shortcuts sit in a single row.
        recycler.setLayoutManager(new GridLayoutManager(this, 5));
        recycler.setAdapter(adapter);
    }

    /**
     * Signed-in users go straight to UserActivity; everyone else gets MiddleActivity with false,
     * whereas openVipPage passes true.
     */
    private void openUserCenter() {
        if (UserSession.getInstance().isLoggedIn()) {
            AnkoInternals.internalStartActivity(MineActivity.this, UserActivity.class, new Pair[0]);
        } else {
            MiddleActivity.Companion.launch(this, false);
        }
    }

    /**
     * Same login check as openUserCenter, but the signed-in target is VipActivity and
     * MiddleActivity receives true.
     */
    private void openVipPage() {
        if (UserSession.getInstance().isLoggedIn()) {
            AnkoInternals.internalStartActivity(MineActivity.this, VipActivity.class, new Pair[0]);
        } else {
            MiddleActivity.Companion.launch(this, true);
        }
    }

    /**
     * Main-thread delivery matters because refreshUserName writes to a TextView; the event's
     * contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(UserEvent userEvent) {
        refreshUserName();
    }

    private void refreshUserName() {
        if (UserSession.getInstance().isLoggedIn()) {
            User user = UserSession.getInstance().getUser();
            // Login type "1" shows the username. Any other type, including a null one, shows the
            // nickname, because "1".equals(null) is false.
            if ("1".equals(user.getLoginType())) {
                ((TextView) findViewCached(ViewIds.tv_personal)).setText(user.getUsername());
            } else {
                ((TextView) findViewCached(ViewIds.tv_personal)).setText(user.getNickName());
            }
        } else {
            ((TextView) findViewCached(ViewIds.tv_personal)).setText("登录/注册");
        }
    }
    /**
     * Lazily created map from view id to View. Entries are only ever added, so a cached view stays
     * for the activity's lifetime.
     */
    private HashMap viewCache;
    public View findViewCached(int id) {
        if (viewCache == null)
            viewCache = new HashMap();
        View view = (View) viewCache.get(id);
        // A null result is stored too but still fails this check, so an id with no view is looked
        // up again on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
