/*
 * Robolectric tests for WeatherSettingsCity, the page that lists cities for the country of the
 * default locale and applies the one picked. Before each test, a local WeatherServer stub starts,
 * and the JVM's HTTP proxy properties point at it. After each test, the stub stops and the proxy
 * properties and locale are put back. The page loads and checks cities off the main thread, so
 * await() polls while idling the main looper. pick() checks the applied toast, the location-change
 * broadcast and the move to ChannelSettings.
 */
package net.pelbetro.fti.weather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.pelbetro.fti.ChannelSettings;
import net.pelbetro.fti.FTIWizard;
import net.pelbetro.fti.R;
import net.pelbetro.fti.weather.stub.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/**
 * Pinned to SDK 35.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WeatherSettingsCityTest {
    private final Locale locale = Locale.getDefault();
    /**
     * Read once per test instance; null when the property was unset.
     */
    private final String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
    private WeatherSettingsCity page;

    @Before
    public void startServer() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // start() returns the stub's port, so plain HTTP requests go through the local stub.
        System.setProperty("http.proxyPort", String.valueOf(WeatherServer.start()));
    }

    @After
    public void restore() {
        WeatherServer.stop();
        Locale.setDefault(locale);
        restore("http.proxyHost", host);
        restore("http.proxyPort", port);
    }

    private static void restore(String key, String value) {
        // A null original is cleared rather than set, because System.setProperty rejects a null
        // value.
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times at 10 ms each, about 10 seconds, running main-thread work
        // between checks, and fails the test if the condition is still false.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private WeatherSettingsCity open(String language, String country) throws Exception {
        // The locale is set before the page is built, since the page reads its country from it.
        Locale.setDefault(new Locale(language, country));
        page = Robolectric.buildActivity(WeatherSettingsCity.class).setup().get();
        // The adapter appears only after the list has loaded in the background.
        await(() -> list().getAdapter() != null);
        return page;
    }

    private ListView list() {
        return page.findViewById(R.id.ListView02);
    }

    private String row(int position) {
        // Each row view is a TextView.
        return ((TextView) list().getAdapter().getView(position, null, list())).getText().toString();
    }

    private void type(String text) {
        EditText edit = page.findViewById(R.id.city_edit_text);
        edit.setText(text);
        // Only a key-up is dispatched; it is what makes the page filter the list by the typed
        // text.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_N));
    }

    private String awaitToast() throws InterruptedException {
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent pick(int position, String city, String code) throws Exception {
        list().performItemClick(null, position, 0);
        assertEquals(page.getString(R.string.toast_city_applied) + " : " + city, awaitToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is expected to be the location change.
        Intent change = sent.get(sent.size() - 1);
        assertEquals(WeatherSettingsCity.INTENT_LOCATION_CHANGE, change.getAction());
        assertEquals(city, change.getStringExtra("City"));
        assertEquals(code, change.getStringExtra("CountryCode"));
        assertEquals(ChannelSettings.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        return change;
    }

    private void assertErrorPage() {
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FTIWizard.class.getName(), next.getComponent().getClassName());
        // 0 is the default so that a missing extra cannot pass for page 100, the error page.
        assertEquals(100, next.getIntExtra("WIZARDLAYOUT", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void usPickIsCheckedAndApplied() throws Exception {
        open("en", "US");
        assertEquals("  " + page.getString(R.string.selected_country) + " United States",
                ((TextView) page.findViewById(R.id.selected_country)).getText().toString());
        // Typing "san" leaves 5 rows, and row 3 is San Jose; the broadcast also names the country
        // in English.
        type("san");
        assertEquals(5, list().getCount());
        assertEquals("United States", pick(3, "San Jose", "us").getStringExtra("Country"));
    }

    @Test
    public void typedUnknownCityIsRefused() throws Exception {
        open("en", "US");
        // Searching for a city the stub does not know gives the "unable" toast, and the page stays
        // open.
        type("Atlantis");
        page.findViewById(R.id.search_button).performClick();
        assertEquals(page.getString(R.string.toast_service_unable), awaitToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    @Test
    public void unreachableServiceIsReported() throws Exception {
        open("en", "US");
        // The stub is stopped after the list has loaded, so picking a row fails with the network
        // toast instead.
        WeatherServer.stop();
        list().performItemClick(null, 0, 0);
        assertEquals(page.getString(R.string.toast_network_unable), awaitToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void nzListIsLoadedAndPicked() throws Exception {
        open("en", "NZ");
        // A progress dialog is used while the list loads and is no longer showing once it has
        // loaded.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Auckland", row(0));
        assertEquals("Wellington", row(1));
        pick(1, "Wellington", "nz");
    }

    @Test
    public void listFailureOpensErrorPage() throws Exception {
        // A ja_JP locale gets a failed list and the error page; so does NZ once the stub is
        // stopped.
        open("ja", "JP");
        assertErrorPage();
        WeatherServer.stop();
        open("en", "NZ");
        assertErrorPage();
    }

    @Test
    public void typingFiltersTheList() throws Exception {
        open("en", "US");
        // Filtering ignores case: "SAN" gives the same 5 rows as "san".
        type("SAN");
        assertEquals(5, list().getCount());
        assertEquals("Santa Ana", row(4));
        // "sanx" leaves the previous 5 rows in place rather than emptying the list.
        type("sanx");
        assertEquals(5, list().getCount());
        assertEquals("San Jose", row(3));
        type("");
        // With the text cleared, findCity() restores the full list of 59 rows.
        page.findCity();
        assertEquals(59, list().getCount());
    }

    @Test
    public void countriesAreRemapped() throws Exception {
        // Each case gives language, country, the expected first row and the expected end of the
        // selected-country label.
        String[][] cases = {{"en", "GB", "London", "United Kingdom"}, {"de", "LI", "Zurich", "Liechtenstein"},
                {"en", "QA", "Riyadh", "Saudi Arabia"}};
        for (String[] c : cases) {
            open(c[0], c[1]);
            assertEquals(c[2], row(0));
            assertTrue(((TextView) page.findViewById(R.id.selected_country)).getText().toString().endsWith(c[3]));
        }
    }

    @Test
    public void buyerCodeRenamesViennaButSendsEnglish() throws Exception {
        // With this buyer code, the row reads "WIEN", but the broadcast still sends "Vienna".
        ShadowSystemProperties.override("stub.buyer.code", "20002");
        open("de", "AT");
        assertEquals("WIEN", row(0));
        pick(0, "Vienna", "at");
    }

    /**
     * The scan code is a parameter so that BLUE can be sent with its nonzero value.
     */
    private void press(int code, int scanCode) {
        page.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, 0, scanCode));
        page.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, 0, 0, scanCode));
    }

    @Test
    public void keysLeaveThePage() throws Exception {
        open("en", "US");
        press(KeyEvent.KEYCODE_BACK, 0);
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(FTIWizard.class.getName(), back.getComponent().getClassName());
        // BACK returns to wizard page 3.
        assertEquals(3, back.getIntExtra("WIZARDLAYOUT", 0));
        open("en", "US");
        press(KeyEvent.KEYCODE_PROG_BLUE, 193);
        assertEquals(ChannelSettings.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationCheckReadsTheWeatherReply() {
        LocationCheck check = new LocationCheck();
        // The city name is passed URL-encoded; a known city returns its display name, and an
        // unknown one returns "LOCATION_INVALID".
        check.setLocation("san%20jose", "us");
        assertEquals("San Jose", check.startCheck("san%20jose"));
        check.setLocation("Atlantis", "us");
        assertEquals("LOCATION_INVALID", check.startCheck("Atlantis"));
        WeatherServer.stop();
        // With the stub stopped, the check returns "NETWORK_UNABLE" instead of failing.
        assertEquals("NETWORK_UNABLE", check.startCheck("Atlantis"));
    }
}
