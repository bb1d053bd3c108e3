/*
 * Stand-in for the box's video output service (output format and output range), which the host
 * here lacks. The output format comes from the system property stub.display.format (an ENC_FMT_
 * number, default 0 = 1080p 60 Hz). The range starts at the full size of the format, and again
 * whenever the format changes. getOutRange gives a Rect whose right and bottom hold the width and
 * height last set, as the box does.
 */
package android.os;

import android.graphics.Rect;
import android.util.Log;

public class DisplayManager {
    private static final String TAG = "DisplayManager";
    private static final String PROP_FORMAT = "stub.display.format";

    // Size of each ENC_FMT_ number 0..32; any other falls back to 1080p.
    private static final int[] WIDTHS = {1920, 1920, 1920, 1920, 1920, 1920, 1920, 1280, 1280,
            720, 720, 720, 720, 720, 720, 720, 720, 720, 720, 640,
            800, 1024, 1280, 1280, 1280, 1366, 1440, 1440, 1600, 1920, 1920, 2048, 1920};
    private static final int[] HEIGHTS = {1080, 1080, 1080, 1080, 1080, 1080, 1080, 720, 720,
            576, 480, 576, 576, 576, 480, 480, 480, 576, 576, 480,
            600, 768, 720, 800, 1024, 768, 900, 900, 1200, 1080, 1200, 1152, 1080};

    // One video output: every instance sees the same state.
    private static int sFmt = -1;
    private static final Rect sRange = new Rect();

    public DisplayManager() {
    }

    public int getFmt() {
        int fmt = SystemProperties.getInt(PROP_FORMAT, 0);
        if (fmt != sFmt) {
            boolean known = fmt >= 0 && fmt < WIDTHS.length;
            sFmt = fmt;
            sRange.set(0, 0, known ? WIDTHS[fmt] : 1920, known ? HEIGHTS[fmt] : 1080);
        }
        return fmt;
    }

    public Rect getOutRange() {
        getFmt();
        return new Rect(sRange);
    }

    public void setOutRange(int left, int top, int width, int height) {
        getFmt();
        sRange.set(left, top, width, height);
        Log.i(TAG, "setOutRange " + left + " " + top + " " + width + " " + height);
    }
}
