/*
 * Lists Wi-Fi access points that a WifiLayer reports through its Callback methods, and drives the
 * wait for a connection to come up. The layer adds, replaces and removes AccessPointState entries
 * in m_APs, and APListAdapter draws each one with its SSID, status and a signal icon. Tapping a
 * row opens an AccessPointDialog in info mode. When the layer calls onKilling, DialogHandler shows
 * a progress dialog and polls the Wi-Fi state once a second. It then either moves on to
 * WeatherSettingsCity or shows an error toast. onRetryPassword cancels that sequence and reopens
 * the dialog. The back key returns to NetworkSettings and the blue key opens ChannelSettings.
 */
package net.pelbetro.fti.network.wifi;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.pelbetro.fti.ChannelSettings;
import net.pelbetro.fti.FTIWizard;
import net.pelbetro.fti.NetworkSettings;
import net.pelbetro.fti.R;
import net.pelbetro.fti.weather.WeatherSettingsCity;

public class WifiSettings extends ListActivity implements WifiLayer.Callback {

	private final static boolean LOGD = false;
	private final static boolean LOGV = true;
	private final static String TAG = "WifiSettings";
	
	/**
	 * Drawable state sets passed to setImageState in getView: the encrypted one for networks with
	 * security, the empty one for all others.
	 */
	private static final int STATE_ENCRYPTED[] = new int[] { R.attr.state_encrypted };
	private static final int STATE_EMPTY[] = new int[] {};
	
	ImageView signal;
	
	private ProgressBar mProgressBar;
	private TextView mTextView;

	private WifiLayer mWifiLayer = new WifiLayer(this, this);
	/**
	 * Backing list shared with APListAdapter, which holds the same reference as its items. Any
	 * change to it must be followed by notifyDataSetChanged for the rows to redraw.
	 */
	private ArrayList<AccessPointState> m_APs = null;
	APListAdapter mAPListAdapter;
	/**
	 * The one dialog this activity owns at a time; showDialog dismisses it before replacing it,
	 * and onRetryPassword tests whether it is still showing.
	 */
	private Dialog mDialog;
	
	/**
	 * Message codes for DialogHandler, run in order: MSG_INIT once, then MSG_CONNECT_PROCESS
	 * repeatedly, then MSG_COMPLETE once.
	 */
	private final static int MSG_INIT = 0;
	private final static int MSG_CONNECT_PROCESS = 1;
	private final static int MSG_COMPLETE = 2;
	
	private final static int INITDELAY = 5;
	/**
	 * Upper bound on the number of MSG_CONNECT_PROCESS polls in one attempt, compared against
	 * MaxDelay.
	 */
	private final static int MAXDELAY = 40;
	
	/**
	 * Polls done in the current attempt. It is reset to 0 when polling ends and in
	 * onRetryPassword, so each attempt gets the full MAXDELAY polls.
	 */
	private int MaxDelay = 0;
	private int InitDelay = 0;
	
	private ConnectivityManager connec;
	private ProgressDialog mWaitProgress;
		
