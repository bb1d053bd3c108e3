/*
 * Drives ChannelLocationSettings under Robolectric. Each search overrides the system property
 * stub.dvb.dish, clicks the first list row, answers the dialog, and checks the progress message,
 * the toast and the next started intent. A found search starts SearchResultActivity in mode tp
 * with satellite id 1, the LNB frequency, the 22 kHz flag and one transponder id. Other ways out
 * start FTIWizard, with the page number in WIZARDLAYOUT, and finish the activity.
 */
package net.pelbetro.fti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelLocationSettingsTest {

    private ChannelLocationSettings start() {
        ChannelLocationSettings a = Robolectric.setupActivity(ChannelLocationSettings.class);
        // Drains the main looper so that work posted during setup has run before the test touches
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Picks the first region and answers the question; returns the progress message. */
    private CharSequence pick(ChannelLocationSettings a, String dish, int button) {
        ShadowSystemProperties.override("stub.dvb.dish", dish);
        a.getListView().performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive answer leaves a ProgressDialog on top, whose message names the LNB
        // frequency tried and the percentage done; a negative answer returns null.
        return button == AlertDialog.BUTTON_POSITIVE
                ? shadowOf((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage() : null;
    }

    private void assertPage(ChannelLocationSettings a, int page) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FTIWizard.class.getName(), i.getComponent().getClassName());
        assertEquals(page, i.getIntExtra("WIZARDLAYOUT", -1));
        assertTrue(a.isFinishing());
    }

    private Intent assertFound(ChannelLocationSettings a, int lnb, boolean k22, int tp) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("net.pelbetro.hybridntobesearch.SearchResultActivity", i.getComponent().getClassName());
        assertEquals("tp", i.getStringExtra("mode"));
        assertEquals(1, i.getIntExtra("sat_id", 0));
        assertEquals(lnb, i.getIntExtra("lnb", 0));
        // The default is the opposite of the expected value, so a missing 22k extra fails instead
        // of matching by chance.
        assertEquals(k22, i.getBooleanExtra("22k", !k22));
        assertArrayEquals(new int[]{tp}, i.getIntArrayExtra("tp_id"));
        assertEquals("Channels found", ShadowToast.getTextOfLatestToast());
        return i;
    }

    @Test
    public void foundOnSecondConfigurationThenResultGoesToEndPage() {
        ChannelLocationSettings a = start();
        assertEquals("Searching LNB Freq 10750 - 20%",
                pick(a, "lnb=10750;22k=0;tp=12483H:One|Two", AlertDialog.BUTTON_POSITIVE));
        Intent i = assertFound(a, 10750, false, 2);

        shadowOf(a).receiveResult(i, 0, null);
        // Result code 0 keeps the activity open; 1000 sends it to the end page.
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(a).receiveResult(i, 1000, null);
        assertPage(a, FTIWizard.WIZARD_END);
    }

    @Test
    public void foundOnLastOrNoneAndSearchRestarts() {
        ChannelLocationSettings a = start();
        assertEquals("Searching LNB Freq 10600 - 100%",
                pick(a, "lnb=10600;22k=1;tp=12456H:One", AlertDialog.BUTTON_POSITIVE));
        assertFound(a, 10600, true, 1);

        assertEquals("Searching LNB Freq 10600 - 100%",
                pick(a, "lnb=9750;22k=0;tp=12483H:One", AlertDialog.BUTTON_POSITIVE));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("No channels found", ShadowToast.getTextOfLatestToast());

        // the next search starts again from the first configuration
        assertEquals("Searching LNB Freq 11300 - 10%",
                pick(a, "lnb=11300;22k=0;tp=12483H:One", AlertDialog.BUTTON_POSITIVE));
        assertFound(a, 11300, false, 2);
    }

    @Test
    public void noBackAndBlueLeaveThePage() {
        ChannelLocationSettings a = start();
        pick(a, "", AlertDialog.BUTTON_NEGATIVE);
        assertPage(a, FTIWizard.WIZARD_END);

        a = start();
        // Key down on BACK does nothing; the page is left on key up, toward the network intro
        // page.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertPage(a, FTIWizard.WIZARD_NETWORK_INTRO);

        a = start();
        // The blue key is recognised by its scan code alone, since the key code here is 0.
        a.onKeyUp(0, new KeyEvent(0, 0, KeyEvent.ACTION_UP, 0, 0, 0, 0, FTIWizard.KEY_SCANCODE_BLUE));
        assertPage(a, FTIWizard.WIZARD_END);
    }
}
