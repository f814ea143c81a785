/* Stand-in for the screen recorder library's notification provider (library unknown, kept under its caller's name). */
package g.d.a.a;

import android.app.Notification;

public abstract class a {
    /** The notification shown while recording. */
    public abstract Notification a();
}
