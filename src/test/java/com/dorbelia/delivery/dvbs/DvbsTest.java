/*
 * Checks SatTpResolver and ChannelInfo against a DTVProviderStub that setUp fills with satellite 3
 * and its two transponders. The first test loads both tables into a FrequencyDVBS, checks the
 * index, parameter and per-id lookups, then clears the database and expects both loaders to report
 * false. The second passes the transponder list to DTVChInfoQueryBuffer, inserts two channels and
 * checks lazy loading, the Dolby flag and what updateInfo and updatePidInfo write back.
 */
package com.dorbelia.delivery.dvbs;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DvbsTest {
    private Activity act;
    private ContentResolver cr;

    private void insert(android.net.Uri uri, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        cr.insert(uri, v);
    }

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = DTVCPDef.CONTENT_SERVICE_CHANNEL.getAuthority() + ";" + SatTpResolver.SAT_CONTENT_URI.getAuthority();
        Robolectric.buildContentProvider(DTVProviderStub.class).create(info);
        act = Robolectric.setupActivity(Activity.class);
        cr = act.getContentResolver();
        insert(SatTpResolver.SAT_CONTENT_URI, "id", 3, "name", "Optus D1", "longitude", 1600, "lnb_frequency", 11300,
                "lnb_power", "ON", "lnb_22khz", "OFF", "diseqc_mode", 0, "diseqc_value", "NONE");
        // Transponder 1 is horizontal QPSK at 12401 and transponder 2 is vertical 8PSK at 12402;
        // both use symbol rate 22500 and FEC 3/4.
        for (int tp = 1; tp <= 2; tp++)
            insert(SatTpResolver.TP_CONTENT_URI, "sat_id", 3, "id", tp, "frequency", 12400 + tp, "symbol_rate", 22500,
                    "polarity", tp == 1 ? "H" : "V", "transmission", "DVB-S2", "modulation", tp == 1 ? "QPSK" : "8PSK",
                    "fec", "3/4", "pilot", "OFF");
    }

    @Test
    public void satTpResolverFillsAndLooksUp() {
        SatTpResolver r = new SatTpResolver(act);
        FrequencyDVBS f = new FrequencyDVBS();
        assertTrue(r.getSatDB(f));
        assertTrue(r.getTpDB(f));
        // Arguments are satellite id, then transponder id, and the result is the list position:
        // (3, 2) is the second entry, index 1. An unknown pair gives -1.
        assertEquals(1, f.GetTpIndex(3, 2));
        assertEquals(-1, f.GetTpIndex(2, 3));
        // The string joins polarity, the frequency times 1000 (12402 becomes 12402000), the symbol
        // rate and the FEC of the entry at index 1.
        assertEquals("V:TP_VPOL_12402000_SR_22500_3/4", f.GetTpParams(1));
        assertEquals("8PSK", f.virtual_tp.get(1).modulation);

        assertEquals("Optus D1", r.getDBforSatInfo(3).name);
        assertNull(r.getDBforSatInfo(4));
        assertEquals("Optus D1", r.getDBforSatName(3));
        assertNull(r.getDBforSatName(4));
        assertEquals(12401, r.getDBforTpInfo(3, 1).freq);
        assertNull(r.getDBforTpInfo(3, 7));
        assertEquals(1, r.getDBforAllSatName().size());

        // Once clearDB has run, both loaders are expected to return false.
        r.clearDB();
        assertFalse(r.getSatDB(f));
        assertFalse(r.getTpDB(f));
    }

    @Test
    public void channelInfoLoadsLazilyAndWritesBack() {
        FrequencyDVBS f = new FrequencyDVBS();
        new SatTpResolver(act).getTpDB(f);
        DTVChInfoQueryBuffer.getInstance().activity(act, f);
        // (3 << 16) | 2 points at satellite 3, transponder 2. Channel 8 points at transponder 9,
        // which does not exist, so its modulation is expected to be empty.
        insert(DTVCPDef.CONTENT_SERVICE_CHANNEL, "channel_id", 7, "service_name", "Prime", "frequency", (3 << 16) | 2,
                "video_pid", 512, "audio_pid", 650, "pcr_pid", 512, "desc", "audio-dolby");
        insert(DTVCPDef.CONTENT_SERVICE_CHANNEL, "channel_id", 8, "service_name", "Eight", "favor", 1, "frequency", (3 << 16) | 9, "desc", "xaudio-dolby");

        ChannelInfo ch = new ChannelInfo(7);
        // The name is empty until a getter loads the row; getModulation triggers the load, and the
        // stored name is returned after it.
        assertEquals("", ch.getServiceName());
        assertEquals("8PSK", ch.getModulation());
        assertEquals("Prime", ch.getServiceName());
        assertEquals("V:TP_VPOL_12402000_SR_22500_3/4", ch.getTpParam());
        assertEquals(650, ch.getAudioPid());
        assertTrue(ch.isDolby());
        ChannelInfo other = new ChannelInfo(8);
        // A desc of xaudio-dolby does not count as Dolby; only audio-dolby does.
        assertFalse(other.isDolby());
        assertEquals("", other.getModulation());

        ch.updateInfo("Prime HD", true, true);
        // The second argument ends up in audio_pid (101) and the fourth in network_id (47), as the
        // query below checks.
        ch.updatePidInfo(100, 101, 102, 47, 25);
        Cursor c = cr.query(DTVCPDef.CONTENT_SERVICE_CHANNEL, new String[]{"service_name", "locking", "hidden", "audio_pid", "network_id"},
                "channel_id=7", null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Prime HD", c.getString(0));
        assertEquals(1, c.getInt(1));
        assertEquals(1, c.getInt(2));
        assertEquals(101, c.getInt(3));
        assertEquals(47, c.getInt(4));
        c.close();

        // hiding a channel not yet read keeps its stored name and favourite, and the flag reads back
        new ChannelInfo(8).updateInfo(null, false, true);
        ChannelInfo again = new ChannelInfo(8);
        assertEquals("xaudio-dolby", again.getDesc());
        assertTrue(again.isUserHidden());
        assertTrue(again.isFavorite());
        assertEquals("Eight", again.getServiceName());
    }
}
