/* Stand-in for Anko's AnkoInternals (org.jetbrains.anko:anko-commons, not served): starts an activity with the pairs as intent extras. */
package org.jetbrains.anko.internals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import kotlin.Pair;

public final class AnkoInternals {

    private AnkoInternals() {
    }

    public static void internalStartActivity(Context ctx, Class<? extends Activity> activity, Pair<String, ?>[] params) {
        Intent intent = new Intent(ctx, activity);
        for (Pair<String, ?> p : params) {
            String key = p.getFirst();
            Object v = p.getSecond();
            // Values that are only Parcelable, or a Bundle, throw here; Anko stores those with
            // their own putExtra overloads.
            if (v == null) intent.putExtra(key, (Serializable) null);
            else if (v instanceof String) intent.putExtra(key, (String) v);
            else if (v instanceof Integer) intent.putExtra(key, (int) (Integer) v);
            else if (v instanceof Boolean) intent.putExtra(key, (boolean) (Boolean) v);
            else if (v instanceof Serializable) intent.putExtra(key, (Serializable) v);
            else throw new IllegalArgumentException("Intent extra " + key + " has wrong type " + v.getClass().getName());
        }
        ctx.startActivity(intent);
    }
}
