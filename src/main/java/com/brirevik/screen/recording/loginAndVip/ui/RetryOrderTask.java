/*
 * Delayed retry posted by OrderSuccessCallback on a non-200 code, which reissues updateVip for the
 * same order.
 */
package com.brirevik.screen.recording.loginAndVip.ui;

final class RetryOrderTask implements Runnable {

    @Override
    public void run() {
        VipActivity.callUpdateVip(this.owner.activity, this.owner.orderNo);
    }

    RetryOrderTask(OrderSuccessCallback owner) {
        this.owner = owner;
    }

    final OrderSuccessCallback owner;
}
