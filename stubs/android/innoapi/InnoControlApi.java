/*
 * Stand-in for the box's platform control service (key blocking and mouse cursor mode), which the
 * host here lacks. It keeps the state the device would hold and logs every call, nothing more.
 */
package android.innoapi;

import android.content.Context;
import android.util.Log;

import java.util.List;

public class InnoControlApi {
    private static final String TAG = "InnoControlApi";

    // One device: every instance sees the same state.
    private static int sKeyBlocking;
    private static List<Integer> sBlockedKeys;
    private static int sCursorMode;

    public InnoControlApi(Context context) {
    }

    public void setKeyBlocking(int enable, List<Integer> keys) {
        sKeyBlocking = enable;
        sBlockedKeys = keys;
        Log.i(TAG, "setKeyBlocking " + enable + " " + keys);
    }

    public void setCursorMode(int mode) {
        sCursorMode = mode;
        Log.i(TAG, "setCursorMode " + mode);
    }
}
