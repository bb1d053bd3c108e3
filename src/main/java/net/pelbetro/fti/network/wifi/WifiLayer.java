/*
 * Keeps the Wi-Fi page's list of access points and drives connections through WifiManager.
 * onCreate must run before the other methods, since it fetches WifiManager. onResume and onPause
 * bracket the time the receiver is registered, and the receiver routes broadcasts to handlers that
 * update mApList or mCurrentAp and report through Callback. connectToNetwork makes its state the
 * current access point, and later connection broadcasts update that state's status.
 */
package net.pelbetro.fti.network.wifi;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.InetAddresses;
import android.net.IpConfiguration;
import android.net.LinkAddress;
import android.net.NetworkInfo;
import android.net.StaticIpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import net.pelbetro.fti.R;

/**
 * Between WifiManager and the Wi-Fi page: scans, keeps the access point list (scan results merged
 * with configured networks), connects and reports the connection's progress.
 */
public class WifiLayer {

	private static final String TAG = "WifiLayer";

	public interface Callback {
		/** A connect was handed to WifiManager; the page waits for the connection. */
		void onKilling();
		void onError(int messageResId);
		void onScanningStatusChanged(boolean started);
		void onAccessPointSetChanged(AccessPointState ap, boolean added);
		void onAccessPointsStateChanged(boolean enabled);
		/** The supplicant refused the key of the access point being connected. */
		void onRetryPassword(AccessPointState ap);
	}

	private final Context mContext;
	private final Callback mCallback;
	/**
	 * Null until onCreate, and every method except the constructor uses it.
	 */
	private WifiManager mWifiManager;

