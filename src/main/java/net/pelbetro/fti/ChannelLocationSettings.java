/*
 * Lists the locations from DTVFunctionSetting and, once a location is picked and the user accepts,
 * scans a fixed table of LNB and transponder settings one entry at a time until one yields a
 * channel. A click stores the location and shows a yes/no dialog; "yes" posts SCAN_LIST_START to
 * mHandler. Each LNB setting is then tried through searchItems. The search listener callbacks and
 * mHandler share mSearchIdx and mGotFreeviewCh: a result sets the flag, and each completed search
 * either advances the index or ends the scan. On success a search-result activity in another
 * package is started for a result, and a matching result code moves the wizard to its end page.
 */
package net.pelbetro.fti;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dorbelia.delivery.dvbs.ChannelInfo;
import com.dorbelia.delivery.dvbs.DTVFunctionSearch;
import com.dorbelia.delivery.dvbs.DTVFunctionSetting;
import com.dorbelia.delivery.dvbs.DTVListener;
import com.dorbelia.delivery.dvbs.FrequencyDVBS;
import com.dorbelia.delivery.dvbs.ProgramInfo;
import com.dorbelia.delivery.dvbs.STP_INFO;

import java.util.ArrayList;

public class ChannelLocationSettings extends ListActivity implements DTVListener {

    private static final String TAG = "ChannelLocationSettings";
    private static final boolean LOGD = false;

    /**
     * Used both as the request code for the search-result activity and as the result code that
     * onActivityResult expects back.
     */
    private static final int FTI_RESULT_OK = 1000;

    private static final String WIZARD_LAYOUT = "WIZARDLAYOUT";

    private String[] mEntries;
    /**
     * Set by onConnected and cleared in onStop; while false, a "yes" in the search dialog starts
     * nothing.
     */
    private boolean dtv_connected = false;
    private DTVFunctionSetting mDTVFunctionSetting;

	private DTVFunctionSearch mDTVFunctionSearch = null;
	
    private ProgressDialog mProgressDialog;
	/**
	 * Each element is one attempt: SearchItem entries that share the LNB and 22k setting of their
	 * first element, searched together.
	 */
	private static ArrayList<SearchItem[]> mSearchList = null;
    /**
     * Index into mSearchList of the attempt now running; advanced only when an attempt finishes
     * with no channel, and reset to 0 when the scan ends.
     */
    private int mSearchIdx = 0;
    
    /**
     * Set by any onChannelSearchResult during the current attempt and cleared when the scan ends,
     * so it decides both whether to advance and which toast is shown.
     */
    protected boolean mGotFreeviewCh = false;
    
    /**
     * Message codes for mHandler: START opens the progress dialog, NEXT runs the attempt at
     * mSearchIdx, COMP reports and resets.
     */
    protected static final int SCAN_LIST_START 		= 1;
    protected static final int SCAN_LIST_NEXT  		= 2;
    protected static final int SCAN_LIST_COMP  		= 3;
    
    int getContentView() {
        return R.layout.channel_location_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());

