/*
 * Switches the Ethernet interface on or off and reports failures with a toast. setEthEnabled
 * remembers the requested state in mEnable, asks EthernetManager, and then checks the state it
 * reports. The receiver is registered only between resume and pause, and it reports a state that
 * turns unknown. Both paths go through showError, which picks the message from mEnable.
 */
package net.pelbetro.fti.network.ethernet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ethernet.EthernetManager;
import android.util.Log;
import android.widget.Toast;

import net.pelbetro.fti.R;

/**
 * Switches the Ethernet interface on and off through the Ethernet service. A switch the service
 * refuses, or a state change to unknown while resumed, shows error_starting or error_stopping
 * for the state last asked for.
 */
public class EthernetEnabler {
	private static final String TAG = "EthernetEnabler";
	private final Context mContext;
	private final EthernetManager mEthManager;
	private final IntentFilter mIntentFilter = new IntentFilter(EthernetManager.ETHERNET_STATE_CHANGED_ACTION);
	/**
	 * True until the first setEthEnabled, so an unknown state seen before any switch shows
	 * error_starting.
	 */
	private boolean mEnable = true;

	private final BroadcastReceiver mEthStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the state extra counts as unknown and also shows the error.
			int state = intent.getIntExtra(EthernetManager.EXTRA_ETHERNET_STATE, EthernetManager.ETHERNET_STATE_UNKNOWN);
			Log.d(TAG, "Ethernet state " + state);
			if (state == EthernetManager.ETHERNET_STATE_UNKNOWN) {
				showError();
			}
		}
	};

	public EthernetEnabler(Context context, EthernetManager ethManager) {
		mContext = context;
		mEthManager = ethManager;
	}

	public void resume() {
		mContext.registerReceiver(mEthStateReceiver, mIntentFilter);
	}

	/**
	 * Must follow resume, because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	public void pause() {
		mContext.unregisterReceiver(mEthStateReceiver);
	}

	public void setEthEnabled(boolean enable) {
		mEnable = enable;
		mEthManager.setEthernetEnabled(enable);
		if (mEthManager.getEthernetState() != (enable ? EthernetManager.ETHERNET_STATE_ENABLED
				: EthernetManager.ETHERNET_STATE_DISABLED)) {
			showError();
		}
	}

	private void showError() {
		Toast.makeText(mContext, mEnable ? R.string.error_starting : R.string.error_stopping, Toast.LENGTH_SHORT).show();
	}
}
