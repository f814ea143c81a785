package com.brirevik.screen.recording.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.user.UserManager;
import com.brirevik.screen.recording.user.VipType;

import h.a.a.e.c;

final class OrderErrorCallback<T> implements c<Throwable> {

    @Override
    public final void a(Throwable throwable) {
        VipActivity.dismissLoading(this.activity);
        if (VipActivity.getRetryCount(this.activity) > 0) {
            VipActivity owner = this.activity;
            VipActivity.setRetryCount(owner, VipActivity.getRetryCount(owner) - 1);
            ((QMUITopBarLayout) this.activity.findViewCached(ViewIds.topBar))
                    .postDelayed((Runnable)(new RetryOrderErrorTask(this)), 1000L);
        } else {
            VipActivity.dismissLoading(this.activity);
            User user = UserManager.getInstance().getCurUser();
            user.setIsVip(1);
            user.setVipType(VipType.vipTypeCode(VipActivity.getVipType(this.activity)));
            user.setOrderNo(this.orderNo);
            user.setOpenVipFaild(true);
            VipActivity.onVipOpenedCallback(this.activity, user);
        }
    }

    OrderErrorCallback(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    final VipActivity activity ;
    final String orderNo;
}
