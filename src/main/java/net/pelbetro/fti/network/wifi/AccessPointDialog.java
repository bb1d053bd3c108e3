/*
 * Builds the connect dialog for one AccessPointState and, on Connect, writes the user's input into
 * that state and passes it to WifiLayer. setState and setMode, and for mode 1 also
 * setAutoSecurityAllowed, must be called before the dialog is first shown, because onCreate picks
 * the layout and fills the views from them. The show-password checkbox switches the password field
 * between masked and plain text.
 */
package net.pelbetro.fti.network.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.pelbetro.fti.R;

/**
 * Asks what a connect needs. Mode 0: the access point's name, security and signal, a password when
 * it has security. Mode 1: another network by SSID and security. Mode 2: the password again after
 * it was refused. Connect hands the state to WifiLayer.connectToNetwork.
 */
public class AccessPointDialog extends AlertDialog implements DialogInterface.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	static final int MODE_INFO = 0;
	static final int MODE_CONFIGURE = 1;
	static final int MODE_RETRY_PASSWORD = 2;

	/**
	 * Spinner positions map onto this order, after the "Auto" entry when it is offered, so the
	 * security entry arrays must list their choices in this order.
	 */
	private static final String[] SECURITIES = { AccessPointState.OPEN, AccessPointState.WEP,
			AccessPointState.WPA, AccessPointState.WPA2 };

	private final WifiLayer mWifiLayer;
	/**
	 * Read in every mode, configure included, where its security picks the password prompt, so it
	 * must not be null.
	 */
	private AccessPointState mState;
	private int mMode;
	private boolean mAutoSecurityAllowed = true;

	private EditText mSsidEdit;
	private Spinner mSecuritySpinner;
	private EditText mPasswordEdit;

	public AccessPointDialog(Context context, WifiLayer wifiLayer) {
		super(context);
		mWifiLayer = wifiLayer;
	}

	public void setState(AccessPointState state) {
		mState = state;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	/** Whether the security choice of mode 1 offers "Auto" (the security the scan saw). */
	public void setAutoSecurityAllowed(boolean allowed) {
		mAutoSecurityAllowed = allowed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Context context = getContext();
		// Any mode other than 1 or 2 gets the info layout.
		int layout = mMode == MODE_CONFIGURE ? R.layout.wifi_ap_configure
				: mMode == MODE_RETRY_PASSWORD ? R.layout.wifi_ap_retry_password : R.layout.wifi_ap_info;
		View view = getLayoutInflater().inflate(layout, null);
		setView(view);
		if (mMode != MODE_CONFIGURE) setTitle(mState.getHumanReadableSsid());

		mPasswordEdit = view.findViewById(R.id.password_edit);
		((CheckBox) view.findViewById(R.id.show_password_checkbox)).setOnCheckedChangeListener(this);
		TextView passwordText = view.findViewById(R.id.password_text);
		passwordText.setText(AccessPointState.WEP.equals(mState.security) ? R.string.please_type_hex_key
				: R.string.please_type_passphrase);

		if (mMode == MODE_CONFIGURE) {
			mSsidEdit = view.findViewById(R.id.ssid_edit);
			mSecuritySpinner = view.findViewById(R.id.security_spinner);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
					mAutoSecurityAllowed ? R.array.wifi_security_entries : R.array.wifi_security_without_auto_entries,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSecuritySpinner.setAdapter(adapter);
		} else if (mMode == MODE_INFO) {
			ViewGroup table = view.findViewById(R.id.table);
			addInfoRow(table, R.string.security, mState.getSecurityName());
			// Only a state seen in the last scan has a signal to show. For example, a strong -50
			// dBm maps to level 3 of 0 to 3.
			if (mState.seen) {
				int[] levels = { R.string.wifi_signal_0, R.string.wifi_signal_1, R.string.wifi_signal_2,
						R.string.wifi_signal_3 };
				addInfoRow(table, R.string.signal,
						context.getString(levels[WifiManager.calculateSignalLevel(mState.signal, 4)]));
			}
			// With no security the password widgets are hidden, but the field stays empty, so
			// onClick leaves the password alone.
			if (!mState.hasSecurity()) {
				passwordText.setVisibility(View.GONE);
				mPasswordEdit.setVisibility(View.GONE);
				view.findViewById(R.id.show_password_checkbox).setVisibility(View.GONE);
			} else if (mState.hasPassword()) {
				// The hint tells the user that an empty field keeps the known key, since onClick
				// only stores a non-empty password.
				mPasswordEdit.setHint(R.string.wifi_password_unchanged);
			}
		}

		setButton(BUTTON_POSITIVE, context.getString(R.string.connect), this);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
		// The view and buttons are set before super.onCreate, which lays out the alert from them.
		super.onCreate(savedInstanceState);
	}

	private void addInfoRow(ViewGroup table, int nameResId, String value) {
		View row = getLayoutInflater().inflate(R.layout.wifi_ap_info_row, table, false);
		((TextView) row.findViewById(R.id.name)).setText(nameResId);
		((TextView) row.findViewById(R.id.value)).setText(value);
		table.addView(row);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != BUTTON_POSITIVE) return;
		if (mMode == MODE_CONFIGURE) {
			mState.ssid = mSsidEdit.getText().toString();
			// With Auto offered, position 0 gives pos -1 and a null security that connectToNetwork
			// resolves, and position 2 gives pos 1, which is WEP. Without Auto, position 0 is
			// OPEN.
			int pos = mSecuritySpinner.getSelectedItemPosition() - (mAutoSecurityAllowed ? 1 : 0);
			mState.security = pos < 0 ? null : SECURITIES[pos];
		}
		String password = mPasswordEdit.getText().toString();
		// An empty field keeps the existing password, such as the key a remembered network's
		// configuration already holds.
		if (password.length() > 0) mState.setPassword(password);
		mWifiLayer.connectToNetwork(mState);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		mPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
				? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
	}
}
