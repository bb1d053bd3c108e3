// Stand-in for the box's platform API (android.innoapi.InnoApi): the buyer code the box was made for.
// The code is the system property stub.buyer.code, empty when unset.
package android.innoapi;

import android.os.SystemProperties;

public class InnoApi {

    private static final InnoApi sInstance = new InnoApi();

    public static InnoApi getInstance() {
        return sInstance;
    }

    public String getBuyerCode() {
        return SystemProperties.get("stub.buyer.code", "");
    }
}
