/* Stand-in for the screen recorder library's result listener (library unknown, kept under its caller's name). */
package g.d.a.a;

import java.io.File;

public class b {
    /** Called on the main thread with the finished recording. */
    public void b(File file) {}
}
