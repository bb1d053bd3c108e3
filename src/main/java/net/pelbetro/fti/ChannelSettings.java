/*
 * Dispatches to the next setup screen based on the system property ro.buyer.name: the value
 * "asoft" opens the channel location list, and any other value opens the wizard's channel intro
 * page.
 */
package net.pelbetro.fti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;

public class ChannelSettings extends Activity {
    private static final String TAG = "ChannelSettings";
    private static final boolean LOGD = false;

    private static final String ASOFT_BUYER = "asoft";
    private static final String WIZARD_LAYOUT = "WIZARDLAYOUT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (SystemProperties.get("ro.buyer.name").equals(ASOFT_BUYER)) {
            intent = new Intent(ChannelSettings.this, ChannelLocationSettings.class);
        } else {
            intent = new Intent(ChannelSettings.this, FTIWizard.class);
            intent.putExtra(WIZARD_LAYOUT, FTIWizard.WIZARD_CHANNEL_INTRO);
        }
        // The activity finishes right away, so it does not stay on the back stack once the next
        // screen opens.
        finish();
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
