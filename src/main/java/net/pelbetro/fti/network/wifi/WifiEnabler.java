/*
 * Switches Wi-Fi on or off and shows a toast when that fails. setWifiEnabled reports a refused
 * request at once, from WifiManager's return value. The receiver is registered only between resume
 * and pause, and it reports a state that turns unknown; a broadcast without the state extra counts
 * as unknown.
 */
package net.pelbetro.fti.network.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import net.pelbetro.fti.R;

/**
 * Switches Wi-Fi on and off through WifiManager. A switch WifiManager refuses shows
 * error_starting or error_stopping; a state change to unknown while resumed shows wifi_error.
 */
public class WifiEnabler {
	private static final String TAG = "WifiEnabler";
	private final Context mContext;
	private final WifiManager mWifiManager;
	private final IntentFilter mIntentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);

	private final BroadcastReceiver mWifiStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			Log.d(TAG, "Wi-Fi state " + state);
			if (state == WifiManager.WIFI_STATE_UNKNOWN) {
				Toast.makeText(mContext, R.string.wifi_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	public WifiEnabler(Context context, WifiManager wifiManager) {
		mContext = context;
		mWifiManager = wifiManager;
	}

	public void resume() {
		mContext.registerReceiver(mWifiStateReceiver, mIntentFilter);
	}

	public void pause() {
		// Must follow resume, because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		mContext.unregisterReceiver(mWifiStateReceiver);
	}

	public void setWifiEnabled(boolean enable) {
		// False means WifiManager did not accept the request; the outcome of an accepted switch
		// arrives later as a broadcast.
		if (!mWifiManager.setWifiEnabled(enable)) {
			Toast.makeText(mContext, enable ? R.string.error_starting : R.string.error_stopping, Toast.LENGTH_SHORT).show();
		}
	}
}