	/**
	 * Created in a field initializer on the main thread, so every message below runs on the UI
	 * thread and can touch mWaitProgress and start activities.
	 */
	private Handler DialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_INIT:
					// Shows the progress dialog and starts polling half a second later.
					mWaitProgress.setMessage(getResources().getString(R.string.status_connecting));
					mWaitProgress.show();				
					DialogHandler.sendEmptyMessageDelayed(MSG_CONNECT_PROCESS, 500);
					break;
				case MSG_CONNECT_PROCESS:
					// Polling stops once Wi-Fi reports CONNECTED or after MAXDELAY polls. At one
					// poll per second plus the 500 ms start, that is roughly 40 seconds before giving
					// up.
					if(connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getDetailedState()== NetworkInfo.DetailedState.CONNECTED || MaxDelay>=MAXDELAY){
						Log.d(TAG,"CONNECTED: " + MaxDelay);
						MaxDelay = 0;
						// Checked again because the loop can also end by timeout. In that case the
						// message stays on "connecting" for the final 3 seconds.
						if(connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getDetailedState()== NetworkInfo.DetailedState.CONNECTED){
							mWaitProgress.setMessage(getResources().getString(R.string.status_connected));
						}
						// The 3 second delay leaves the final status readable before MSG_COMPLETE
						// closes the dialog.
						DialogHandler.sendEmptyMessageDelayed(MSG_COMPLETE, 3000);
					}else{
						Log.d(TAG,"CONNECTING: " + MaxDelay);		
						MaxDelay++;
						mWaitProgress.setMessage(getResources().getString(R.string.status_connecting));
						DialogHandler.sendEmptyMessageDelayed(MSG_CONNECT_PROCESS, 1000);						
					}
					break;
				case MSG_COMPLETE:
					// Guarded because the dialog may already be gone, for example after
					// onRetryPassword dismissed it.
					if(mWaitProgress.isShowing()) mWaitProgress.dismiss();		
					if(connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getDetailedState()== NetworkInfo.DetailedState.CONNECTED){		
						Log.d(TAG,"==============================================");
						Log.d(TAG," ");
						Log.d(TAG, "DiaglogHandler - MSG_COMPLETE:  " );
						Log.d(TAG, "DiaglogHandler - MSG_COMPLETE: " + connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getDetailedState() + " State: " + connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState());
						Log.d(TAG," ");
						Log.d(TAG,"==============================================");
						// On success the wizard moves on to the weather city screen, and finish
						// removes this list from the back stack.
						Intent mIntent = new Intent(WifiSettings.this, WeatherSettingsCity.class);
						startActivity(mIntent);
						finish();								
					}else{
						// On failure the activity stays open so another network can be picked.
						Toast.makeText(WifiSettings.this, getResources().getString(R.string.error_connecting), Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
	};	
	
	/**
	 * Layout resource passed to setContentView in onCreate.
	 */
	int getContentView() {
		return R.layout.wifi_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getContentView());

		mProgressBar = findViewById(R.id.scanning_progress);
		mTextView = findViewById(R.id.scanning_text);
		
		m_APs = new ArrayList<AccessPointState>();
		mAPListAdapter = new APListAdapter(this, R.layout.list_picker_item_image, m_APs);
		setListAdapter(mAPListAdapter);
		
		if (LOGV) Log.v(TAG, "== OnCreate() ==");
		mWifiLayer = new WifiLayer(this, this);
		mWifiLayer.onCreate();
		mWifiLayer.onCreatedCallback();
		
		connec =  (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		mWaitProgress = new ProgressDialog(this);
		mWaitProgress.setIndeterminate(true); 
		// With setCancelable(false) the back key cannot cancel the dialog, so this MSG_COMPLETE is
		// only sent if cancel() is called directly.
		mWaitProgress.setCancelMessage(DialogHandler.obtainMessage(MSG_COMPLETE));
		mWaitProgress.setCancelable(false);
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		AccessPointState state;
		
		// The row position is an index into m_APs, because the adapter draws that same list.
		state = m_APs.get(position);
		showAccessPointDialog(state, AccessPointDialog.MODE_INFO);
		
		if(state !=null) {
			if (LOGV) Log.v(TAG, "== AccessPointState Infomation == ");
			if (LOGV) Log.v(TAG, "Name           : " + state.getHumanReadableSsid());
			if (LOGV) Log.v(TAG, "networkID      : " + state.networkId);
			if (LOGV) Log.v(TAG, "ipAddress      : " + state.ipAddress);
			if (LOGV) Log.v(TAG, "Description    : " + state.getSummarizedStatus());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// Forwards the activity's resume and pause to the layer so its work follows the activity's
		// lifecycle.
		mWifiLayer.onResume();
		if (LOGV) Log.v(TAG, "== onResume == ");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWifiLayer.onPause();
		if (LOGV) Log.v(TAG, "== onPause == ");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	private void connectToNetwork(AccessPointState state) {
		// Query for the password of network when  required
		if (state.hasSecurity() && !state.hasPassword()) {
			showAccessPointDialog(state, AccessPointDialog.MODE_INFO);
		} else {
			// Open networks, and secured ones that already have a password, go straight to the
			// layer.
			mWifiLayer.connectToNetwork(state);
		}
	}
	
	public WifiLayer getWifiLayer(){
		return mWifiLayer;
	}
	
	private void showAddOtherNetworkDialog() {
		// Starts from a new empty AccessPointState in configure mode, with automatic security
		// detection turned off.
		AccessPointDialog dlg = new AccessPointDialog(this, mWifiLayer);
		dlg.setState(new AccessPointState(this));
		dlg.setMode(AccessPointDialog.MODE_CONFIGURE);
		dlg.setTitle(R.string.wifi_add_other_network);
		dlg.setAutoSecurityAllowed(false);
		showDialog(dlg);
	}	
	
	public void showAccessPointDialog(AccessPointState state, int mode) {
		AccessPointDialog dlg = new AccessPointDialog(this, mWifiLayer);
		dlg.setMode(mode);
		dlg.setState(state);
		showDialog(dlg);
	}
	
	/**
	 * Keeps at most one dialog on screen. Passing null only dismisses the current one and clears
	 * mDialog.
	 */
	private void showDialog(Dialog dialog) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = dialog;
		if (dialog != null) {
			dialog.show();
			if (LOGV) Log.v(TAG, "== showDialog() == ");			
		}
		
	}

	@Override
	public void onKilling() {
		if (LOGV) Log.v(TAG, "== Finish() ==");
		
		// Starts the connect-and-wait sequence 100 ms later through DialogHandler rather than
		// inside this callback.
		DialogHandler.sendEmptyMessageDelayed(MSG_INIT,100);
	}
	
	@Override
	public void onError(int messageResId) {
		
	}

	@Override
	public void onScanningStatusChanged(boolean started) {
		if (LOGV) Log.v(TAG, "== onScanningStatusChanged ==:" + started);
		
		// The scanning bar and text are shown while a scan runs and hidden when it ends.
		if(started) {
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);
					
		} else { 
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);			
		}
	}

