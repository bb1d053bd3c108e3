/*
 * Stand-in for the box's Ethernet service (android.net.ethernet.EthernetManager, the "ethernet"
 * system service), which the SDK lacks. It plays the device: it keeps the interface state and
 * the saved IP configuration, broadcasts each state change and logs each call. The start
 * registers one as the "ethernet" system service.
 */
package android.net.ethernet;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.util.Log;

public class EthernetManager {
	public static final String ETHERNET_STATE_CHANGED_ACTION = "android.net.ethernet.ETHERNET_STATE_CHANGED";
	public static final String EXTRA_ETHERNET_STATE = "ethernet_state";
	public static final int ETHERNET_STATE_UNKNOWN = 0;
	public static final int ETHERNET_STATE_DISABLED = 1;
	public static final int ETHERNET_STATE_ENABLED = 2;

	private static final String TAG = "EthernetManager";
	private final Context mContext;
	// The box comes up with Ethernet on and configured by DHCP.
	private int mState = ETHERNET_STATE_ENABLED;
	private String mMode = "dhcp";
	private DhcpInfo mIpInfo;

	public EthernetManager(Context context) {
		mContext = context;
	}

	public void setEthernetEnabled(boolean enable) {
		mState = enable ? ETHERNET_STATE_ENABLED : ETHERNET_STATE_DISABLED;
		Log.i(TAG, "setEthernetEnabled(" + enable + ")");
		mContext.sendBroadcast(new Intent(ETHERNET_STATE_CHANGED_ACTION).putExtra(EXTRA_ETHERNET_STATE, mState));
	}

	public int getEthernetState() {
		return mState;
	}

	/** Back to the default configuration: DHCP, no saved addresses. */
	public void setEthernetDefaultConf() {
		mMode = "dhcp";
		mIpInfo = null;
		Log.i(TAG, "setEthernetDefaultConf(): mode " + mMode);
	}

	public void saveEthernetIpInfo(DhcpInfo info, String mode) {
		mIpInfo = info;
		mMode = mode;
		Log.i(TAG, "saveEthernetIpInfo(" + mIpInfo + ", " + mMode + ")");
	}
}
