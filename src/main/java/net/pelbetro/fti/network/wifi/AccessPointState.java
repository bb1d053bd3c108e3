package net.pelbetro.fti.network.wifi;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.text.TextUtils;

import net.pelbetro.fti.R;

/**
 * One access point as the Wi-Fi list shows it: a scan result, a configured network or both.
 * Two states are the same access point when SSID and security match.
 */
public final class AccessPointState {

	public static final String OPEN = "Open";
	public static final String WEP = "WEP";
	public static final String WPA = "WPA";
	public static final String WPA2 = "WPA2";

	private final Context mContext;

	public String ssid;
	/** OPEN, WEP, WPA or WPA2; null in the add-network dialog's "Auto" choice until the layer knows it. */
	public String security;
	private String mPassword;

	public int networkId = -1;
	public int ipAddress;
	/** In the latest scan results. */
	public boolean seen;
	/** Signal level in dBm. */
	public int signal;
	/** WifiManager has a configuration for it (a remembered network). */
	public boolean configured;
	/** State of the connection to it, null while it is not being connected. */
	public NetworkInfo.DetailedState status;

	public AccessPointState(Context context) {
		mContext = context;
	}

	public String getHumanReadableSsid() {
		return ssid == null ? "" : ssid;
	}

	public boolean hasSecurity() {
		return security != null && !OPEN.equals(security);
	}

	/** A typed password, or a remembered network whose configuration keeps its key. */
	public boolean hasPassword() {
		return !TextUtils.isEmpty(mPassword) || configured;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getSummarizedStatus() {
		if (status != null) {
			switch (status) {
				case SCANNING: return mContext.getString(R.string.status_scanning);
				case CONNECTING: return mContext.getString(R.string.status_connecting);
				case AUTHENTICATING: return mContext.getString(R.string.status_authenticating);
				case OBTAINING_IPADDR: return mContext.getString(R.string.status_obtaining_ip);
				case CONNECTED: return mContext.getString(R.string.status_connected);
				case DISCONNECTING: return mContext.getString(R.string.status_disconnecting);
				case DISCONNECTED: return mContext.getString(R.string.status_disconnected);
				case FAILED: return mContext.getString(R.string.status_failed);
				default: break;
			}
		}
		if (!seen) return mContext.getString(R.string.summary_not_in_range);
		if (configured) return mContext.getString(R.string.summary_remembered);
		if (WEP.equals(security)) return mContext.getString(R.string.wifi_security_verbose_wep);
		if (WPA.equals(security)) return mContext.getString(R.string.wifi_security_verbose_wpa);
		if (WPA2.equals(security)) return mContext.getString(R.string.wifi_security_verbose_wpa2);
		return mContext.getString(R.string.wifi_security_verbose_open);
	}

	/** Short name of the security for the dialog's info table. */
	public String getSecurityName() {
		if (WEP.equals(security)) return mContext.getString(R.string.wifi_security_wep);
		if (WPA.equals(security)) return mContext.getString(R.string.wifi_security_wpa);
		if (WPA2.equals(security)) return mContext.getString(R.string.wifi_security_wpa2);
		return mContext.getString(R.string.wifi_security_open);
	}

	static String getScanResultSecurity(ScanResult result) {
		String cap = result.capabilities == null ? "" : result.capabilities;
		if (cap.contains("WPA2") || cap.contains("RSN")) return WPA2;
		if (cap.contains("WPA")) return WPA;
		if (cap.contains("WEP")) return WEP;
		return OPEN;
	}

	static String getConfigSecurity(WifiConfiguration config) {
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			return config.allowedProtocols.get(WifiConfiguration.Protocol.RSN) ? WPA2 : WPA;
		}
		return config.wepKeys[0] != null ? WEP : OPEN;
	}

	static String quote(String s) {
		return "\"" + s + "\"";
	}

	static String unquote(String s) {
		if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	/**
	 * Writes the security and the typed password into the configuration. With no typed password a
	 * remembered configuration keeps its key.
	 */
	void updateWifiConfiguration(WifiConfiguration config) {
		config.SSID = quote(ssid);
		config.allowedKeyManagement.clear();
		config.allowedProtocols.clear();
		boolean newKey = !TextUtils.isEmpty(mPassword);
		if (WPA.equals(security) || WPA2.equals(security)) {
			config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
			config.allowedProtocols.set(WPA2.equals(security) ? WifiConfiguration.Protocol.RSN
					: WifiConfiguration.Protocol.WPA);
			config.wepKeys[0] = null;
			if (newKey) {
				// 64 hex digits are the raw key, anything else a passphrase.
				config.preSharedKey = mPassword.length() == 64 && mPassword.matches("[0-9A-Fa-f]+")
						? mPassword : quote(mPassword);
			}
		} else if (WEP.equals(security)) {
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			config.preSharedKey = null;
			if (newKey) {
				// 10, 26 or 58 hex digits are a hex key, anything else ASCII.
				int len = mPassword.length();
				boolean hex = (len == 10 || len == 26 || len == 58) && mPassword.matches("[0-9A-Fa-f]+");
				config.wepKeys[0] = hex ? mPassword : quote(mPassword);
			}
			config.wepTxKeyIndex = 0;
		} else {
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			config.preSharedKey = null;
			config.wepKeys[0] = null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AccessPointState)) return false;
		AccessPointState other = (AccessPointState) o;
		return TextUtils.equals(ssid, other.ssid) && TextUtils.equals(security, other.security);
	}

	@Override
	public int hashCode() {
		return (ssid == null ? 0 : ssid.hashCode()) * 31 + (security == null ? 0 : security.hashCode());
	}
}
