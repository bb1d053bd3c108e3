/*
 * Builds a small DVB-S database through the content resolver and prints what a ChannelInfo reads
 * from it, asserting nothing. One DTVProviderStub is registered under both the channel authority
 * and the satellite authority, so it answers every insert below. SatTpResolver copies the
 * satellite and transponder rows into a FrequencyDVBS, which is handed to DTVChInfoQueryBuffer
 * before any ChannelInfo is created.
 */
package com.dorbelia.delivery.dvbs;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of the dvbs library part, not run by the suite:
 *   mvn -q test -Dtest=DvbsExample
 * Fills the provider stand-in with a satellite, two transponders and a channel, loads the
 * satellite and transponders through SatTpResolver, then reads and renames the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class DvbsExample {

    /**
     * Pairs the arguments as key, value, key, value and stores each value as its String form; an
     * odd-length array throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static ContentValues values(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        return v;
    }

    @Test
    public void run() {
        ProviderInfo info = new ProviderInfo();
        // Joining the two authorities with a semicolon lets the single provider instance answer
        // both the channel URI and the satellite and transponder URIs.
        info.authority = DTVCPDef.CONTENT_SERVICE_CHANNEL.getAuthority() + ";" + SatTpResolver.SAT_CONTENT_URI.getAuthority();
        Robolectric.buildContentProvider(DTVProviderStub.class).create(info);
        Activity activity = Robolectric.setupActivity(Activity.class);

        activity.getContentResolver().insert(SatTpResolver.SAT_CONTENT_URI, values("id", 1, "name", "Optus D1",
                "longitude", 1600, "lnb_frequency", 10750, "lnb_power", "ON", "lnb_22khz", "OFF",
                "diseqc_mode", 0, "diseqc_value", "NONE"));
        activity.getContentResolver().insert(SatTpResolver.TP_CONTENT_URI, values("sat_id", 1, "id", 1,
                "frequency", 12456, "symbol_rate", 22500, "polarity", "H", "transmission", "DVB-S",
                "modulation", "QPSK", "fec", "3/4", "pilot", "OFF"));
        activity.getContentResolver().insert(SatTpResolver.TP_CONTENT_URI, values("sat_id", 1, "id", 2,
                "frequency", 12483, "symbol_rate", 22500, "polarity", "H", "transmission", "DVB-S2",
                "modulation", "8PSK", "fec", "2/3", "pilot", "ON"));
        // (1 << 16) | 2 = 65538 packs satellite id 1 above bit 16 and transponder id 2 below, so
        // the channel resolves to the DVB-S2 8PSK transponder.
        activity.getContentResolver().insert(DTVCPDef.CONTENT_SERVICE_CHANNEL, values("channel_id", 1,
                "service_id", 1025, "service_name", "Channel One", "frequency", (1 << 16) | 2,
                "video_pid", 512, "audio_pid", 650, "pcr_pid", 512, "desc", "audio-dolby"));

        SatTpResolver resolver = new SatTpResolver(activity);
        FrequencyDVBS freqs = new FrequencyDVBS();
        resolver.getSatDB(freqs);
        resolver.getTpDB(freqs);
        DTVChInfoQueryBuffer.getInstance().activity(activity, freqs);

        ChannelInfo ch = new ChannelInfo(1);
        // Nothing is loaded yet, so the name prints empty; the getModulation call below triggers
        // the load, after which the name is filled.
        System.out.println("name:        \"" + ch.getServiceName() + "\" (not loaded yet)");
        System.out.println("modulation:  " + ch.getModulation());
        System.out.println("name:        " + ch.getServiceName());
        System.out.println("parameters:  " + ch.getTpParam());
        System.out.println("pids:        video " + ch.getVideoPid() + ", audio " + ch.getAudioPid() + ", pcr " + ch.getPcrPid());
        System.out.println("dolby:       " + ch.isDolby());

        // updateInfo writes the name and both flags to the channel row; the read-back uses a new
        // ChannelInfo, so the value comes from the provider.
        ch.updateInfo("Channel One HD", false, false);
        ChannelInfo back = new ChannelInfo(1);
        back.getDesc(); // the first lazy getter loads the row
        System.out.println("read back:   " + back.getServiceName() + " on " + resolver.getDBforSatName(back.getSatId()));
    }
}
