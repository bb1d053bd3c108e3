/*
 * Shows the wizard's locale choices and applies the one the user picks. A click reads the code at
 * the same list position and makes it both the JVM default locale and the application resources'
 * locale. It then replaces this activity with FTIWizard at the screen intro page. BACK replaces it
 * with FTIWizard at the main intro page instead.
 */
package net.pelbetro.fti;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Locale;

/**
 * Locale page of the wizard: lists R.array.special_locale_names; the picked entry's code from the
 * parallel R.array.special_locale_codes (language_COUNTRY) becomes the default locale, then the
 * screen intro page follows. BACK returns to the main intro page.
 */
public class LocaleSettings extends ListActivity {
    /**
     * Extra key under which FTIWizard is told which page to show.
     */
    private static final String WIZARD_LAYOUT = "WIZARDLAYOUT";

    /**
     * Indexed by list position, so the codes array must have the same order and length as the
     * names array.
     */
    private String[] mLocaleCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_layout);

        mLocaleCodes = getResources().getStringArray(R.array.special_locale_codes);
        String[] names = getResources().getStringArray(R.array.special_locale_names);
        setListAdapter(new ArrayAdapter<String>(this, R.layout.list_picker_item, R.id.list_content, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // "de_AT" splits into "de" and "AT"; a code without "_", such as "fr", gives an empty
        // country.
        String[] parts = mLocaleCodes[position].split("_");
        Locale locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
        Locale.setDefault(locale);
        Resources res = getApplicationContext().getResources();
        // A copy of the current configuration is changed and then passed to updateConfiguration,
        // so the application's resources reload for the picked locale.
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());

        Intent intent = new Intent(LocaleSettings.this, FTIWizard.class);
        intent.putExtra(WIZARD_LAYOUT, FTIWizard.WIZARD_SCREEN_INTRO);
        startActivity(intent);
        // Finishing removes this page from the back stack before the wizard takes over.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed on key down so only onKeyUp acts on it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(LocaleSettings.this, FTIWizard.class);
            intent.putExtra(WIZARD_LAYOUT, FTIWizard.WIZARD_MAIN_INTRO);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
