package com.brirevik.screen.recording.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.loginAndVip.model.ApiModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.user.UserManager;
import com.brirevik.screen.recording.user.VipType;

import h.a.a.e.c;

final class OrderSuccessCallback<T> implements c<ApiModel> {

    @Override
    public final void a(ApiModel apiModel) {
        VipActivity.dismissLoading(this.activity);
        User user;
        if (apiModel.getCode() == 200) {
            user = apiModel.getObj();
            User curUser = UserManager.getInstance().getCurUser();
            user.setPassword(curUser.getPassword());
        } else {
            if (VipActivity.getRetryCount(this.activity) > 0) {
                VipActivity owner = this.activity;
                VipActivity.setRetryCount(owner, VipActivity.getRetryCount(owner) - 1);
                ((QMUITopBarLayout) this.activity.findViewCached(ViewIds.topBar))
                        .postDelayed((Runnable)(new RetryOrderTask(this)), 1000L);
                return;
            }
            VipActivity.dismissLoading(this.activity);
            user = UserManager.getInstance().getCurUser();
            user.setIsVip(1);
            user.setVipType(VipType.vipTypeCode(VipActivity.getVipType(this.activity)));
            user.setOrderNo(this.orderNo);
            user.setOpenVipFaild(true);
        }
        VipActivity.onVipOpenedCallback(this.activity, user);
    }

    OrderSuccessCallback(VipActivity activity, String orderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
    }

    final VipActivity activity ;
    final String orderNo;
}