	@Override
	public void onAccessPointSetChanged(AccessPointState ap, boolean added) {
	
		if (LOGV) Log.v(TAG, "== onAccessPointSetChanged ==");
		
		// Any change to the set shows the scanning indicator again. Only
		// onScanningStatusChanged(false) or onAccessPointsStateChanged(false) hides it.
		mProgressBar.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.VISIBLE);
		
		int nIndex ;
		
		if ( added ) {
			// contains and indexOf match through AccessPointState.equals. A known network is
			// replaced at its old index, so an entry at index 2 stays at index 2; a new one is
			// appended at the end.
			if ( m_APs.contains(ap) ) {
				nIndex = m_APs.indexOf(ap);
				m_APs.remove(nIndex);				
				m_APs.add(nIndex, ap); //replace item
				mAPListAdapter.notifyDataSetChanged();
				
			} else { 
				if (LOGV) Log.v(TAG, "ap is not included in m_APs List" );
				m_APs.add(ap);
				mAPListAdapter.notifyDataSetChanged();				
			}
						
		} else	{
			// Removing an entry that is not in the list leaves m_APs unchanged.
			m_APs.remove(ap);
			mAPListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAccessPointsStateChanged(boolean enabled) {
		if (LOGV) Log.v(TAG, "== onAccessPointsStateChanged ==: " + enabled);

		if(enabled) {
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);					
		} else { 
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);			
		}
	}

	@Override
	public void onRetryPassword(AccessPointState ap) {
		// Acts only when no dialog is showing; otherwise the request is ignored.
		if (mDialog == null || !mDialog.isShowing()) {
			
			if (LOGV) Log.v(TAG, "===================== ");
			if (LOGV) Log.v(TAG, "== onRetryPassword == ");
			if (LOGV) Log.v(TAG, "== Remove Messages == ");
			if (LOGV) Log.v(TAG, "===================== ");
			
			mWaitProgress.dismiss();
			// Dropping the queued messages stops a pending poll or MSG_COMPLETE from later closing
			// the flow or showing the error toast over the retry dialog.
			DialogHandler.removeMessages(MSG_INIT);
			DialogHandler.removeMessages(MSG_CONNECT_PROCESS);
			DialogHandler.removeMessages(MSG_COMPLETE);
			MaxDelay = 0;	
			showAccessPointDialog(ap, AccessPointDialog.MODE_RETRY_PASSWORD);
		}
	}
	
	//deal with KEY UP
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Back returns to the network settings screen and consumes the event.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "onKeyUp === KEYCODE_BACK ===: " );
			Intent mIntent = new Intent(WifiSettings.this, NetworkSettings.class);
			startActivity(mIntent);
			finish();
			return true;
					    	
	    } else {

	    	Log.d(TAG, "onKeyUp === KEYCODE_? ===");

			// The blue key leaves for the channel settings screen.
			if(event.getScanCode() == FTIWizard.KEY_SCANCODE_BLUE){
				Intent mIntent = new Intent(WifiSettings.this, ChannelSettings.class);
				startActivity(mIntent);	
				finish();
			}
	    }
		// Every key except back, the blue key included, also goes on to the default handling.
		return super.onKeyUp(keyCode, event);
	    
	}
	
	//deal with KEY DOWN	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True only for the two keys whose down events this activity swallows.
		boolean flag =false;

		// The down events of DPAD_RIGHT and BACK are consumed here, so BACK acts only on key up.
		if ( (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) ) {			
			flag =true;
 
		} else {
			Log.d(TAG, "onKeyDown === KEYCODE_? ===");
		    
		}
	    
		if (flag)
			return true;
		else 
			return super.onKeyDown(keyCode, event);
	}


	/**
	 * Row adapter over m_APs; items is the same list the activity mutates.
	 */
	private class APListAdapter extends ArrayAdapter<AccessPointState> {

		private ArrayList<AccessPointState> items;		
		
		public APListAdapter(Context context, int textViewResourceId, ArrayList<AccessPointState> items) {
			super(context, textViewResourceId, items);
			this.items = items;			
        }
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
   
                if (v == null) {
                    // A row view is inflated only when the ListView has none to recycle.
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.list_picker_item_image, null);
                }
                
                AccessPointState p = items.get(position);
                if (p != null) {
                        TextView tt = v.findViewById(R.id.list_content_1);
                        TextView bt = v.findViewById(R.id.list_content_2);
                        
                        if (p.seen) {
                        	ImageView signal = v.findViewById(R.id.img_icon);
                        	signal.setImageResource(R.drawable.wifi_signal);
                			// Passing true merges the encrypted or empty state with the view's own
                			// drawable state rather than replacing it.
                			signal.setImageState(p.hasSecurity() ? STATE_ENCRYPTED: STATE_EMPTY, true);
                			// Maps p.signal into one of 4 levels, 0 to 3, and the image level
                			// picks which bars the drawable shows.
                			signal.setImageLevel(WifiManager.calculateSignalLevel(p.signal, 4));
                        } else {
                        	// a recycled row drops the icon of the network it showed before
                        	((ImageView) v.findViewById(R.id.img_icon)).setImageDrawable(null);
                        }
                                                
                        // Null checks allow a row layout that lacks either text view.
                        if (tt != null) {
                              tt.setText(p.getHumanReadableSsid());                            
                        }
                        if(bt != null){
                        	bt.setText(p.getSummarizedStatus());
                        }
                       
                }
                return v;
        }
	}	

}
