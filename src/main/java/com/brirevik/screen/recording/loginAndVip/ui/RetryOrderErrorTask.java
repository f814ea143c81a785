/*
 * Delayed retry posted by OrderErrorCallback, which reissues updateVip with the same activity and
 * order number.
 */
package com.brirevik.screen.recording.loginAndVip.ui;

final class RetryOrderErrorTask implements Runnable {

    @Override
    public void run() {
        VipActivity.callUpdateVip(this.owner.activity, this.owner.orderNo);
    }

    RetryOrderErrorTask(OrderErrorCallback owner) {
        this.owner = owner;
    }

    final OrderErrorCallback owner;
}
