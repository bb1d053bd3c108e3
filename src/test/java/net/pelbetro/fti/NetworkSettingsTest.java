/*
 * Robolectric tests for the NetworkSettings list, whose rows are Ethernet DHCP (0), Ethernet
 * manual (1), Wi-Fi DHCP (2) and Wi-Fi manual (3). setUp registers a stub EthernetManager as the
 * "ethernet" system service, and every test starts with the Ethernet link down. The stub records
 * what the activity saves in the saved and savedMode fields. Picking a row or saving its dialog is
 * followed by advancing the main looper clock, so that the activity's timed connection wait runs.
 * Each test then checks the settings that were written and the next activity that was started.
 */
package net.pelbetro.fti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.ethernet.EthernetManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import net.pelbetro.fti.network.wifi.WifiSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsTest {
	private Application app;
	private ContentResolver cr;
	private WifiManager wifi;
	private EthernetManager eth;
	/**
	 * Address info captured by the stub's saveEthernetIpInfo; it stays null until a manual
	 * Ethernet save happens.
	 */
	private DhcpInfo saved;
	/**
	 * "manual" comes from the activity's save call and "default" from setEthernetDefaultConf; null
	 * means neither was called, which the cancel test relies on.
	 */
	private String savedMode;
	/**
	 * Set only by start(), so tearDown pauses only activities that went through the full
	 * lifecycle; activities from create() are not tracked.
	 */
	private ActivityController<NetworkSettings> started;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		wifi = app.getSystemService(WifiManager.class);
		// Only the two save methods are overridden, so setEthernetEnabled and getEthernetState
		// keep their base behaviour, and the tests assert on that behaviour.
		eth = new EthernetManager(app) {
			@Override
			public void saveEthernetIpInfo(DhcpInfo info, String mode) {
				saved = info;
				savedMode = mode;
			}

			@Override
			public void setEthernetDefaultConf() {
				savedMode = "default";
			}
		};
		((ShadowContextImpl) Shadow.extract(app.getBaseContext())).setSystemService("ethernet", eth);
		// Tests that need a live link call link(true) themselves, either before opening the page
		// or while a dialog is open.
		link(false);
	}

	@After
	public void tearDown() {
		if (started != null)
			started.pause(); // stops the adapter scan thread
	}

	private void link(boolean up) {
		// The last argument sets isConnected, so a link that is down is both DISCONNECTED and not
		// connected.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET,
				ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_ETHERNET, 0, true, up));
	}

	private NetworkSettings start() {
		// setup() runs onStart as well, which starts the adapter scan that removes the Wi-Fi rows;
		// tests for rows 2 and 3 use create() instead.
		started = Robolectric.buildActivity(NetworkSettings.class).setup();
		return started.get();
	}

	/** Created only: the adapter scan (onStart) has not yet removed the Wi-Fi rows. */
	private NetworkSettings create() {
		return Robolectric.buildActivity(NetworkSettings.class).create().get();
	}

	private static void idle(int seconds) {
		// Advances the fake clock and runs every task that falls due; idle(0) runs only the work
		// that is already posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static AlertDialog pick(NetworkSettings a, int row) {
		// The view argument is null, and the position doubles as the id.
		a.getListView().performItemClick(null, row, row);
		// For rows 1 and 3 this is the manual address dialog; the row 0 test ignores the returned
		// value.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void save(AlertDialog d, String ip, String mask, String dns, String gw) {
		((EditText) d.findViewById(R.id.ipaddr_edit)).setText(ip);
		((EditText) d.findViewById(R.id.netmask_edit)).setText(mask);
		((EditText) d.findViewById(R.id.eth_dns_edit)).setText(dns);
		((EditText) d.findViewById(R.id.eth_gw_edit)).setText(gw);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the Save click posts before the caller makes its assertions.
		idle(0);
	}

	private static void assertNext(NetworkSettings a, Class<?> c) {
		// getNextStartedActivity consumes the intent, so it fails with a null dereference if no
		// activity was started.
		assertEquals(c.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ethernetDhcpWithLinkUpGoesToChannelSettings() {
		link(true);
		NetworkSettings a = start();
		// Ethernet is turned off first, so the ENABLED check shows that the pick switched it back
		// on.
		eth.setEthernetEnabled(false);
		pick(a, 0);
		// A waiting dialog is showing right after the pick.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idle(3);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(EthernetManager.ETHERNET_STATE_ENABLED, eth.getEthernetState());
		assertNext(a, ChannelSettings.class);
	}

	@Test
	public void ethernetDhcpWithLinkDownToastsUnavailableAfterTheWait() {
		NetworkSettings a = start();
		pick(a, 0);
		// The wait gives up between 15 and 17 seconds after the pick: there is no toast at 15 s
		// and a toast by 17 s.
		idle(15);
		assertNull(ShadowToast.getLatestToast());
		idle(2);
		assertEquals(a.getString(R.string.status_unavailable), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void ethernetManualSavesTheAddresses() {
		NetworkSettings a = start();
		AlertDialog d = pick(a, 1);
		// The link comes up after the dialog opens but before the save, so the wait that follows
		// sees a connection.
		link(true);
		save(d, "192.0.2.50", "255.255.255.0", "192.0.2.1", "192.0.2.1");
		assertEquals("manual", savedMode);
		// The full string is passed as the failure message, so a mismatch shows every field.
		assertTrue(saved.toString(), saved.toString()
				.startsWith("ipaddr 192.0.2.50 gateway 192.0.2.1 netmask 255.255.255.0 dns1 192.0.2.1 "));
		idle(3);
		assertNext(a, ChannelSettings.class);
	}

	@Test
	public void ethernetDhcpAfterAFailedManualGoesBackToDhcp() {
		NetworkSettings a = start();
		// The save happens with the link down, and the 17-second wait lets that attempt time out
		// before DHCP is picked.
		save(pick(a, 1), "192.0.2.50", "255.255.255.0", "192.0.2.1", "192.0.2.1");
		idle(17);
		pick(a, 0);
		assertEquals("default", savedMode);
	}

	@Test
	public void manualDialogMarksAddressesAndCancelCloses() {
		NetworkSettings a = start();
		AlertDialog d = pick(a, 1);
		EditText ip = d.findViewById(R.id.ipaddr_edit);
		TextView label = d.findViewById(R.id.ipaddr_text);
		// Cases are a valid address, an octet above 255 and only three octets; the label gains " -
		// O" for valid input and " - X" for invalid.
		String[] typed = { "192.0.2.50", "300.1.1.1", "192.0.2" };
		String[] marks = { " - O", " - X", " - X" };
		for (int i = 0; i < typed.length; i++) {
			ip.setText(typed[i]);
			// The focus-loss listener is called directly to simulate the user leaving the field.
			ip.getOnFocusChangeListener().onFocusChange(ip, false);
			assertEquals(typed[i], a.getString(R.string.eth_ipaddr) + marks[i], label.getText().toString());
		}
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(d.isShowing());
		assertNull(savedMode);
	}

	@Test
	public void wifiDhcpClearsStaticIpAndOpensWifiSettings() {
		// The static flag is preset to 1, so reading 0 afterwards proves the DHCP pick cleared it.
		Settings.System.putInt(cr, "wifi_use_static_ip", 1);
		// Wi-Fi is switched off first, so the later isWifiEnabled check shows the pick turned it
		// on.
		wifi.setWifiEnabled(false);
		NetworkSettings a = create();
		pick(a, 2);
		assertEquals(0, Settings.System.getInt(cr, "wifi_use_static_ip", -1));
		assertTrue(wifi.isWifiEnabled());
		assertEquals(EthernetManager.ETHERNET_STATE_DISABLED, eth.getEthernetState());
		assertNext(a, WifiSettings.class);
	}

	@Test
	public void wifiManualStoresStaticIpAndOpensWifiSettings() {
		wifi.setWifiEnabled(false);
		NetworkSettings a = create();
		// The gateway is given a value different from the DNS value, so swapped fields would fail
		// the joined comparison.
		save(pick(a, 3), "192.0.2.50", "255.255.255.0", "192.0.2.1", "192.0.2.254");
		String stored = "";
		for (String name : new String[] { "wifi_static_ip", "wifi_static_netmask", "wifi_static_dns1", "wifi_static_gateway" })
			stored += Settings.System.getString(cr, name) + " ";
		// The expected order is ip, netmask, dns1, gateway and then the static flag, matching the
		// loop above.
		assertEquals("192.0.2.50 255.255.255.0 192.0.2.1 192.0.2.254 1",
				stored + Settings.System.getInt(cr, "wifi_use_static_ip", -1));
		assertTrue(wifi.isWifiEnabled());
		assertEquals(EthernetManager.ETHERNET_STATE_DISABLED, eth.getEthernetState());
		assertNext(a, WifiSettings.class);
	}
}
