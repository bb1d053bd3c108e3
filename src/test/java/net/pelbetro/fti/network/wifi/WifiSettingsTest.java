/*
 * Robolectric tests for WifiSettings: listing access points from the shadow scan results and
 * connecting to one. setUp seeds a secured, stronger "Home" and an open, weaker "Cafe", which the
 * tests use as rows 0 and 1. connect() drives the pick dialog and returns the configuration of the
 * last enabled network. hostConnected() simulates the connection coming up, after which the
 * weather city page should start. Other tests cover a wrong password, a connection timeout, static
 * IP settings and how a rescan updates the list.
 */
package net.pelbetro.fti.network.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import net.pelbetro.fti.R;
import net.pelbetro.fti.weather.WeatherSettingsCity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifiSettingsTest {
	private Application app;
	private WifiManager wifi;
	private WifiSettings activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wifi = app.getSystemService(WifiManager.class);
		// Home is WPA2 at -50 dBm and Cafe is open at -80 dBm; the tests pick them as row 0 and
		// row 1.
		scan(ap("Home", "[WPA2-PSK-CCMP][ESS]", -50), ap("Cafe", "[ESS]", -80));
	}

	private static ScanResult ap(String ssid, String caps, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		// The capabilities string is what marks a network as secured or open.
		r.capabilities = caps;
		r.level = level;
		return r;
	}

	private void scan(ScanResult... results) {
		// This only replaces the shadow's results; the activity sees them after a scan, as the
		// update test triggers with startScan().
		shadowOf(wifi).setScanResults(Arrays.asList(results));
	}

	private void start() {
		activity = Robolectric.buildActivity(WifiSettings.class).setup().get();
		// Runs the work posted during setup, so the list is filled before any row is picked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the row, types the password when there is a field for it, presses Connect. */
	private WifiConfiguration connect(int row, String password) {
		shadowOf(activity.getListView()).performItemClick(row);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Passing null skips typing, for open networks whose dialog has no password field.
		if (password != null) ((EditText) dlg.findViewById(R.id.password_edit)).setText(password);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getLastEnabledNetwork gives a pair whose first value is the network id; the saved
		// configuration is looked up by that id.
		return shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
	}

	/** What the host sends once the network is up. */
	private void hostConnected() {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		// The broadcast carries the same NetworkInfo, and the 5-second wait lets the delayed move
		// to the next page run.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private void assertWeatherCityNext() {
		assertEquals(WeatherSettingsCity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openNetworkConnectsWithoutKey() {
		start();
		WifiConfiguration config = connect(1, null);
		// The SSID is stored in quotes, as WifiConfiguration expects.
		assertEquals("\"Cafe\"", config.SSID);
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertNull(config.wepKeys[0]);
		assertEquals(IpConfiguration.IpAssignment.DHCP, config.getIpAssignment());
		hostConnected();
		// Row 1, the Cafe, reports connected after the host broadcast.
		assertEquals(app.getString(R.string.status_connected),
				((AccessPointState) activity.getListAdapter().getItem(1)).getSummarizedStatus());
		assertWeatherCityNext();
	}

	@Test
	public void securedNetworkConnectsWithKey() {
		start();
		WifiConfiguration config = connect(0, "secretkey");
		assertEquals("\"Home\"", config.SSID);
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		// The key is stored quoted, as a passphrase.
		assertEquals("\"secretkey\"", config.preSharedKey);
		hostConnected();
		assertWeatherCityNext();
	}

	@Test
	public void wrongKeyAsksAgainAndRetriesSameNetwork() {
		start();
		WifiConfiguration config = connect(0, "wrongkey");
		// Two seconds pass before the authentication error arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		// Mode 2: the password only, no info table, no SSID field.
		assertNull(dlg.findViewById(R.id.table));
		assertNull(dlg.findViewById(R.id.ssid_edit));
		((EditText) dlg.findViewById(R.id.password_edit)).setText("secretkey");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The retry reuses the first network id and leaves exactly one configured network, so it
		// updates the entry rather than adding one.
		WifiConfiguration again = shadowOf(wifi).getWifiConfiguration(config.networkId);
		assertEquals(1, wifi.getConfiguredNetworks().size());
		assertEquals("\"secretkey\"", again.preSharedKey);
		hostConnected();
		assertWeatherCityNext();
	}

	@Test
	public void noConnectionInTimeToastsError() {
		start();
		connect(1, null);
		// Fifty seconds without a connection broadcast produce the error toast and no next page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertEquals(app.getString(R.string.error_connecting), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void staticIpSettingsReachConfiguration() {
		ContentResolver cr = app.getContentResolver();
		Settings.System.putInt(cr, "wifi_use_static_ip", 1);
		Settings.System.putString(cr, "wifi_static_ip", "192.0.2.50");
		Settings.System.putString(cr, "wifi_static_netmask", "255.255.255.0");
		Settings.System.putString(cr, "wifi_static_gateway", "192.0.2.1");
		Settings.System.putString(cr, "wifi_static_dns1", "192.0.2.53");
		start();
		WifiConfiguration config = connect(1, null);
		assertEquals(IpConfiguration.IpAssignment.STATIC, config.getIpAssignment());
		android.net.StaticIpConfiguration ip = config.getStaticIpConfiguration();
		assertEquals(new LinkAddress("192.0.2.50/24"), ip.getIpAddress());
		assertEquals("192.0.2.1", ip.getGateway().getHostAddress());
		assertEquals("192.0.2.53", ip.getDnsServers().get(0).getHostAddress());
		// Only dns1 is set, so exactly one DNS server is expected.
		assertEquals(1, ip.getDnsServers().size());
	}

	@Test
	public void scanReplacesKnownAccessPointInPlace() {
		// A saved network that is not among the scan results.
		WifiConfiguration office = new WifiConfiguration();
		office.SSID = "\"Office\"";
		office.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		wifi.addNetwork(office);
		start();
		ListAdapter list = activity.getListAdapter();
		// The list has three rows, with the saved Office first and reported as not in range.
		assertEquals(3, list.getCount());
		AccessPointState remembered = (AccessPointState) list.getItem(0);
		assertEquals("Office", remembered.getHumanReadableSsid());
		assertEquals(app.getString(R.string.summary_not_in_range), remembered.getSummarizedStatus());

		// The Cafe's signal rises, a new network appears, Home (WPA2, now seen as open) is another one.
		scan(ap("Guest", "[ESS]", -70), ap("Cafe", "[ESS]", -40), ap("Home", "[ESS]", -60),
				ap("Home", "[WPA2-PSK-CCMP][ESS]", -90));
		wifi.startScan();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = Arrays.asList("Office", "Home", "Cafe", "Guest", "Home");
		assertEquals(names.size(), list.getCount());
		for (int i = 0; i < names.size(); i++) {
			assertEquals(names.get(i), ((AccessPointState) list.getItem(i)).ssid);
		}
		// The Cafe's row is updated in place with the stronger -40.
		assertEquals(-40, ((AccessPointState) list.getItem(2)).signal);
		// Open Cafe at full signal, secured Home at the weakest (the host's level): icons tell them apart.
		ImageView cafe = list.getView(2, null, activity.getListView()).findViewById(R.id.img_icon);
		// The drawable is unwrapped two levels to reach the one created from a resource.
		assertEquals(R.drawable.ic_wifi_signal_4,
				shadowOf(cafe.getDrawable().getCurrent().getCurrent()).getCreatedFromResId());
		// At 0% signal, the secured Home shows the locked icon at its lowest level.
		ShadowWifiManager.setSignalLevelInPercent(0f);
		ImageView home = list.getView(1, null, activity.getListView()).findViewById(R.id.img_icon);
		assertEquals(R.drawable.ic_wifi_lock_signal_1,
				shadowOf(home.getDrawable().getCurrent().getCurrent()).getCreatedFromResId());
		// The full signal level is restored for the rest of this test.
		ShadowWifiManager.setSignalLevelInPercent(1f);

		// A scan with only the Cafe drops every unsaved row that is no longer seen, leaving Office
		// and Cafe.
		scan(ap("Cafe", "[ESS]", -40));
		wifi.startScan();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getCount());
		assertEquals("Cafe", ((AccessPointState) list.getItem(1)).ssid);
	}
}
