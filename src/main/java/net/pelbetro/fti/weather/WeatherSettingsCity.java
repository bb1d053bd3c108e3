/*
 * Lets the user pick a weather city for the country of the device locale, validates it over the
 * network and broadcasts INTENT_LOCATION_CHANGE. onCreate derives the country code and name from
 * the default Locale, with some remaps. It then fills mCityList, from a fixed list for US or
 * otherwise through ParserAsyncTask while a progress dialog blocks input. Typing or the search
 * button runs findCity, which filters into mSearchCityList and sets mSearched to say which list
 * the ListView positions refer to. sendCityInfo checks the chosen name with LocationCheck on a
 * worker thread, stores the result in statusCheck and messages updateHandler, which either toasts
 * the failure or broadcasts the city and moves on to ChannelSettings.
 */
package net.pelbetro.fti.weather;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.innoapi.InnoApi;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import net.pelbetro.fti.FTIWizard;
import net.pelbetro.fti.R;

public class WeatherSettingsCity extends Activity {

    private Button              mButton                    = null;
    private EditText            mCityEditText              = null;
    private ListView            mCityListView              = null;
    private TextView            mSelectedCountry           = null;
    private TextView            mInformation1              = null;

    public static final Uri     CONTENT_URI                = Uri
                                                                   .parse("content://net.PelbeTro.weatherProvider/ExceptionWeatherLocation");
    private static final String TAG                        = "WeatherSettingsCity";
    private static final boolean LOGV                      = false;
    private static final boolean LOGD                      = false;

    private String              mCountryCode               = null;
    private String              mCountryName               = null;
    /**
     * Full city list for the country; filled once in onCreate or by ParserAsyncTask, and never
     * filtered in place.
     */
    private ArrayList<String>   mCityList                  = null;
    /**
     * Matches of the last successful search. findCity replaces this with a new list rather than
     * clearing it, so an adapter that was built on the old list keeps its contents.
     */
    private ArrayList<String>   mSearchCityList            = null;
    private static final String[]     PROJECTION             = new String[] {
            "_id", "title",
            "value", };

    private int                 currentSelectedCity        = 0;
    /**
     * 1 while the ListView shows mSearchCityList, 0 while it shows mCityList. sendCityInfo relies
     * on this to resolve a clicked position against the right list.
     */
    private int                 mSearched                  = 0;

    public static final String  WEATHER_PREFS              = "locationSharedPreferences";
    public static final String  KEY_COUNTRY                = "locationSharedPreferences_key_country";
    public static final String  KEY_CITY                   = "locationSharedPreferences_key_city";

    public static final String  INTENT_LOCATION_CHANGE     = "net.PelbeTro.weather.LOCATION_CHANGE";

    private static final String WIZARD_LAYOUT              = "WIZARDLAYOUT";

    private static final String LOCATION_INVALID           = "LOCATION_INVALID";
    private static final String NETWORK_UNABLE             = "NETWORK_UNABLE";
    /**
     * Compared with == in updateHandler. That works because LocationCheck returns string literals
     * with the same text, and Java interns identical literals into one instance.
     */
    private String              statusCheck                = LOCATION_INVALID;
    /**
     * Chosen city name with spaces stored as %20, for example New%20York. The handler turns them
     * back into spaces for the broadcast and the toast.
     */
    private String              mGoogleReturnLocationName  = null;

    private ProgressDialog      mWaitProgress;
    private ParserAsyncTask     mParserAsyncTask;
    private boolean             isRight;

    private Cursor              weatherExceptionLocation;

    public static InnoApi       mInnoApi;

    /**
     * Read by CityAdapter.getView, so it must be set in onCreate before the list is drawn;
     * compared against ESTRO_BUYERCODE.
     */
    public static String        BuyerCode                  = null;
    private static final String ESTRO_BUYERCODE            = "20002";

