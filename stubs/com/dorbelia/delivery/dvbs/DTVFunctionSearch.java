/*
 * Stand-in for the client side of the box's DTV tuner service (channel search part). The dish the
 * tuner is wired to is the system property stub.dvb.dish, e.g.
 *
 *   lnb=10750;22k=0;tp=12483H:Channel One|Channel Two,11778V:Channel Three
 *
 * lnb: the LNB's local oscillator in MHz; 22k: 1 when the LNB needs the 22 kHz tone, else 0;
 * tp: the satellite's transponders, comma separated, each frequency (MHz) and polarisation
 * (H, V, L or R), then ':' and its channel names separated by '|'.
 * A transponder of the searched list locks only when its satellite's LNB frequency and 22 kHz
 * setting match the dish and the dish's satellite carries its frequency and polarisation.
 */
package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.util.Log;

import java.util.ArrayList;

public class DTVFunctionSearch
{
    private static final String TAG = "DTVFunctionSearch";

    private final ArrayList<DTVListener> mListeners = new ArrayList<DTVListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mOpen = false;

    public DTVFunctionSearch(Activity activity)
    {
    }

    public void AddListener(DTVListener listener)
    {
        mListeners.add(listener);
    }

    public void OpenDTVServiceSearch()
    {
        mOpen = true;
    }

    public void CloseDTVServiceSearch()
    {
        mOpen = false;
    }

    public void DTVResume()
    {
        Log.i(TAG, "tuner resumed");
    }

    /** Tunes every transponder of freqs in turn; results and completion arrive on the main looper. */
    public void StartChannelSearchAutomode(FrequencyDVBS freqs)
    {
        if (!mOpen)
        {
            Log.w(TAG, "search service not open");
            return;
        }
        String lnb = "", k22 = "", tps = "";
        for (String part : SystemProperties.get("stub.dvb.dish", "").split(";"))
        {
            String[] kv = part.split("=", 2);
            if (kv.length < 2) continue;
            if (kv[0].trim().equals("lnb")) lnb = kv[1].trim();
            else if (kv[0].trim().equals("22k")) k22 = kv[1].trim();
            else if (kv[0].trim().equals("tp")) tps = kv[1];
        }
        for (final STP_INFO tp : freqs.virtual_tp)
        {
            SSAT_INFO sat = freqs.GetSatInfo(tp.sat_id);
            if (sat == null || !lnb.equals(Integer.toString(sat.lnb_freq))
                    || !k22.equals("ON".equals(sat.lnb_22khz) ? "1" : "0"))
                continue;
            for (String carried : tps.split(","))
            {
                String[] t = carried.split(":", 2);
                if (t.length < 2 || !t[0].trim().equals(tp.freq + tp.polarity))
                    continue;
                String[] names = t[1].split("\\|");
                for (int i = 0; i < names.length; i++)
                {
                    final String pr_id = Integer.toString(i + 1);
                    final String name = names[i].trim();
                    mHandler.post(new Runnable() {
                        public void run() {
                            for (DTVListener l : mListeners)
                                l.onChannelSearchResult(Integer.toString(tp.sat_id), Integer.toString(tp.id), pr_id, name, false);
                        }
                    });
                }
            }
        }
        mHandler.post(new Runnable() {
            public void run() {
                for (DTVListener l : mListeners)
                    l.onChannelSearchCompleted();
            }
        });
    }
}
