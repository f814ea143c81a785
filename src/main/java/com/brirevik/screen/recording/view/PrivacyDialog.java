/*
 * Shows a one-time consent dialog whose message links to two documents, and records agreement in
 * its own SharedPreferences file. showPrivacy returns false at once if agreement is already
 * stored. Otherwise it builds a non-cancelable dialog, wires both buttons and returns true while
 * the dialog is still open. Only the agree button writes the flag, so after declining, the next
 * call shows the dialog again. Both buttons dismiss the dialog before calling the listener.
 */
package com.brirevik.screen.recording.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.activity.PrivacyActivity;

/**
 * Consent dialog shown until the user agrees once; the agreement is remembered.
 */
public class PrivacyDialog {
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * Returns false (and shows nothing) when the user agreed before.
     */
    public static boolean showPrivacy(final Activity activity, final OnClickBottomListener listener) {
        final SharedPreferences sp = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (sp.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_privacy);
        // Back presses and outside taps don't close it, so the user must press one of the two
        // buttons.
        dialog.setCancelable(false);

        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用" + activity.getString(R.string.app_name)
                + "！请您在使用前仔细阅读");
        // Links are appended in place so that each span covers exactly its label; the type value 0
        // or 1 is passed on to PrivacyActivity.launch.
        appendLink(text, activity, "《隐私政策》", 0);
        text.append("和");
        appendLink(text, activity, "《用户协议》", 1);
        text.append("，点击“同意”即表示您已阅读并同意上述内容。");
        TextView message = dialog.findViewById(R.id.tv_privacy_message);
        message.setText(text);
        // The ClickableSpans respond to taps only with LinkMovementMethod set.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.btn_privacy_agree).setOnClickListener(v -> {
            // The flag is written before the listener runs. apply saves in the background, but
            // reads from these prefs see true at once.
            sp.edit().putBoolean(KEY_AGREED, true).apply();
            dialog.dismiss();
            listener.onPositiveClick();
        });
        dialog.findViewById(R.id.btn_privacy_disagree).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegtiveClick();
        });
        dialog.show();
        return true;
    }

    private static void appendLink(SpannableStringBuilder text, final Activity activity, String label, final int type) {
        // start is taken before appending, so the span runs from the label's first character to
        // the new end. SPAN_EXCLUSIVE_EXCLUSIVE keeps later appended text, such as "和", outside
        // it.
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The span holds the activity, so a tap launches PrivacyActivity from the activity
                // that showed the dialog, with this link's type.
                PrivacyActivity.Companion.launch(activity, type);
            }
        }, start, text.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
