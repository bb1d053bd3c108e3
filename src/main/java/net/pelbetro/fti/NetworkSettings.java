/*
 * Shows a list of network setup choices and drives the chosen connection. onCreate fills the list
 * with four entries: Ethernet DHCP, Ethernet manual, Wi-Fi DHCP and Wi-Fi manual. A background
 * thread wakes every second and, on the UI thread, scans sysfs USB devices to drop or restore the
 * two Wi-Fi entries. Ethernet choices go through updateEth, which applies DHCP or static settings
 * and then runs a message chain on DialogHandler: progress dialog, Wi-Fi off, Ethernet on,
 * connection polling, then ChannelSettings or a toast. Wi-Fi choices write the static-IP
 * preference to system settings and hand off to WifiSettings.
 */
package net.pelbetro.fti;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.DhcpInfoInternal;
import android.net.NetworkInfo;
import android.net.NetworkUtils;
import android.net.RouteInfo;
import android.net.ethernet.EthernetManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;

import net.pelbetro.fti.network.ethernet.EthernetEnabler;
import net.pelbetro.fti.network.wifi.WifiEnabler;
import net.pelbetro.fti.network.wifi.WifiSettings;

public class NetworkSettings extends ListActivity {

	/**
	 * checkFile joins these sysfs pieces as ROOT_PATH entry + "/device/manufacturer" and +
	 * "/device/product".
	 */
	private static final String ROOT_PATH = "/sys/class/usb_device/";
	private static final String SUB_PATH = "/device";
	private static final String SUB_PATH_MANUFACTURER = "/manufacturer";
	private static final String SUB_PATH_PRODUCT = "/product";
	private static final String MANUFACTURER = "Ralink";
	private static final String PRODUCT = "WLAN";

	private static final boolean LOGD = false;
	private static final boolean LOGV = false;
	private static final boolean LOGThEnabled = false;
	private static final String TAG = "NetWorkSettings";
	private int mDefault = 0;
	private boolean existWiFi = false;
	private EthernetEnabler mEthEnabler;
	private WifiEnabler mWifiEnabler;
	/**
	 * The cap on one-second polls in MSG_CONNECT_PROCESS, so a connect attempt waits about 14
	 * seconds before giving up.
	 */
	private final static int MAXDELAY = 14;
	private int ConnectType = ConnectivityManager.TYPE_ETHERNET;
	/**
	 * Count of polls already made in the current connect sequence, from 0 up to MAXDELAY.
	 */
	private int MaxDelay = 0;
	private static final int INITDELAY = 1;
	private int InitDelay = 0;
	private ProgressDialog mWaitProgress;
	private Resources res;
	private ConnectivityManager connec;
	private static final int MSG_INIT = 0;
	private static final int MSG_ETHERNET_SET = 1;
	private static final int MSG_CONNECT_PROCESS = 2;
	private static final int MSG_DELAY = 3;
	private static final int MSG_COMPLETE = 4;
	private static final int ETH_MANUAL = 0;
	private Thread m_ThreadDetect = null;
	private Handler m_HandlerGUI = new Handler();
	private static final int Ethernet_Dhcp = 0;
	private static final int Ethernet_Manual = 1;
	private static final int Wifi_Dhcp = 2;
	private static final int Wifi_Manual = 3;
	private static final int WIFI_AP_SEL_END = 1;
	/**
	 * Loop flag for the detection thread. onPause clears it before interrupting, so the
	 * interrupted sleep lets run() leave its loop.
	 */
	private boolean doBackThread = true;
	private boolean preexistWiFi = false;
	/**
	 * Chooses the path when the static dialog is saved: true applies the values to Ethernet, false
	 * stores them as Wi-Fi settings. MSG_DELAY also passes it to setEthEnabled.
	 */
	private boolean isEthEnable = true;
	/**
	 * updateEth reads this to pick default (DHCP) configuration or the static values held in
	 * StaticIP, StaticMASK, StaticDNS and StaticGW.
	 */
	private boolean isDHCP = true;
	private String StaticIP;
	private String StaticMASK;
	private String StaticDNS;
	private String StaticGW;
	
