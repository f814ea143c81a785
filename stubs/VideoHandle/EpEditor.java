/* Stand-in for EpMedia's EpEditor (library not served): runs the system's ffmpeg off the main thread. */
package VideoHandle;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EpEditor {
    public enum PTS { ALL }

    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void exec(EpVideo v, OutputOption out, OnEditorListener l) {
        List<String> a = new ArrayList<>();
        if (v.clipDuration > 0) a.addAll(Arrays.asList("-ss", num(v.clipStart), "-t", num(v.clipDuration)));
        a.addAll(Arrays.asList("-i", v.path));
        List<String> vf = new ArrayList<>();
        if (v.crop != null) vf.add(v.crop);
        for (int i = ((v.rotation / 90) % 4 + 4) % 4; i > 0; i--) vf.add("transpose=1");
        if (v.mirror) vf.add("hflip");
        if (!vf.isEmpty()) a.addAll(Arrays.asList("-vf", String.join(",", vf)));
        a.add(out.outPath);
        run(a, (long) (v.clipDuration * 1e6), l);
    }

    /** cmd: ffmpeg arguments without the program name, split on whitespace; duration in microseconds (0 = unknown). */
    public static void execCmd(String cmd, long duration, OnEditorListener l) {
        run(Arrays.asList(cmd.trim().split("\\s+")), duration, l);
    }

    /** Speeds video and audio up by times (0.25..4); a missing audio stream is skipped. */
    public static void changePTS(String in, String out, float times, PTS pts, OnEditorListener l) {
        List<String> a = new ArrayList<>(Arrays.asList("-i", in, "-map", "0:v", "-map", "0:a?"));
        a.addAll(Arrays.asList("-filter:v", "setpts=PTS/" + num(times)));
        // atempo takes 0.5..2 per stage, so larger changes are chained
        List<String> t = new ArrayList<>();
        float f = times;
        for (; f > 2f; f /= 2f) t.add("atempo=2");
        for (; f < 0.5f; f /= 0.5f) t.add("atempo=0.5");
        t.add("atempo=" + num(f));
        a.addAll(Arrays.asList("-filter:a", String.join(",", t)));
        a.add(out);
        run(a, 0, l);
    }

    private static String num(float f) {
        return String.format(Locale.US, "%.3f", f);
    }

    private static void run(List<String> args, long durationUs, OnEditorListener l) {
        // Spawns an external ffmpeg program found on the PATH and reads its -progress output,
        // unlike EpMedia, which runs the ffmpeg library it bundles inside the app process; where
        // no ffmpeg is installed, start throws and the listener gets onFailure.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-progress", "pipe:1"));
        cmd.addAll(args);
        new Thread(() -> {
            boolean ok = false;
            try {
                Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                for (String s; (s = r.readLine()) != null; ) {
                    if (durationUs > 0 && s.startsWith("out_time_us=") && !s.endsWith("N/A"))
                        l.onProgress(Math.min(1f, Long.parseLong(s.substring(12)) / (float) durationUs));
                }
                ok = p.waitFor() == 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ok) l.onSuccess();
            else l.onFailure();
        }, "ffmpeg").start();
    }
}
