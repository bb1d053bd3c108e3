package com.dorbelia.delivery.dvbs;

import android.os.IBinder;

/**
 * Callbacks of the DTV tuner service. The service delivers them on the main looper.
 */
public interface DTVListener
{
    /** The service is bound; service is its binder, autoTuningStatus tells whether an auto search runs. */
    void onConnected(boolean autoTuningStatus, IBinder service);

    void onDisconnected();

    void onConnectedSetting(boolean mute, boolean freeze, boolean osd, boolean pip, boolean svideo);

    void onChannelChangeResult(String message);

    /** The search has tuned every transponder it was given. */
    void onChannelSearchCompleted();

    void onChannelSearchStatus(int satid, int tpcount, int progress, int state);

    /** One channel found on a locked transponder. */
    void onChannelSearchResult(String sat_id, String tp_id, String pr_id, String name, boolean isEncrypted);

    void onChannelReceiveStatus(int arg0, boolean arg1, boolean arg2);
}
