/*
 * Robolectric tests for navigation through the FTIWizard pages, which are chosen by the
 * "WIZARDLAYOUT" extra, and through the settings activities reached between them. goes() opens a
 * fresh page at a given layout, presses one key and checks the activity and layout that start
 * next, and that the page finishes. Other tests check the visible text, messages logged under a
 * fixed tag, the default locale and the services or broadcasts started by the end page.
 */
package net.pelbetro.fti;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    /**
     * BLUE is a sentinel and not a real key code; press() turns it into KEYCODE_PROG_BLUE.
     */
    private static final int CENTER = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK, BLUE = -1;
    /**
     * Captured when the test instance is created, so the locale picked in one test is restored for
     * the next.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    private static ActivityController<FTIWizard> page(int layout) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FTIWizard.class);
        // Layout 0 adds no extra, so the page opens on its default, which the first test shows is
        // the main intro.
        if (layout != 0) i.putExtra("WIZARDLAYOUT", layout);
        return Robolectric.buildActivity(FTIWizard.class, i).setup();
    }

    private static void press(Activity a, int code) {
        // BLUE is sent with scan code 193; every other key is sent with scan code 0.
        int key = code == BLUE ? KeyEvent.KEYCODE_PROG_BLUE : code, scan = code == BLUE ? 193 : 0;
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0, 0, 0, scan));
        a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, key, 0, 0, 0, scan));
    }

    /** Presses the key on a fresh page and checks the activity it starts (page extra, or -1 for none). */
    private static void goes(int layout, int code, Class<?> to, int toLayout) {
        FTIWizard a = page(layout).get();
        press(a, code);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        // -1 stands for a started intent that carries no layout extra.
        assertEquals(toLayout, next.getIntExtra("WIZARDLAYOUT", -1));
        assertTrue(a.isFinishing());
    }

    private static boolean shows(Activity a, int text) {
        ArrayList<View> out = new ArrayList<>();
        // findViewsWithText collects the views whose text contains the string, so an empty list
        // means the text is not on screen.
        a.getWindow().getDecorView().findViewsWithText(out, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return !out.isEmpty();
    }

    private static boolean logged(String msg) {
        // Only an exact message match under the tag counts.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("InnoControlApi")) if (l.msg.equals(msg)) return true;
        return false;
    }

    @Test
    public void mainIntroBlocksKeysAndCenterOpensLocalePage() {
        FTIWizard a = page(0).get();
        assertTrue(shows(a, R.string.wizard_intro));
        // Opening the main intro turns key blocking on and sets cursor mode 0; the end page test
        // checks that both are undone.
        assertTrue(logged("setKeyBlocking 1 [102]"));
        assertTrue(logged("setCursorMode 0"));
        goes(0, CENTER, LocaleSettings.class, -1);
    }

    @Test
    public void localePageSetsDefaultLocaleAndBackReturnsToMainIntro() {
        LocaleSettings a = Robolectric.buildActivity(LocaleSettings.class).setup().get();
        ListView list = a.getListView();
        int nz = -1;
        // If no row matches, nz stays -1 and the click below goes to an invalid position.
        for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i).equals("English (New Zealand)")) nz = i;
        list.performItemClick(null, nz, nz);
        assertEquals(new Locale("en", "NZ"), Locale.getDefault());
        // Both the JVM default and the activity's configuration switch to the picked locale.
        assertEquals(new Locale("en", "NZ"), a.getResources().getConfiguration().locale);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FTIWizard.class.getName(), next.getComponent().getClassName());
        assertEquals(FTIWizard.WIZARD_SCREEN_INTRO, next.getIntExtra("WIZARDLAYOUT", -1));
        assertTrue(a.isFinishing());

        a = Robolectric.buildActivity(LocaleSettings.class).setup().get();
        press(a, BACK);
        next = shadowOf(a).getNextStartedActivity();
        // BACK from the locale page returns to the main intro.
        assertEquals(FTIWizard.WIZARD_MAIN_INTRO, next.getIntExtra("WIZARDLAYOUT", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void screenIntroPage() {
        goes(2, CENTER, ScreenSizeSettings.class, -1);
        // BLUE skips the screen size step and goes to the network intro, layout 3.
        goes(2, BLUE, FTIWizard.class, 3);
        goes(2, BACK, LocaleSettings.class, -1);
    }

    @Test
    public void networkIntroPage() {
        goes(3, CENTER, NetworkSettings.class, -1);
        // BLUE skips network setup and goes to channel settings.
        goes(3, BLUE, ChannelSettings.class, -1);
        goes(3, BACK, FTIWizard.class, 2);
    }

    @Test
    public void channelSettingsFollowsBuyer() {
        // The buyer property decides where ChannelSettings forwards: this value goes to the
        // location page, and another value goes to wizard page 4.
        ShadowSystemProperties.override("ro.buyer.name", "asoft");
        Activity a = Robolectric.buildActivity(ChannelSettings.class).setup().get();
        assertEquals(ChannelLocationSettings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ShadowSystemProperties.override("ro.buyer.name", "other");
        a = Robolectric.buildActivity(ChannelSettings.class).setup().get();
        assertEquals(4, shadowOf(a).getNextStartedActivity().getIntExtra("WIZARDLAYOUT", -1));
    }

    @Test
    public void channelIntroSearchesThenShowsEndPage() {
        ActivityController<FTIWizard> c = page(4);
        FTIWizard a = c.get();
        // CENTER starts the external search activity with both flags set and keeps this page open.
        press(a, CENTER);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("net.pelbetro.hybridntobesearch.HybridnTobeSearchActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("finish", false) && next.getBooleanExtra("force", false));
        assertFalse(a.isFinishing());
        // After returning from the search, the page shows the end text.
        c.pause().resume();
        assertTrue(shows(a, R.string.wizard_end));
        goes(4, BLUE, FTIWizard.class, 5);
        goes(4, BACK, FTIWizard.class, 3);
    }

    @Test
    public void endPageStartsServicesAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        FTIWizard a = page(5).get();
        press(a, CENTER);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FTIWizard.ACTION_UPDATE_ALL, service.getAction());
        assertTrue(logged("setKeyBlocking 0 null"));
        assertTrue(logged("setCursorMode 2"));
        // The first broadcast sent is the success result.
        assertEquals("net.innodigtal.START_SERVICE_RES_SUCCESS", shadowOf(app).getBroadcastIntents().get(0).getAction());
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The end page also moves the given package to the background before finishing.
        assertEquals("net.pelbetro.innosat", shadowOf(am).getBackgroundPackage());
        assertTrue(a.isFinishing());
        goes(5, BACK, ChannelSettings.class, -1);
    }

    @Test
    public void weatherErrorPage() {
        // On the error page, CENTER and BLUE both continue to channel settings, and BACK returns
        // to network settings.
        goes(100, CENTER, ChannelSettings.class, -1);
        goes(100, BLUE, ChannelSettings.class, -1);
        goes(100, BACK, NetworkSettings.class, -1);
    }
}
