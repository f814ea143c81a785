/*
 * Provides one shared, stateless QMUI dialog action listener whose only effect is to dismiss the
 * dialog whose action button was tapped.
 */
package com.brirevik.screen.recording.loginAndVip.ui;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class DismissClickListener implements QMUIDialogAction.ActionListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    DismissClickListener() {
    }

    @Override
    public final void onClick(QMUIDialog dialog, int index) {
        dialog.dismiss();
    }
}
