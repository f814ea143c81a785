/*
 * Receives the updateVip response. A 200 code carries the server's user record, which becomes the
 * session user. Any other code is handled like a request error: it retries through RetryOrderTask
 * while the retry budget lasts, and otherwise marks the session user VIP locally with the failure
 * flag. Both completion paths end in onVipOpenedCallback.
 */
package com.brirevik.screen.recording.loginAndVip.ui;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.loginAndVip.model.ApiModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.user.UserSession;
import com.brirevik.screen.recording.user.VipType;

import io.reactivex.rxjava3.functions.Consumer;

final class OrderSuccessCallback<T> implements Consumer<ApiModel> {

    @Override
    public final void accept(ApiModel apiModel) {
        VipActivity.dismissLoading(this.activity);
        User user;
        if (apiModel.getCode() == 200) {
            user = apiModel.getObj();
            User curUser = UserSession.getInstance().getUser();
            // The password is copied over from the session user so the record saved in onVipOpened
            // still holds it.
            user.setPassword(curUser.getPassword());
        } else {
            if (VipActivity.getRetryCount(this.activity) > 0) {
                VipActivity owner = this.activity;
                VipActivity.setRetryCount(owner, VipActivity.getRetryCount(owner) - 1);
                ((QMUITopBarLayout) this.activity.findViewCached(ViewIds.topBar))
                        .postDelayed((Runnable)(new RetryOrderTask(this)), 1000L);
                // Returning here skips onVipOpenedCallback, because the delayed task issues a
                // fresh request whose reply lands here again.
                return;
            }
            VipActivity.dismissLoading(this.activity);
            user = UserSession.getInstance().getUser();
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
