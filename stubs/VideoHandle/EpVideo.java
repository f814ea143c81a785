/* Stand-in for EpMedia's EpVideo (library not served): an input file plus the clip, crop and rotation to apply. */
package VideoHandle;

public class EpVideo {
    final String path;
    float clipStart, clipDuration;
    String crop;
    int rotation;
    boolean mirror;

    public EpVideo(String path) {
        this.path = path;
    }

    public EpVideo clip(float start, float duration) {
        clipStart = start;
        clipDuration = duration;
        return this;
    }

    /** Rounded to even pixels, as the H.264 encoder needs. */
    public EpVideo crop(float w, float h, float x, float y) {
        crop = "crop=" + even(w) + ":" + even(h) + ":" + even(x) + ":" + even(y);
        return this;
    }

    public EpVideo rotation(int degrees, boolean mirror) {
        rotation = degrees;
        this.mirror = mirror;
        return this;
    }

    private static int even(float v) {
        return Math.round(v / 2) * 2;
    }
}
