/*
 * Stand-in for the client side of the box's DTV tuner service (settings part). The real class binds
 * to the tuner service; this one reports the connection at once and keeps the chosen region.
 */
package com.dorbelia.delivery.dvbs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class DTVFunctionSetting
{
    private static final String TAG = "DTVFunctionSetting";

    /** The regions of New Zealand, in the order setNZLocation numbers them. */
    private static final String[] NZ_LOCATIONS = {
        "Northland", "Auckland", "Waikato", "Bay of Plenty", "Gisborne", "Hawke's Bay",
        "Taranaki", "Manawatu-Whanganui", "Wellington", "Tasman", "Nelson", "Marlborough",
        "West Coast", "Canterbury", "Otago", "Southland",
    };

    private final DTVListener mListener;
    private int mNZLocation = -1;

    public DTVFunctionSetting(Context context, DTVListener listener)
    {
        mListener = listener;
    }

    public static String[] getNZLocationList()
    {
        return NZ_LOCATIONS.clone();
    }

    /** Like a bound service, the connection is reported later on the main looper. */
    public void OpenDTVService()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mListener.onConnected(false, null);
            }
        });
    }

    public void CloseDTVService()
    {
        Log.i(TAG, "DTV service closed");
    }

    public void setNZLocation(int index)
    {
        mNZLocation = index;
        Log.i(TAG, "NZ location " + index + ": " + NZ_LOCATIONS[index]);
    }
}
