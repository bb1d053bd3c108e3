/*
 * Shows one wizard page picked by the WIZARDLAYOUT extra and moves between pages on key release,
 * either by starting a new FTIWizard with another page number or by opening the settings activity
 * for that step, then finishing. The main intro page blocks one key and sets cursor mode 0.
 * Pressing the centre key on the end page undoes both, deletes a marker file, asks the weather
 * package to update, broadcasts a start message and restarts another package. LayoutNum is the
 * page state shared by onCreate, onResume and onKeyUp.
 */
package net.pelbetro.fti;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.innoapi.InnoControlApi;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FTIWizard extends Activity {
    private static final String TAG = "FTIWizard";
    private static final boolean LOGD = false;

    public static final String ACTION_UPDATE_ALL = "net.PelbeTro.weather.UPDATE_ALL";
    
    /**
     * Page now shown; set from the extra in onCreate and changed by some key branches so that
     * onResume picks the matching layout.
     */
    private int LayoutNum = 0;
    private static final String WIZARD_LAYOUT = "WIZARDLAYOUT";
    /**
     * Page numbers carried in the WIZARDLAYOUT extra, also by other screens that send the user
     * back into the wizard.
     */
    public static final int WIZARD_MAIN_INTRO     = 1;
    public static final int WIZARD_SCREEN_INTRO   = 2;
    public static final int WIZARD_NETWORK_INTRO  = 3;
    public static final int WIZARD_CHANNEL_INTRO  = 4;
    public static final int WIZARD_END            = 5;

    // KEY
    public static final int KEY_SCANCODE_RED    = 190;
    /**
     * Compared with KeyEvent.getScanCode(), not with the key code; blue acts as a skip key on
     * several pages.
     */
    public static final int KEY_SCANCODE_GREEN  = 191;
    public static final int KEY_SCANCODE_YELLOW = 192;
    public static final int KEY_SCANCODE_BLUE   = 193;

    public static final int WEATHER_ERROR = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        // With no extra the main intro page is shown; a number outside the cases leaves the
        // activity with no content view.
        LayoutNum = intent.getIntExtra(WIZARD_LAYOUT, WIZARD_MAIN_INTRO);
        switch (LayoutNum)
        {
        case WIZARD_MAIN_INTRO:
            List<Integer> keylist = new ArrayList<Integer>();
            keylist.add(102);
            InnoControlApi mInnoControlApi;
            mInnoControlApi = new InnoControlApi(getApplicationContext());
            // Blocks the key with code 102 while the wizard runs; the end page undoes this with
            // setKeyBlocking(0, null).
            mInnoControlApi.setKeyBlocking(1, keylist);
            mInnoControlApi.setCursorMode(0);
            setContentView(R.layout.wizard_intro_layout);
            break;
        case WIZARD_SCREEN_INTRO:
            setContentView(R.layout.screen_intro_layout);            
            break;
        case WIZARD_NETWORK_INTRO:
            setContentView(R.layout.network_intro_layout);
            break;
        case WIZARD_CHANNEL_INTRO:
            setContentView(R.layout.channel_intro_layout);        
            break;
        case WIZARD_END:
            setContentView(R.layout.wizard_end);
            break;
        case WEATHER_ERROR:
            setContentView(R.layout.weather_error);
            break;

        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res = false;
        Intent intent;
        // Back is always reported as handled, even on the main intro page, which has no case and
        // so stays where it is.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (LayoutNum) {
            case WIZARD_SCREEN_INTRO:
                intent = new Intent(FTIWizard.this, LocaleSettings.class);
                startActivity(intent);
                finish();
                break;

            case WIZARD_NETWORK_INTRO:
                intent = new Intent(FTIWizard.this, FTIWizard.class);
                intent.putExtra(WIZARD_LAYOUT, WIZARD_SCREEN_INTRO);
                startActivity(intent);
                LayoutNum = WIZARD_SCREEN_INTRO;
                finish();
                break;

            case WEATHER_ERROR:
                intent = new Intent(FTIWizard.this, NetworkSettings.class);
                startActivity(intent);
                finish();
                break;

            case WIZARD_CHANNEL_INTRO:
                intent = new Intent(FTIWizard.this, FTIWizard.class);
                intent.putExtra(WIZARD_LAYOUT, WIZARD_NETWORK_INTRO);
                startActivity(intent);
                LayoutNum = WIZARD_NETWORK_INTRO;
                finish();
                break;

            case WIZARD_END:
                intent = new Intent(FTIWizard.this, ChannelSettings.class);
                startActivity(intent);
                finish();
                break;
            }
            res = true;
        }
        else
        {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                switch (LayoutNum)
                {
                case WIZARD_MAIN_INTRO:
                    intent = new Intent(FTIWizard.this, LocaleSettings.class);
                    startActivity(intent);
                    finish();
                    break;

                case WIZARD_SCREEN_INTRO:
                    intent = new Intent(FTIWizard.this, ScreenSizeSettings.class);
                    startActivity(intent);
                    finish();
                    break;

                case WIZARD_NETWORK_INTRO:
                    intent = new Intent(FTIWizard.this, NetworkSettings.class);
                    startActivity(intent);
                    finish();
                    break;

                case WEATHER_ERROR:
                    intent = new Intent(FTIWizard.this, ChannelSettings.class);
                    startActivity(intent);
                    finish();
                    break;

                // The external search activity is started without finishing this one, and the page
                // is switched to WIZARD_END. When the user returns, onResume shows the end layout
                // and the next centre key runs the end branch.
                case WIZARD_CHANNEL_INTRO:
                    intent = new Intent();
                    intent.putExtra("finish", true);
                    intent.putExtra("force", true);
                    intent.setComponent(new ComponentName("net.pelbetro.hybridntobesearch", "net.pelbetro.hybridntobesearch.HybridnTobeSearchActivity"));
                    startActivity(intent);
                    LayoutNum = WIZARD_END;
                    break;

                case WIZARD_END:
                    // Deleting this marker file is the first step of finishing the wizard.
                    new File("/data/_pref/check_fti_wizard").delete();
		        
                    //update weather data
					Intent serviceIntent = new Intent();
                    serviceIntent.setAction(ACTION_UPDATE_ALL);
                    serviceIntent.setPackage("net.PelbeTro.weather");
                    startService(serviceIntent);
                    
                    InnoControlApi mInnoControlApi;
                    mInnoControlApi = new InnoControlApi(getApplicationContext());
                    mInnoControlApi.setKeyBlocking(0, null);
                    mInnoControlApi.setCursorMode(2);
                    
                    // sendToStartService also calls finish(), so finish runs twice here.
                    sendToStartService();
                    ActivityManager am= (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                    am.restartPackage("net.pelbetro.innosat");     
			        finish();
                    break;
                }
            }

            // Checked for every key other than back, after the centre-key handling. The blue key
            // returns false without calling the superclass; every other key returns the superclass
            // result.
            if (event.getScanCode() == KEY_SCANCODE_BLUE)
            {
                switch (LayoutNum) {
                case WIZARD_SCREEN_INTRO:
                    intent = new Intent(getApplicationContext(), FTIWizard.class);
                    intent.putExtra(WIZARD_LAYOUT, WIZARD_NETWORK_INTRO);
                    startActivity(intent);
                    finish();
                    break;

                case WIZARD_NETWORK_INTRO:
                case WEATHER_ERROR:
                    intent = new Intent(FTIWizard.this, ChannelSettings.class);
                    startActivity(intent);
                    finish();
                    break;

                case WIZARD_CHANNEL_INTRO:
                    intent = new Intent(getApplicationContext(), FTIWizard.class);
                    intent.putExtra(WIZARD_LAYOUT, WIZARD_END);
                    startActivity(intent);
                    finish();
                    break;
                }
            } else {
                res = super.onKeyUp(keyCode, event);
            }
        }
        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and centre are swallowed on key down so that only the key-up handler acts on them.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // WIZARD_CHANNEL_INTRO has no case here, so that page keeps the layout from onCreate; once
        // its centre branch sets WIZARD_END, a resume shows the end layout instead.
        switch (LayoutNum)
        {
        case WIZARD_MAIN_INTRO:
            setContentView(R.layout.wizard_intro_layout);
            break;
        case WIZARD_SCREEN_INTRO:
            setContentView(R.layout.screen_intro_layout);
            break;
        case WIZARD_NETWORK_INTRO:
            setContentView(R.layout.network_intro_layout);
            break;
        case WEATHER_ERROR:
            setContentView(R.layout.weather_error);
            break;
        case WIZARD_END:
            setContentView(R.layout.wizard_end);
            break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Broadcasts the success action with no extras and finishes the activity.
     */
    private void sendToStartService(){
	      String BROADCAST_ACTION_SUCCESS = "net.innodigtal.START_SERVICE_RES_SUCCESS";
		  sendBroadcast(new Intent(BROADCAST_ACTION_SUCCESS));

        finish();
	}
}