        mEntries = DTVFunctionSetting.getNZLocationList();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
                R.layout.list_picker_item, R.id.list_content, mEntries);
        getListView().setAdapter(adapter);

    	mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
    	mProgressDialog.setTitle(getString(R.string.channel_location_search_progress_msg_title));
    	  
    	// Freeview lnb and freq list
    	mSearchList = new ArrayList<SearchItem[]>();
    	mSearchList.add(new SearchItem[]{new SearchItem(1, 11300, false, 2, 12483, 22500, "H")});
    	mSearchList.add(new SearchItem[]{new SearchItem(1,10750, false, 2, 12483, 22500, "H")});
    	mSearchList.add(new SearchItem[]{new SearchItem(1,10740, false, 2, 12483, 22500, "H")});
    	mSearchList.add(new SearchItem[]{new SearchItem(1,10700, false, 2, 12483, 22500, "H")});
    	mSearchList.add(new SearchItem[]{new SearchItem(1,10600, true, 2, 12483, 22500, "H")});
    	
    	mSearchList.add(new SearchItem[]{new SearchItem(1,11300, false, 1, 12456, 22500, "H")});
    	mSearchList.add(new SearchItem[]{new SearchItem(1,10750,  false, 1, 12456, 22500, "H")});
    	mSearchList.add(new SearchItem[]{new SearchItem(1,10740,  false, 1, 12456, 22500, "H")});
    	mSearchList.add(new SearchItem[]{new SearchItem(1,10700,  false, 1, 12456, 22500, "H")});
    	mSearchList.add(new SearchItem[]{new SearchItem(1,10600, true, 1, 12456, 22500, "H")});
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any exception while opening either service leaves mDTVFunctionSetting null; onConnected
        // and onStop both check that field, so the screen stays usable but no scan can start.
        try {
            mDTVFunctionSetting = new DTVFunctionSetting(this, this);
            mDTVFunctionSetting.OpenDTVService();
            
            mDTVFunctionSearch = new DTVFunctionSearch(this);
			mDTVFunctionSearch.AddListener(this);
			
			mDTVFunctionSearch.OpenDTVServiceSearch();
        } catch (Exception e) {
            e.printStackTrace();
            mDTVFunctionSetting = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both services are closed whether or not they reported a connection, and the next
        // onStart waits for a new one.
        if (mDTVFunctionSetting != null) {
            mDTVFunctionSetting.CloseDTVService();
            mDTVFunctionSearch.CloseDTVServiceSearch();
        }
        dtv_connected = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        getListView().requestFocus();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The location is stored before the user answers, so it is kept even when the search is
        // declined. When opening the DTV service failed, the location is not stored.
        if (mDTVFunctionSetting != null)
            mDTVFunctionSetting.setNZLocation(position);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                	// When the service has not yet reported a connection, "yes" just closes the
                	// dialog and the user must pick a location again.
                	if (dtv_connected) {
                		mHandler.sendEmptyMessage(SCAN_LIST_START);
                	}
                    break;
    
                case DialogInterface.BUTTON_NEGATIVE:
                	intent = new Intent(ChannelLocationSettings.this, FTIWizard.class);
                	intent.putExtra(WIZARD_LAYOUT, FTIWizard.WIZARD_END);
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.channel_location_search))
        	.setPositiveButton(getString(R.string.yes), dialogClickListener)
        	.setNegativeButton(getString(R.string.no), dialogClickListener)
        	.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a search-result activity that returns FTI_RESULT_OK ends the wizard; any other
        // result leaves this list on screen.
        if ((requestCode == FTI_RESULT_OK) && (resultCode == FTI_RESULT_OK)) {
            Intent intent = new Intent(ChannelLocationSettings.this, FTIWizard.class);
            intent.putExtra(WIZARD_LAYOUT, FTIWizard.WIZARD_END);
            startActivity(intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back returns to the network intro page. The blue key jumps to the wizard end page, and the
     * event is still passed to the superclass.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(ChannelLocationSettings.this, FTIWizard.class);
            intent.putExtra(WIZARD_LAYOUT, FTIWizard.WIZARD_NETWORK_INTRO);
            startActivity(intent);
            finish();
            res = true;
        } else {
            if (event.getScanCode() == FTIWizard.KEY_SCANCODE_BLUE) {
                Intent intent = new Intent(ChannelLocationSettings.this, FTIWizard.class);
                intent.putExtra(WIZARD_LAYOUT, FTIWizard.WIZARD_END);
                startActivity(intent);
                finish();
            }
            res = super.onKeyUp(keyCode, event);
        }
        return res;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed on key down so the default handling does not finish the activity;
        // onKeyUp performs the navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onConnected(boolean autoTuningStatus, IBinder service) {
		// From here on, confirmed clicks start the scan, unless opening a service failed in onStart.
		if (mDTVFunctionSetting == null)
			return;
		dtv_connected = true;
		// Resumes the search service once the connection is reported.
		mDTVFunctionSearch.DTVResume();
	}
	
	@Override
	public void onDisconnected() {
	}
	
	@Override
	public void onConnectedSetting(boolean mute, boolean freeze, boolean osd,
			boolean pip, boolean svideo) {
	}

	@Override
	public void onChannelChangeResult(String message) {
	}

	/**
	 * Runs after each attempt. With a channel found, mSearchIdx is left on the successful entry so
	 * SCAN_LIST_COMP can report it; otherwise the index moves on and SCAN_LIST_NEXT either runs
	 * the next entry or finishes.
	 */
	@Override
	public void onChannelSearchCompleted() {
		
		if (mGotFreeviewCh) 
		{
            mHandler.sendEmptyMessage(SCAN_LIST_COMP);
		} else
		{
			// move to next lnb config
			mSearchIdx++;
			mHandler.sendEmptyMessage(SCAN_LIST_NEXT);
		}
		
	}
	
	/**
	 * Builds one satellite with id 1 whose LNB frequency and 22k switch come from searchItems[0],
	 * so the array must not be empty and all items are tuned with that one LNB setting. Each item
	 * adds a transponder with its own frequency, symbol rate and polarisation before the automatic
	 * search starts.
	 */
	private void searchItems(SearchItem[] searchItems) {
    	FrequencyDVBS  freqs = new FrequencyDVBS();
    	freqs.AddSatInfo(1, "Test", 10, searchItems[0].lnb, 10, "NONE", "ON", searchItems[0].k22 ? "ON":"OFF");
    	for (SearchItem item : searchItems) {
    		STP_INFO tp_info = new STP_INFO();
    		tp_info.setSatid(1);
    		tp_info.setFreq(item.freq);
    		tp_info.setSymbolRate(item.sym);
    		tp_info.setPolarization(item.pol);
    		freqs.virtual_tp.add(tp_info);
    	}
    	mDTVFunctionSearch.StartChannelSearchAutomode(freqs);
	}

	@Override
	public void onChannelSearchStatus(int satid, int tpcount, int progress, int state) {
	}

	@Override
    public void onChannelSearchResult(String sat_id, String tp_id, String pr_id, String name, boolean isEncrypted) {
		// Any single result is enough; its ids and name are not kept, and the flag stays set until
		// SCAN_LIST_COMP clears it.
		mGotFreeviewCh = true;
	}

    public void onCurProgramInfoUpdate(ArrayList<ProgramInfo> arg0) {
    }
    public void onChannelSignalStrength(int arg0, int arg1) {
    }
    public void onChannelInfoListUpdate(int ChannelCount) {
    }
    public void onChannelInfoUpdate(ChannelInfo CurChannelInfo) {
    }

    @Override
    public void onChannelReceiveStatus(int arg0, boolean arg1, boolean arg2) {
    }
    public void onRecorderEvent(int event) {
    }
    public void onAllTSRecorderEvent(int event) {
    }
    public void onTimeShiftEvent(int event) {
    }
    public void onTimeShiftTime(int time1, int time2) {
    }
    public void onMotorMoveStart() {
    }

    public void onChannelSaveCompleted(){
    }
    public void onPVRFilePlayEvent(int event) {
    }
    public void onPVRFilePlayTime(long start, long current) {
    }
    public void onChannelNitSearchCompleted(ArrayList<STP_INFO> arg0) {
    }

    public void onChannelReceiveStatusAV(String audio, String video) {
    }

    public void onTimeUpdate() {
    }

    /**
     * Messages are handled one after another on the thread that created the handler, so the search
     * callbacks only post codes and all state changes and dialog updates happen here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
        	case SCAN_LIST_START:
                displayProgress(getString(R.string.channel_location_search_progress_msg_start_search), 0.0);
	            mProgressDialog.show();
	        	
	            if (mSearchList.size() == 0) {
	            	mHandler.sendEmptyMessage(SCAN_LIST_COMP);
	            }
	            else {
	            	mHandler.sendEmptyMessage(SCAN_LIST_NEXT);
	            }
	            break;
	            
        	case SCAN_LIST_NEXT:
	            // Once every entry has failed, the index equals the list size (10 with the table
	            // from onCreate) and the scan ends with the failure toast.
	            if (mSearchIdx >= mSearchList.size())
	            {
	            	mHandler.sendEmptyMessage(SCAN_LIST_COMP);
		        }
	        	else {
		        	// The percentage counts the attempt being started: index 0 of 10 gives
		        	// (0+1)/10 = 0.1, shown as 10%, and index 9 gives 100%.
		        	displayProgress("Searching LNB Freq " + mSearchList.get(mSearchIdx)[0].getTitle(),
		        			(mSearchIdx+1)/(double)mSearchList.size());
		            searchItems(mSearchList.get(mSearchIdx));
	        	}
		        break;
        	
	        case SCAN_LIST_COMP:
	        	if( mGotFreeviewCh )
	        	{
	        		// Tell user we found free view channels
	                Intent intent = new Intent();
	                intent.putExtra("finish", true);
	                intent.putExtra("force", true);
	                intent.putExtra("mode", "tp");
	                
	                // mSearchIdx still points at the entry that found channels, because
	                // onChannelSearchCompleted does not advance it after a result.
	                SearchItem[] searched_item = mSearchList.get(mSearchIdx);
	                intent.putExtra("sat_id", searched_item[0].sat_id);
	                intent.putExtra("lnb", searched_item[0].lnb);
	                intent.putExtra("22k", searched_item[0].k22);
	                // One transponder id per item of the successful entry; with the table from
	                // onCreate this is a single id, 2 or 1.
	                int [] tp_id_arr = new int[searched_item.length];
	                
	                for (int idx = 0; idx < searched_item.length; idx++)
	                {
	                	tp_id_arr[idx] = searched_item[idx].tp_id;
	                }
	                intent.putExtra("tp_id", tp_id_arr );

	                intent.setComponent(new ComponentName("net.pelbetro.hybridntobesearch", "net.pelbetro.hybridntobesearch.SearchResultActivity"));
	                startActivityForResult(intent, FTI_RESULT_OK);
	        		
		        	Toast.makeText(getApplicationContext(), getString(R.string.channel_location_search_success), Toast.LENGTH_SHORT).show();
	        	} else
		        {
		        	Toast.makeText(getApplicationContext(), getString(R.string.channel_location_search_fail), Toast.LENGTH_SHORT).show();	
		        }
	        	
	        	// Resetting the index and flag lets the next confirmed click scan again from the
	        	// first entry.
	        	mProgressDialog.dismiss();
        		mSearchIdx = 0;
        		mGotFreeviewCh = false;
	       		break;
        	}
         }
    };

    protected void displayProgress(String msg, double progress) {
        // The cast truncates: a progress of 0.357 is shown as "35%".
        mProgressDialog.setMessage(msg + " - " + Integer.toString((int)(progress * 100)) + "%");
    }

    /**
     * One transponder to try, together with the satellite id, LNB frequency and 22k switch used
     * when it is searched.
     */
    public class SearchItem
    {
    	protected int sat_id;
    	protected int lnb;
    	protected boolean k22;
    	protected int tp_id;
    	protected int freq;
    	protected int sym;
    	protected String pol;
    	
    	public SearchItem(int _sat_id, int _lnb, boolean _k22, int _tp_id, int _freq, int _sym, String _pol)
		{
    		sat_id = _sat_id;
    		lnb = _lnb;
    		k22 = _k22;
    		tp_id = _tp_id;
    		freq = _freq;
    		sym = _sym;
    		pol = _pol;
		}

    	/**
    	 * Shows the LNB frequency as plain digits, e.g. 11300 gives "11300".
    	 */
    	public String getTitle() {
    		return (Integer.toString(lnb));
    	}
    }
}