	/**
	 * The list last reported to the callback: handleScanResultsAvailable replaces its contents and
	 * handleWifiStateChanged empties it.
	 */
	private final List<AccessPointState> mApList = new ArrayList<AccessPointState>();
	/** The access point last handed to connectToNetwork. */
	private AccessPointState mCurrentAp;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				handleWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN));
			} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				handleScanResultsAvailable();
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info != null) handleConnectionState(info.getDetailedState());
			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				// An authentication error is checked first; any other supplicant change is mapped
				// to the matching detailed connection state.
				if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
					handleAuthenticationError();
				} else {
					SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
					if (state != null) handleConnectionState(WifiInfo.getDetailedStateOf(state));
				}
			}
		}
	};

	/** Only keeps its arguments: the activity may not have its context yet. */
	public WifiLayer(Context context, Callback callback) {
		mContext = context;
		mCallback = callback;
	}

	public void onCreate() {
		mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void onCreatedCallback() {
		mCallback.onAccessPointsStateChanged(mWifiManager.isWifiEnabled());
	}

	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mContext.registerReceiver(mReceiver, filter);
		// The results arrive later as SCAN_RESULTS_AVAILABLE_ACTION, which
		// handleScanResultsAvailable handles.
		attemptScan();
	}

	public void onPause() {
		mContext.unregisterReceiver(mReceiver);
	}

	private void attemptScan() {
		// With Wi-Fi off nothing is reported; handleWifiStateChanged starts a scan once Wi-Fi is
		// enabled.
		if (!mWifiManager.isWifiEnabled()) return;
		if (mWifiManager.startScan()) {
			mCallback.onScanningStatusChanged(true);
		} else {
			mCallback.onError(R.string.error_scanning);
		}
	}

	private void handleWifiStateChanged(int state) {
		if (state == WifiManager.WIFI_STATE_ENABLED) {
			mCallback.onAccessPointsStateChanged(true);
			attemptScan();
		} else if (state == WifiManager.WIFI_STATE_DISABLED) {
			mCallback.onAccessPointsStateChanged(false);
			// Each entry is reported removed before the list is emptied; enabling, disabling and
			// unknown states change nothing.
			for (AccessPointState ap : mApList) mCallback.onAccessPointSetChanged(ap, false);
			mApList.clear();
		}
	}

	/** Builds the list from scan results and configured networks; a known access point keeps its state object. */
	private void handleScanResultsAvailable() {
		List<AccessPointState> list = new ArrayList<AccessPointState>();
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration config : configs) {
				// Configured SSIDs are stored in quotes, so they are unquoted to match scan
				// results: "\"Home\"" becomes Home.
				AccessPointState ap = obtain(list, AccessPointState.unquote(config.SSID),
						AccessPointState.getConfigSecurity(config));
				ap.configured = true;
				ap.networkId = config.networkId;
				// Stays false unless a scan result with the same SSID and security follows below.
				ap.seen = false;
			}
		}
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				if (TextUtils.isEmpty(result.SSID)) continue;
				AccessPointState ap = obtain(list, result.SSID, AccessPointState.getScanResultSecurity(result));
				// The same network from several base stations shows its strongest signal.
				if (!ap.seen || result.level > ap.signal) ap.signal = result.level;
				ap.seen = true;
			}
		}
		// Only states whose SSID and security pair is gone are reported removed. Every state of
		// the new list is reported added, including ones already shown, so the page must accept
		// repeated adds.
		for (AccessPointState ap : mApList) {
			if (!list.contains(ap)) mCallback.onAccessPointSetChanged(ap, false);
		}
		mApList.clear();
		mApList.addAll(list);
		for (AccessPointState ap : list) mCallback.onAccessPointSetChanged(ap, true);
		mCallback.onScanningStatusChanged(false);
	}

	/** The state for ssid and security in list, taken over from the last list or new. */
	private AccessPointState obtain(List<AccessPointState> list, String ssid, String security) {
		// A temporary state serves as the lookup key, since equals compares only SSID and
		// security.
		AccessPointState ap = new AccessPointState(mContext);
		ap.ssid = ssid;
		ap.security = security;
		int i = list.indexOf(ap);
		// Already in the new list, for example configured and now also scanned, so both sources
		// merge into one state.
		if (i >= 0) return list.get(i);
		i = mApList.indexOf(ap);
		if (i >= 0) {
			ap = mApList.get(i);
			// A reused state keeps its status, network id, IP address and password, but configured
			// and seen are cleared so that only this scan decides them.
			ap.configured = false;
			ap.seen = false;
		}
		list.add(ap);
		return ap;
	}

	private void handleConnectionState(NetworkInfo.DetailedState state) {
		// Broadcasts that arrive before the first successful connectToNetwork are ignored.
		if (mCurrentAp == null || state == null) return;
		mCurrentAp.status = state;
		if (state == NetworkInfo.DetailedState.CONNECTED) {
			mCurrentAp.ipAddress = mWifiManager.getConnectionInfo().getIpAddress();
		}
		mCallback.onAccessPointSetChanged(mCurrentAp, true);
	}

	private void handleAuthenticationError() {
		if (mCurrentAp == null) return;
		Log.d(TAG, "authentication failed: " + mCurrentAp.ssid);
		mCurrentAp.status = NetworkInfo.DetailedState.FAILED;
		// The refused key is dropped, so a retry with an empty field leaves the configuration's
		// stored key in place.
		mCurrentAp.setPassword(null);
		mCallback.onAccessPointSetChanged(mCurrentAp, true);
		mCallback.onRetryPassword(mCurrentAp);
	}

	/**
	 * Creates or updates the network's configuration with the state's security and password and the
	 * static IP settings when they are in use, enables it and hands over to the page's wait.
	 */
	public void connectToNetwork(AccessPointState state) {
		// "Auto" resolves to the security of the last seen list entry with the same SSID. For
		// "Cafe" seen as WPA2 it becomes WPA2; with no seen entry it stays OPEN.
		if (state.security == null) {
			// "Auto" in the add-network dialog: the security the scan saw, else an open network.
			state.security = AccessPointState.OPEN;
			for (AccessPointState ap : mApList) {
				if (TextUtils.equals(ap.ssid, state.ssid) && ap.seen) state.security = ap.security;
			}
		}
		WifiConfiguration config = null;
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration c : configs) {
				// Configured SSIDs are quoted, so the state's SSID is quoted before comparing; the
				// last match wins.
				if (TextUtils.equals(c.SSID, AccessPointState.quote(state.ssid))) config = c;
			}
		}
		if (config == null) config = new WifiConfiguration();
		state.updateWifiConfiguration(config);
		applyIpSettings(config);

		int id = config.networkId == WifiConfiguration.INVALID_NETWORK_ID
				? mWifiManager.addNetwork(config) : mWifiManager.updateNetwork(config);
		if (id == WifiConfiguration.INVALID_NETWORK_ID) {
			mCallback.onError(R.string.error_saving);
			return;
		}
		state.networkId = id;
		state.configured = true;
		if (!mWifiManager.enableNetwork(id, true)) {
			mCallback.onError(R.string.error_connecting);
			return;
		}
		mWifiManager.saveConfiguration();
		// Set only after the network is saved and enabled; from here on, connection broadcasts
		// update this state.
		mCurrentAp = state;
		state.status = NetworkInfo.DetailedState.CONNECTING;
		mCallback.onAccessPointSetChanged(state, true);
		mCallback.onKilling();
	}

	/** Static IP from the settings the network page stores when wifi_use_static_ip is 1, else DHCP. */
	private void applyIpSettings(WifiConfiguration config) {
		ContentResolver cr = mContext.getContentResolver();
		// Any value other than 1, including a missing setting, selects DHCP.
		if (Settings.System.getInt(cr, Settings.System.WIFI_USE_STATIC_IP, 0) != 1) {
			config.setIpConfiguration(new IpConfiguration());
			config.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
			return;
		}
		try {
			int prefix = 0;
			for (byte b : address(cr, Settings.System.WIFI_STATIC_NETMASK).getAddress()) prefix += Integer.bitCount(b & 0xff);
			List<InetAddress> dns = new ArrayList<InetAddress>();
			dns.add(address(cr, Settings.System.WIFI_STATIC_DNS1));
			// DNS2 is optional, while a missing or malformed address in the other settings throws
			// and ends in DHCP.
			if (!TextUtils.isEmpty(Settings.System.getString(cr, Settings.System.WIFI_STATIC_DNS2))) {
				dns.add(address(cr, Settings.System.WIFI_STATIC_DNS2));
			}
			StaticIpConfiguration staticIp = new StaticIpConfiguration.Builder()
					.setIpAddress(new LinkAddress(address(cr, Settings.System.WIFI_STATIC_IP), prefix))
					.setGateway(address(cr, Settings.System.WIFI_STATIC_GATEWAY))
					.setDnsServers(dns)
					.build();
			config.setIpAssignment(IpConfiguration.IpAssignment.STATIC);
			config.setStaticIpConfiguration(staticIp);
		} catch (Exception e) {
			// A missing or malformed value: the network falls back to DHCP.
			Log.w(TAG, "static IP settings unusable", e);
			config.setIpAssignment(IpConfiguration.IpAssignment.DHCP);
		}
	}

	private static InetAddress address(ContentResolver cr, String key) {
		// parseNumericAddress accepts only literal addresses and throws IllegalArgumentException
		// for anything else, so no name lookup happens.
		return InetAddresses.parseNumericAddress(Settings.System.getString(cr, key));
	}
}