	private AlertDialog.Builder mConfigureDialog;
    /**
     * System setting keys, in the order the Wi-Fi save path writes its values (IP, gateway, mask,
     * DNS). Only the first four are written, so wifi_static_dns2 is left as it was.
     */
    private String[] mSettingNames = { "wifi_static_ip", "wifi_static_gateway", "wifi_static_netmask",
            "wifi_static_dns1", "wifi_static_dns2" };
    private EditText mIpaddr;
    private EditText mGw;
    private EditText mDns;
    private EditText mMask;
    private TextView mIpaddr_tv;
    private TextView mGw_tv;
    private TextView mDns_tv;
    private TextView mMask_tv;
    private ArrayAdapter<String> mArrayAdapter = null;
	private ArrayList<String> mArrayListContents = null;
	/**
	 * onKeyUp reads this so that BACK while the configure dialog is flagged open does not leave
	 * the activity.
	 */
	private boolean isConfigureDialogShown = false;
	
	int getContentView(){
		return R.layout.network_layout;
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(getContentView());
		// The order of these entries matches the position constants Ethernet_Dhcp to Wifi_Manual
		// used in onListItemClick. Removing or re-adding the two Wi-Fi entries as a pair keeps
		// that order.
		mArrayListContents = new ArrayList<String>();
		mArrayListContents.add(getResources().getString(R.string.eth_dhcp));
		mArrayListContents.add(getResources().getString(R.string.eth_manual));
		mArrayListContents.add(getResources().getString(R.string.wifi_dhcp));
		mArrayListContents.add(getResources().getString(R.string.wifi_manual));
		mArrayAdapter = new ArrayAdapter<String>(this, R.layout.list_picker_item, R.id.list_content, mArrayListContents);
		getListView().setAdapter(mArrayAdapter);
		getSelectedItemPosition();

		res = getResources();
		connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mWaitProgress = new ProgressDialog(this);
		mWaitProgress.setIndeterminate(true);
		mWaitProgress.setCancelMessage(DialogHandler.obtainMessage(MSG_COMPLETE));
		mWaitProgress.setCancelable(false);
		// Builds the dialog once here. onListItemClick rebuilds it before each show, so each
		// opening gets newly inflated fields.
		createConfigureDialog();
		mEthEnabler = new EthernetEnabler(this, (EthernetManager) getSystemService("ethernet"));
		mWifiEnabler = new WifiEnabler(this, (WifiManager) getSystemService(WIFI_SERVICE));
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.d(TAG, "======================================================");
		Log.d(TAG, "onResume()");
		Log.d(TAG, "======================================================");
		getListView().requestFocus();
		// onStart and onResume both start the thread only when m_ThreadDetect is null, so at most
		// one detection thread runs.
		doBackThread = true;
		if (m_ThreadDetect == null) {
			m_ThreadDetect = new Thread(null, doBackgroundThreadProcessing, "Background");
			m_ThreadDetect.start();
		}
		mEthEnabler.resume();
		mWifiEnabler.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "======================================================");
		Log.d(TAG, "onPause()");
		Log.d(TAG, "======================================================");
		// The flag is cleared before the interrupt, so the thread exits its loop once the sleep is
		// broken, and join() returns.
		doBackThread = false;
		if (m_ThreadDetect.isAlive()) {
			m_ThreadDetect.interrupt();
			boolean retry = true;
			while (retry) {
				try {
					m_ThreadDetect.join();
					retry = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// allow the detection thread to be started again on resume
		m_ThreadDetect = null;
		mEthEnabler.pause();
		mWifiEnabler.pause();
		// Drops pending steps of the connect chain so none of them runs on a paused activity.
		// MSG_DELAY is not in this list.
		DialogHandler.removeMessages(MSG_INIT);
		DialogHandler.removeMessages(MSG_ETHERNET_SET);
		DialogHandler.removeMessages(MSG_CONNECT_PROCESS);
		DialogHandler.removeMessages(MSG_COMPLETE);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "======================================================");
		Log.d(TAG, "onStart()");
		Log.d(TAG, "======================================================");
		doBackThread = true;
		if (m_ThreadDetect == null) {
			m_ThreadDetect = new Thread(null, doBackgroundThreadProcessing,
					"Background");
			m_ThreadDetect.start();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "======================================================");
		Log.d(TAG, "onStop()");
		Log.d(TAG, "======================================================");
	}
	
	private boolean isIpAddress(String value) {
        int start = 0;
        int end = value.indexOf('.');
        int numBlocks = 0;

        while (start < value.length()) {

            if (end == -1) {
                end = value.length();
            }

            try {
                // A negative block such as "-1" parses and is rejected by the range check, not by
                // the exception.
                int block = Integer.parseInt(value.substring(start, end));
                if ((block > 255) || (block < 0)) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }

            numBlocks++;

            start = end + 1;
            end = value.indexOf('.', start);
        }
        return numBlocks == 4;
    }
    /**
     * Runs the connect sequence as a chain of messages on the UI thread. MSG_INIT shows progress,
     * then after 100 ms MSG_ETHERNET_SET turns Wi-Fi off, MSG_DELAY enables Ethernet,
     * MSG_CONNECT_PROCESS polls once a second, and MSG_COMPLETE ends the sequence.
     */
    private Handler DialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT: {
				mWaitProgress.setMessage(res.getString(R.string.status_connecting));
				mWaitProgress.show();
				// Goes on to MSG_ETHERNET_SET after 100 ms, so the progress dialog is on screen
				// before Wi-Fi is switched off.
				DialogHandler.sendEmptyMessageDelayed(MSG_ETHERNET_SET, 100);
				break;
			}
			// onListItemClick also enters the chain here directly, skipping MSG_INIT, when
			// Ethernet is already connected with DHCP.
			case MSG_ETHERNET_SET: {
				mWifiEnabler.setWifiEnabled(false);
				DialogHandler.sendEmptyMessage(MSG_DELAY);
				break;
			}
			case MSG_DELAY:{
				mEthEnabler.setEthEnabled(isEthEnable);
				DialogHandler.sendEmptyMessageDelayed(MSG_CONNECT_PROCESS, 1000);
				break;
			}
			case MSG_CONNECT_PROCESS: {
				// While not connected and MaxDelay < 14, the case re-posts itself a second later.
				// On the fifteenth failed check it falls through with MaxDelay at 14.
				if (connec.getNetworkInfo(ConnectType).getDetailedState() != NetworkInfo.DetailedState.CONNECTED) {
					if (MaxDelay < MAXDELAY) {
						MaxDelay++;
						mWaitProgress.setMessage(res.getString(R.string.status_connecting));
						DialogHandler.sendEmptyMessageDelayed(MSG_CONNECT_PROCESS, 1000);
						break;
					}
				}
				// The counter is reset here and in updateEth, so every connect sequence gets the
				// full retry budget.
				MaxDelay = 0;
				if (connec.getNetworkInfo(ConnectType).getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
					mWaitProgress.setMessage(res.getString(R.string.status_connected));
				}
				// Waits one more second before MSG_COMPLETE, so the connected or connecting
				// message stays visible.
				DialogHandler.sendEmptyMessageDelayed(MSG_COMPLETE, 1000);
				break;
			}
			case MSG_COMPLETE: {
				mWaitProgress.dismiss();
				// ConnectType is only ever set to TYPE_ETHERNET, so success here means Ethernet
				// came up. Success leaves for ChannelSettings; failure stays on this list with a
				// toast.
				if (connec.getNetworkInfo(ConnectType).getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
					Intent mIntent = new Intent(getApplicationContext(),ChannelSettings.class);
					startActivity(mIntent);
					finish();
				}else
					Toast.makeText(NetworkSettings.this, res.getString(R.string.status_unavailable),Toast.LENGTH_LONG).show();
				break;
			}
			}
		}
	};
	
	/**
	 * Inflates a fresh configuration view and wires it into a reusable AlertDialog.Builder. Each
	 * address field marks its label with " - O" or " - X" when it loses focus, based on
	 * isIpAddress. The mark is only a hint: Save does not check it.
	 */
	public void createConfigureDialog() {
        View view = getLayoutInflater().inflate(R.layout.configuration_layout, null);

        mIpaddr = view.findViewById(R.id.ipaddr_edit);
        mMask = view.findViewById(R.id.netmask_edit);
        mDns = view.findViewById(R.id.eth_dns_edit);
        mGw = view.findViewById(R.id.eth_gw_edit);
        mIpaddr_tv = view.findViewById(R.id.ipaddr_text);
        mDns_tv = view.findViewById(R.id.dns_text);
        mGw_tv = view.findViewById(R.id.gw_text);
        mMask_tv = view.findViewById(R.id.netmask_text);
        
        mIpaddr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(isIpAddress(mIpaddr.getText().toString())){
						mIpaddr_tv.setText(getResources().getString(R.string.eth_ipaddr)+" - O");
					}else{
						mIpaddr_tv.setText(getResources().getString(R.string.eth_ipaddr)+" - X");
					}
				}
			}
		});
        mMask.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(isIpAddress(mMask.getText().toString())){
						mMask_tv.setText(getResources().getString(R.string.eth_mask)+" - O");
					}else{
						mMask_tv.setText(getResources().getString(R.string.eth_mask)+" - X");
					}
				}
			}
		});
        mDns.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(isIpAddress(mDns.getText().toString())){
						mDns_tv.setText(getResources().getString(R.string.eth_dns)+" - O");
					}else{
						mDns_tv.setText(getResources().getString(R.string.eth_dns)+" - X");
					}
				}
			}
		});
        mGw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					if(isIpAddress(mGw.getText().toString())){
						mGw_tv.setText(getResources().getString(R.string.eth_gw)+" - O");
					}else{
						mGw_tv.setText(getResources().getString(R.string.eth_gw)+" - X");
					}
				}
			}
		});
        
        // Save copies the four fields and branches on isEthEnable. Cancel, and dismissal by the
        // system cancel, only clear isConfigureDialogShown.
        mConfigureDialog = new AlertDialog.Builder(this).setView(view).setTitle(R.string.config_title).setPositiveButton(R.string.save,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        StaticIP = mIpaddr.getText().toString();
                        StaticMASK = mMask.getText().toString();
                        StaticDNS = mDns.getText().toString();
                        StaticGW = mGw.getText().toString();
                        // Saving always switches to static mode. The Ethernet path applies the
                        // values here; the Wi-Fi path stores them in the platform's Wi-Fi static IP
                        // settings, applied when WifiSettings connects.
                        isDHCP = false;
                        if(isEthEnable)
                        	updateEth();
                        else {
                        	// The value order here matches the first four names in mSettingNames,
                        	// index by index.
                        	String[] values = { StaticIP, StaticGW, StaticMASK, StaticDNS };
                        	for (int i = 0; i < values.length; i++)
                        		Settings.System.putString(getContentResolver(), mSettingNames[i], values[i]);
                        	Settings.System.putInt(getContentResolver(), "wifi_use_static_ip", 1);
                        	mWifiEnabler.setWifiEnabled(true);
                        	Intent mIntent = new Intent(NetworkSettings.this, WifiSettings.class);
                            startActivity(mIntent);
                            finish();
						}
                        dialog.dismiss();
                        isConfigureDialogShown = false;
                    }
                }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isConfigureDialogShown = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        isConfigureDialogShown = false;
                    }
                });
    }
	/**
	 * Polls once per second until doBackThread is false. An interrupt only cuts the current sleep
	 * short and the loop then checks the flag again.
	 */
	private Runnable doBackgroundThreadProcessing = new Runnable() {
		public void run() {
			while (doBackThread) {
				backgroundThreadProcessing();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					e.getMessage();
				}
			}
		}
	};
	/**
	 * Applies Ethernet settings and then starts the connect chain. DHCP mode toggles Ethernet off,
	 * resets it to default configuration and turns it back on. Static mode saves the entered
	 * values as "manual". Any exception, such as an unparsable address or a netmask that is not
	 * IPv4, shows a toast and returns before the chain starts.
	 */
	private void updateEth() {
		try{
			EthernetManager mEthManager = (EthernetManager)getSystemService("ethernet");
			if(isDHCP){
				mEthManager.setEthernetEnabled(false);
				mEthManager.setEthernetDefaultConf();
				mEthManager.setEthernetEnabled(true);
			}else{
				DhcpInfoInternal mDhcpInfoInternal = new DhcpInfoInternal();
				mDhcpInfoInternal.ipAddress=StaticIP;
				mDhcpInfoInternal.dns1=StaticDNS;
				InetAddress iRoute = NetworkUtils.numericToInetAddress(StaticGW);
				InetAddress iNetmask = NetworkUtils.numericToInetAddress(StaticMASK);
				mDhcpInfoInternal.addRoute(new RouteInfo(iRoute));
				try {
					mDhcpInfoInternal.prefixLength=NetworkUtils.netmaskIntToPrefixLength(NetworkUtils.inetAddressToInt((Inet4Address) iNetmask));
				} catch (IllegalArgumentException e) {
					// an invalid netmask is refused like an unparsable address below
					throw e;
				}
				mEthManager.saveEthernetIpInfo(mDhcpInfoInternal.makeDhcpInfo(), "manual");
			}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(NetworkSettings.this, res.getString(R.string.status_unavailable),Toast.LENGTH_LONG).show();
				return;
			}
		// These are reset only after the settings succeed, so a failed save never starts the
		// progress sequence.
		ConnectType = ConnectivityManager.TYPE_ETHERNET;
		MaxDelay = 0;
		isEthEnable = true;
		
		DialogHandler.sendEmptyMessage(MSG_INIT);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions line up with the list order built in onCreate. With the Wi-Fi entries removed,
		// only positions 0 and 1 can occur.
		switch (position) {
        case Ethernet_Dhcp: {
        	// When Ethernet is already connected with DHCP, the settings are not reapplied. The
        	// chain still runs, so Wi-Fi is turned off and the user moves on.
        	if (connec.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).getDetailedState() == NetworkInfo.DetailedState.CONNECTED&&position == Ethernet_Dhcp && isDHCP) {
				mWaitProgress.setMessage(res
						.getString(R.string.status_connecting));
				mWaitProgress.show();
				DialogHandler.sendEmptyMessage(MSG_ETHERNET_SET);
			} else{
				isDHCP = true;
				updateEth();
			}
			 break;
		}

		// Sets the save path to Ethernet before showing the dialog.
		case Ethernet_Manual: {
			isEthEnable = true;
			createConfigureDialog();
			mConfigureDialog.show();
			isConfigureDialogShown = true;
			break;
		}
		case Wifi_Dhcp: {
			// Setting 0 clears any static Wi-Fi configuration stored earlier by the Wi-Fi manual
			// path, so WifiSettings connects with DHCP.
			Settings.System.putInt(getContentResolver(), "wifi_use_static_ip", 0);
			mEthEnabler.setEthEnabled(false);
			mWifiEnabler.setWifiEnabled(true);
			Intent mIntent = new Intent(NetworkSettings.this, WifiSettings.class);
			startActivity(mIntent);
			finish();
			break;
		}

		case Wifi_Manual: {
			mEthEnabler.setEthEnabled(false);
			isEthEnable = false;
			createConfigureDialog();
			mConfigureDialog.show();
			isConfigureDialogShown = true;
			break;
		}

		}
	}

	/**
	 * Returns true when the device's manufacturer file ends with a line equal to "Ralink" and its
	 * product file ends with a line whose last four characters are "WLAN". A missing file gives
	 * false. A product line shorter than four characters throws StringIndexOutOfBoundsException,
	 * which is caught and gives false.
	 */
	private boolean checkFile(String fileName) {
		boolean isWifi = false;
		File manufacturerFile = new File(fileName + SUB_PATH + SUB_PATH_MANUFACTURER);
		File productFile = new File(fileName + SUB_PATH + SUB_PATH_PRODUCT);
		if (manufacturerFile.isFile() && productFile.isFile()) {
			try {
				String strManu;
				BufferedReader in_manufacturer = new BufferedReader(
						new FileReader(manufacturerFile), 8 * 1024);
				// isWifi is reset on each line, so only the last line of the manufacturer file
				// counts.
				while ((strManu = in_manufacturer.readLine()) != null) {
					isWifi = false;
					if(strManu.equals(MANUFACTURER))
						isWifi = true;
				}
				in_manufacturer.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				return false;
			}

			try (BufferedReader in_product = new BufferedReader(new FileReader(
					productFile), 8 * 1024)) {
				String strPro;
				// isWifi is reset on every line, so the last line of the product file decides the
				// result, and only for the manufacturer found above.
				boolean isManufacturer = isWifi;
				while ((strPro = in_product.readLine()) != null) {
					isWifi = false;
					// The && skips the substring when the manufacturer did not match, so short
					// lines throw only for a matching manufacturer.
					if(isManufacturer && strPro.substring(strPro.length() - 4, strPro.length()).equals(PRODUCT))
						isWifi = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				return false;
			}
		}
		return isWifi;
	}

	/**
	 * Returns true as soon as any entry under ROOT_PATH passes checkFile. It returns false when
	 * the directory is missing, cannot be listed, or has no match.
	 */
	private boolean checkDirectory() {
		File file = new File(ROOT_PATH);
		if (file.isDirectory()) {
			if (file.listFiles() != null) {
				int dirNum = file.listFiles().length;
				File[] subFile = file.listFiles();
				for (int i = 0; i < dirNum; i++) {
					if (checkFile(subFile[i].toString()))
						return true;
				}
			}
		}
		return false;
	}
	private void backgroundThreadProcessing() {
		// The sysfs reads and the list update both run on the UI thread, so mArrayListContents and
		// the adapter are only touched from that thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				existWiFi = checkDirectory();
				if(existWiFi){
					// The Wi-Fi DHCP entry stands for the pair: both entries are added or removed
					// together, keeping them after the two Ethernet entries.
					if(!mArrayListContents.contains(getResources().getString(R.string.wifi_dhcp))){
						mArrayListContents.add(getResources().getString(R.string.wifi_dhcp));
						mArrayListContents.add(getResources().getString(R.string.wifi_manual));
						mArrayAdapter.notifyDataSetChanged();
					}
				}else{
					if(mArrayListContents.contains(getResources().getString(R.string.wifi_dhcp))){
						int idx = mArrayListContents.indexOf(getResources().getString(R.string.wifi_dhcp));
						mArrayListContents.remove(idx);
						idx = mArrayListContents.indexOf(getResources().getString(R.string.wifi_manual));
						mArrayListContents.remove(idx);
						mArrayAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is consumed on key down so that its only action happens in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK while the configure dialog is flagged open only clears the flag. Otherwise it
			// returns to FTIWizard's network intro page. The flag is cleared in both cases.
			if (!isConfigureDialogShown) {
				Intent mIntent = new Intent(NetworkSettings.this,FTIWizard.class);
				mIntent.putExtra("WIZARDLAYOUT", FTIWizard.WIZARD_NETWORK_INTRO);
				startActivity(mIntent);
				finish();
			}
			isConfigureDialogShown = false;
			return true;
		} else if (event.getScanCode() == FTIWizard.KEY_SCANCODE_BLUE) {
			Intent mIntent = new Intent(NetworkSettings.this,ChannelSettings.class);
			startActivity(mIntent);
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}