    /**
     * Static and shared by all instances, so setLocation and the later check read and write one
     * common queryStrings field.
     */
    public static LocationCheck mLocationCheck = new LocationCheck();

    /**
     * Built as a field, during construction on the main thread, so handleMessage runs on the UI
     * thread even though the message is sent from the worker thread in sendCityInfo. statusCheck
     * is written before the message is sent, so it is current when read here.
     */
    private Handler             updateHandler              = new Handler() {
                                                               public void handleMessage(
                                                                       Message msg) {
                                                                   if (statusCheck == LOCATION_INVALID) {
                                                                       Toast
                                                                               .makeText(
                                                                                       WeatherSettingsCity.this,
                                                                                       getResources().getString(R.string.toast_service_unable),
                                                                                       Toast.LENGTH_SHORT)
                                                                               .show();
                                                                   } else if (statusCheck == NETWORK_UNABLE) {
                                                                       Toast
                                                                               .makeText(
                                                                                       WeatherSettingsCity.this,
                                                                                       getResources().getString(R.string.toast_network_unable),
                                                                                       Toast.LENGTH_SHORT)
                                                                               .show();
                                                                   } else {
                                                                       // Any status other than the two failure constants is
                                                                       // success; the city goes out in the LOCATION_CHANGE
                                                                       // broadcast with the country name and code.
                                                                       Intent serviceIntent = new Intent();
                                                                       serviceIntent
                                                                               .setAction(INTENT_LOCATION_CHANGE);
                                                                       if (mSearched == 1) {
                                                                           // %20 is turned back into spaces, so New%20York is
                                                                           // sent as New York. The code is the lowercased one
                                                                           // that sendCityInfo stored.
                                                                           serviceIntent
                                                                                   .putExtra(
                                                                                           "City",
                                                                                           mGoogleReturnLocationName.replace(
                                                                                                   "%20",
                                                                                                   " "));
                                                                           serviceIntent
                                                                                   .putExtra(
                                                                                           "Country",
                                                                                           mCountryName);
                                                                           serviceIntent
                                                                                   .putExtra(
                                                                                           "CountryCode",
                                                                                           mCountryCode);
                                                                       } else {
                                                                           serviceIntent
                                                                                   .putExtra(
                                                                                           "City",
                                                                                           mGoogleReturnLocationName.replace(
                                                                                                   "%20",
                                                                                                   " "));
                                                                           serviceIntent
                                                                                   .putExtra(
                                                                                           "Country",
                                                                                           mCountryName);
                                                                           serviceIntent
                                                                                   .putExtra(
                                                                                           "CountryCode",
                                                                                           mCountryCode);
                                                                       }
                                                                       sendBroadcast(serviceIntent);
                                                                       Toast
                                                                               .makeText(
                                                                                       WeatherSettingsCity.this,
                                                                                               getResources().getString(R.string.toast_city_applied) +
                                                                                               " : " +
                                                                                       mGoogleReturnLocationName.replace(
                                                                                               "%20",
                                                                                               " "),
                                                                                       Toast.LENGTH_SHORT)
                                                                               .show();
                                                                       // After success the wizard moves on to
                                                                       // ChannelSettings, and finish removes this screen
                                                                       // from the back stack.
                                                                       Intent mIntent = new Intent(
                                                                               WeatherSettingsCity.this,
                                                                               net.pelbetro.fti.ChannelSettings.class);
                                                                       WeatherSettingsCity.this
                                                                               .startActivity(mIntent);
                                                                       WeatherSettingsCity.this
                                                                               .finish();
                                                                   }
                                                               }
                                                           };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_city_layout);

        mInnoApi = InnoApi.getInstance();
        BuyerCode=mInnoApi.getBuyerCode();

        // Two-letter region of the default locale, for example DE, and its country name in the
        // locale's own language.
        mCountryCode= Locale.getDefault().getCountry();
        mCountryName= Locale.getDefault().getDisplayCountry();

        // Parallel resource arrays: entry i of the codes matches entry i of the names, and codes
        // are compared with full locale strings such as en_QA.
        String mSpecialLocaleCodes[] = getResources().getStringArray(R.array.special_locale_codes);
        String mSpecialLocaleNames[] = getResources().getStringArray(R.array.special_weather_locale_names);
        for (int i=0;i<mSpecialLocaleCodes.length;i++){
            // For the three locales en_QA, en_KW and en_BH the name is taken from index 24 on
            // every pass, so the names array needs at least 25 entries. Other locales take the
            // name at the index whose code matches.
            if (Locale.getDefault().toString().equals("en_QA") || Locale.getDefault().toString().equals("en_KW") ||Locale.getDefault().toString().equals("en_BH")){
                mCountryName = mSpecialLocaleNames[24];
            } else {
                if(mSpecialLocaleCodes[i].equals(Locale.getDefault().toString())){
                    mCountryName = mSpecialLocaleNames[i];
                }
            }
        }

        // Remaps region codes before they are used in queries: GB becomes UK, LI becomes CH, and
        // QA, BH and KW all become SA. The displayed name was already chosen above.
        if(mCountryCode.equals("GB"))
        	mCountryCode = "UK";
        else if (mCountryCode.equals("LI"))
        	mCountryCode = "CH";
        else if (mCountryCode.equals("QA") || mCountryCode.equals("BH") || mCountryCode.equals("KW"))
            mCountryCode = "SA";
        

        mSelectedCountry = findViewById(R.id.selected_country);
        mSelectedCountry.setText("  "
                + getResources().getString(R.string.selected_country) + " "
                + mCountryName);
        mInformation1 = findViewById(R.id.Information1);
        // US uses the built-in city list below, so it gets its own summary text.
        if (mCountryCode.equals("US")) {
            mInformation1.setText(getResources().getString(
                    R.string.location_summary_label));
        } else {
            mInformation1.setText(getResources().getString(
                    R.string.location_summary_label2));
        }

        mCityList = new ArrayList<String>();
        mSearchCityList = new ArrayList<String>();

        mButton = findViewById(R.id.search_button);
        mCityEditText = findViewById(R.id.city_edit_text);

        mCityListView = findViewById(R.id.ListView02);
        // Records the highlighted row whenever selection moves, for example by D-pad.
        mCityListView
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onNothingSelected(AdapterView parent) {
                    }

                    public void onItemSelected(AdapterView parent, View v,
                            int position, long id) {
                        currentSelectedCity = position;
                    }
                });

        // position refers to whichever list the adapter currently shows; sendCityInfo resolves it
        // using mSearched.
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                isRight = false;
                sendCityInfo(position);
            }
        });

        // For US the list is fixed and alphabetical, so no network fetch or progress dialog is
        // needed.
        if (mCountryCode.equals("US")) {
            mCityList.add("Albuquerque");
            mCityList.add("Anaheim");
            mCityList.add("Arlington");
            mCityList.add("Atlanta");
            mCityList.add("Aurora");
            mCityList.add("Austin");
            mCityList.add("Baltimore");
            mCityList.add("Boston");
            mCityList.add("Charlotte");
            mCityList.add("Chicago");
            mCityList.add("Cincinnati");
            mCityList.add("Cleveland");
            mCityList.add("Colorado Springs");
            mCityList.add("Columbus");
            mCityList.add("Dallas");
            mCityList.add("Denver");
            mCityList.add("Detroit");
            mCityList.add("El Paso");
            mCityList.add("Fort Worth");
            mCityList.add("Fresno");
            mCityList.add("Honolulu");
            mCityList.add("Houston");
            mCityList.add("Indianapolis");
            mCityList.add("Jacksonville");
            mCityList.add("Kansas City");
            mCityList.add("Las Vegas");
            mCityList.add("Long Beach");
            mCityList.add("Los Angeles");
            mCityList.add("Louisville");
            mCityList.add("Memphis");
            mCityList.add("Miami");
            mCityList.add("Milwaukee");
            mCityList.add("Minneapolis");
            mCityList.add("Nashville");
            mCityList.add("New Orleans");
            mCityList.add("New York");
            mCityList.add("Oakland");
            mCityList.add("Oklahoma City");
            mCityList.add("Omaha");
            mCityList.add("Philadelphia");
            mCityList.add("Phoenix");
            mCityList.add("Pittsburgh");
            mCityList.add("Portland");
            mCityList.add("Raleigh");
            mCityList.add("Sacramento");
            mCityList.add("San Antonio");
            mCityList.add("San Diego");
            mCityList.add("San Francisco");
            mCityList.add("San Jose");
            mCityList.add("Santa Ana");
            mCityList.add("Seattle");
            mCityList.add("St. Louis");
            mCityList.add("Tampa");
            mCityList.add("Toledo");
            mCityList.add("Tucson");
            mCityList.add("Tulsa");
            mCityList.add("Virginia Beach");
            mCityList.add("Washington");
            mCityList.add("Wichita");

            if (mCityList != null) {
                mCityListView.setAdapter(new CityAdapter(this,
                        R.layout.weather_city_list, mCityList));
            }
        } else {
            // Other countries: load the city list from the network
            mWaitProgress = new ProgressDialog(this);

            mWaitProgress.setIndeterminate(true);
            mWaitProgress.setCancelable(false);
            mWaitProgress.setMessage(getResources().getString(R.string.status_connecting));
            mWaitProgress.show();
            // The task reads mCountryCode as remapped above, still in upper case, since only
            // sendCityInfo lowercases it.
            new ParserAsyncTask().execute();

        }
        mCityEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on key release, so the list is filtered again after each character has
                // reached the field.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    boolean isFound = false;
                    // Searching is skipped for empty text or an empty list. isFound then stays
                    // false, and Enter submits the text as typed.
                    if(mCityEditText.getText().length() > 0 && mCityListView.getCount() > 0){
                        isFound = findCity();
                    }
                    
                    // Center or Enter moves focus to the matches, or submits the typed text as a
                    // free-form city when nothing matches.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER 
                            || keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (isFound) {
                            mCityListView.requestFocus();
                        } else {
                            sendCityInfo(-1);
                        }
                    }
                }
                // Returning false lets the EditText still handle the key itself, so typing goes on
                // working.
                return false;
            }
        });
        // The button searches with whatever text is in the field, and a search with no match
        // submits the text as typed.
        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (findCity()) {
                    mCityListView.requestFocus();
                } else {
                    sendCityInfo(-1);
                }
            }
        });
    }

    /**
     * position -1 means use the typed text. Any other value indexes mSearchCityList when mSearched
     * is 1, and mCityList otherwise.
     */
    private void sendCityInfo(int position) {
        // Check location valid.
        if (position < 0) {
                // Spaces become %20 because LocationCheck builds the URL without encoding: New
                // York becomes New%20York.
                mGoogleReturnLocationName = mCityEditText.getText().toString()
                        .replace(" ", "%20");
            mCountryCode = mCountryCode.toLowerCase();
            mLocationCheck.setLocation(mGoogleReturnLocationName, mCountryCode);
        } else {
            if (mSearched == 1) {
                mGoogleReturnLocationName = mSearchCityList.get(position);
            } else {
                mGoogleReturnLocationName = mCityList.get(position);
            }
            mGoogleReturnLocationName = mGoogleReturnLocationName.replace(" ",
                    "%20");
        }

        // Runs for both branches. It lowercases the stored code itself, so after the first submit
        // mCountryCode stays lower case, for example de.
        mCountryCode = mCountryCode.toLowerCase();
        mLocationCheck.setLocation(mGoogleReturnLocationName, mCountryCode);
        
        // The network check must not run on the UI thread. The worker stores the outcome in
        // statusCheck, then wakes updateHandler with an empty message, which reads it on the UI
        // thread.
        new Thread() {
            public void run() {
                Log.d("==========>", "mGoogleReturnLocationName: "+mGoogleReturnLocationName+" mCountryCode: "+mCountryCode);
                statusCheck = mLocationCheck.startCheckForWorldWeatherOnline(mGoogleReturnLocationName, mCountryCode);
                updateHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Filters mCityList by the typed text and shows the matches. Returns true only when at least
     * one city matched and the list now shows the matches.
     */
    protected boolean findCity() {
        boolean isFound = true;
        String mInputText = mCityEditText.getText().toString().toLowerCase();
        String mTemp;

        // compareTo returns a difference, not just a sign. Empty text gives a length difference of
        // 0 minus 1, that is -1, and resets to the full list. The text 1 gives 49 minus 97, that
        // is -48, and goes to the search branch.
        if (mInputText.compareTo("a") == -1) {
            mCityListView.setAdapter(new CityAdapter(this,
                    R.layout.weather_city_list, mCityList));
            // The full list is shown again, so later clicks must index mCityList.
            mSearched = 0;
            isFound = false;
        } else {
            // Keeps the previous matches so they can be put back if this search finds nothing.
            ArrayList<String> mShownSearchList = mSearchCityList;
            mSearchCityList = new ArrayList<String>();
            for (int i = 0; i < mCityList.size(); i++) {
                mTemp = mCityList.get(i).toLowerCase();
                // Case-insensitive substring match: san matches San Antonio, San Diego, San
                // Francisco, San Jose and also Santa Ana.
                if (mTemp.indexOf(mInputText, 0) != -1) {
                    mSearchCityList.add(mCityList.get(i));
                    mSearched = 1;

                    // The adapter is rebuilt on each match; the last one built shows the complete
                    // match list.
                    mCityListView.setAdapter(new CityAdapter(this,
                            R.layout.weather_city_list, mSearchCityList));
                }
            }
            // With no match the adapter was not replaced, so the old matches are restored to keep
            // mSearchCityList in line with what is shown. mSearched is left as it was.
            if (mSearchCityList.size() == 0) {
                mSearchCityList = mShownSearchList;
                isFound = false;
            } else {
                // Moves the highlight to the first match.
                runOnUiThread(new Runnable() {
                    public void run() {
                        mCityListView.setSelection(0);
                    }
                });
            }
        }

        return isFound;
    }

    /**
     * Back returns to FTIWizard's network intro page. Center is consumed here because the EditText
     * listener and item clicks already act on it.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent mIntent = new Intent(
                    WeatherSettingsCity.this,
                    FTIWizard.class);
            mIntent.putExtra(WIZARD_LAYOUT, FTIWizard.WIZARD_NETWORK_INTRO);
            WeatherSettingsCity.this.startActivity(mIntent);
            WeatherSettingsCity.this.finish();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
        } else {
            // The key is identified by its hardware scan code, not by keyCode. This key skips city
            // selection and goes straight to ChannelSettings.
            if (event.getScanCode() == FTIWizard.KEY_SCANCODE_BLUE) {
                Intent mIntent = new Intent(WeatherSettingsCity.this,
                        net.pelbetro.fti.ChannelSettings.class);
                WeatherSettingsCity.this.startActivity(mIntent);
                WeatherSettingsCity.this.finish();
            }
            // Other keys get the default handling; the blue key also reaches it after the switch
            // of screens has started.
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Down events for Back and Center are consumed so that only onKeyUp and the view listeners
        // react to these keys.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Keeps its own reference to the backing list, so getView reads the same list the adapter was
     * built with.
     */
    private class CityAdapter extends ArrayAdapter<String> {

        private ArrayList<String> items;

        public CityAdapter(Context context, int textViewResourceId,
                ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A row is inflated only when there is no recycled view to reuse.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.weather_city_list, null);
            }
            String p = items.get(position);
            if (p != null) {
                TextView tt = v.findViewById(R.id.toptext);

                if (tt != null) {
                    // For this buyer code two cities are shown under local names. Only the label
                    // changes: the list entry, and so the name sent for checking, stays Vienna or
                    // Munich.
                    if (BuyerCode.equals(ESTRO_BUYERCODE))
                            if (p.equals("Vienna")){
                            p = "WIEN";
                        }else if(p.equals("Munich")){
                            p = "München";
                        }
                    tt.setText(p);
                }
            }
            return v;
        }
    }

    /**
     * Fills mCityList from the network in the background. On any failure it starts FTIWizard's
     * WEATHER_ERROR page and finishes this activity.
     */
    public class ParserAsyncTask extends AsyncTask<String, Integer, Long> {

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the UI thread once doInBackground returns. It builds the adapter on mCityList,
         * which the parser filled in place, and only then removes the blocking dialog.
         */
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            if (mCityList != null) {
                mCityListView.setAdapter(new CityAdapter(
                        WeatherSettingsCity.this, R.layout.weather_city_list,
                        mCityList));
                mWaitProgress.dismiss();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread: it shows the network toast and closes the screen.
         */
        protected void onProgressUpdate(Integer... values) {
            Toast.makeText(WeatherSettingsCity.this,
                    getResources().getString(R.string.toast_network_unable),
                    Toast.LENGTH_SHORT).show();
            WeatherSettingsCity.this.finish();
            super.onProgressUpdate(values);
        }

        @Override
        protected Long doInBackground(String... params) {
            URL url = null;
            Reader responseReader = null;

            try {
                // Uses the upper-case, remapped country code from onCreate.
                url = new URL("http://www.google.com/ig/cities?country="
                        + mCountryCode + "&hl=en&output=xml");
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                Intent mIntent = new Intent(
                        WeatherSettingsCity.this,
                        FTIWizard.class);
                mIntent.putExtra(WIZARD_LAYOUT, FTIWizard.WEATHER_ERROR);
                WeatherSettingsCity.this.startActivity(mIntent);
                WeatherSettingsCity.this.finish();
            }

            URLConnection connection = null;
            try {
                connection = url.openConnection();
                // Connecting and reading each give up after 2000 ms, so a dead network leads
                // quickly to the WEATHER_ERROR page.
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);
            } catch (Exception e1) {
                e1.printStackTrace();
                Intent mIntent = new Intent(
                        WeatherSettingsCity.this,
                        FTIWizard.class);
                mIntent.putExtra(WIZARD_LAYOUT, FTIWizard.WEATHER_ERROR);
                WeatherSettingsCity.this.startActivity(mIntent);
                WeatherSettingsCity.this.finish();
            }

            HttpURLConnection httpConnection = (HttpURLConnection) connection;

            try {
                httpConnection.setConnectTimeout(2000);
                httpConnection.setReadTimeout(2000);
                new XMLParser().CityNameParseResponse(responseReader, httpConnection
                        .getInputStream(), mCityList);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                Intent mIntent = new Intent(
                        WeatherSettingsCity.this,
                        FTIWizard.class);
                mIntent.putExtra(WIZARD_LAYOUT, FTIWizard.WEATHER_ERROR);
                WeatherSettingsCity.this.startActivity(mIntent);
                WeatherSettingsCity.this.finish();
            } catch (IOException e1) {
                e1.printStackTrace();
                Intent mIntent = new Intent(
                        WeatherSettingsCity.this,
                        FTIWizard.class);
                mIntent.putExtra(WIZARD_LAYOUT, FTIWizard.WEATHER_ERROR);
                WeatherSettingsCity.this.startActivity(mIntent);
                WeatherSettingsCity.this.finish();
            }

            // The Long result is unused; onPostExecute works from mCityList alone.
            return null;
        }
    }
}
