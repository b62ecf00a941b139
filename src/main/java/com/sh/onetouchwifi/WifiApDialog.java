/*
 * An alert dialog for editing a hotspot configuration: network name, a security type picked from a
 * spinner, and a password. The constructor derives the starting security index from a passed
 * configuration, and onCreate inflates the layout, pre-fills the fields and registers the dialog
 * itself as text, click and selection listener. Each edit or spinner change updates the shared
 * mSecurityTypeIndex, shows or hides the extra fields and re-checks whether saving is allowed.
 * Callers read the result through buildConfiguration, which needs onCreate to have run first so
 * the views exist.
 */
package com.sh.onetouchwifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class WifiApDialog extends AlertDialog implements TextWatcher,
View.OnClickListener, AdapterView.OnItemSelectedListener {

	// Security index (matches the spinner position): 0 = open, 1 = WPA PSK, 2 = WPA2 PSK
	public static int securityTypeOf(WifiConfiguration config) {
		// WPA PSK is tested first, so a configuration with both bits set maps to 1.
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			return 1;
		}
		// 4 is the WPA2 PSK key management bit
		if (config.allowedKeyManagement.get(4)) {
			return 2;
		}
		// A configuration with neither bit set, whatever other key management it allows, maps to 0
		// (open).
		return 0;
	}

	/**
	 * Receives both the save and the cancel button clicks; it is attached to the buttons in
	 * onCreate.
	 */
	private final DialogInterface.OnClickListener mListener;
	private View mView;
	private TextView mSsidView;
	private EditText mPasswordView;

	/**
	 * Shared security state read by updateOkButton, updateFieldsVisibility and buildConfiguration;
	 * it stays 0 when no configuration is passed.
	 */
	private int mSecurityTypeIndex = 0;
	
	
	/**
	 * May be null for a blank dialog; it is only read to pre-fill the fields in onCreate.
	 */
	WifiConfiguration mWifiConfig = null;

	public WifiApDialog(Context context, DialogInterface.OnClickListener listener,
			WifiConfiguration wifiConfig) {
		super(context);
		mListener = listener;
		mWifiConfig = wifiConfig;
		if (wifiConfig != null) {
			mSecurityTypeIndex = securityTypeOf(wifiConfig);
		}
	}

	private void updateOkButton() {
		// Runs only from onCreate, after super.onCreate has created the buttons, and from the
		// listeners registered there.
		Button button = getButton(DialogInterface.BUTTON_POSITIVE);
		// Saving is blocked when the name is empty, or when WPA or WPA2 is chosen and the password
		// has fewer than 8 characters; e.g. index 2 with a 7-character password disables the
		// button, while index 0 ignores the password.
		if (((this.mSsidView != null) && (this.mSsidView.length() == 0))
				|| (((this.mSecurityTypeIndex == 1) || (this.mSecurityTypeIndex == 2)) && (this.mPasswordView
						.length() < 8))) {
			button.setEnabled(false);
			return;
		}
		button.setEnabled(true);
	}

	private void updateFieldsVisibility() {
		// The R.id.fields group is hidden for open networks (index 0) and shown for either WPA
		// type.
		View hideView = this.mView.findViewById(R.id.fields);
		if (this.mSecurityTypeIndex == 0) {
			hideView.setVisibility(View.GONE);
		} else {
			hideView.setVisibility(View.VISIBLE);
		}
	}

	public WifiConfiguration buildConfiguration() {
		
		// A new configuration is built on each call, so the configuration passed to the
		// constructor is left as it was.
		WifiConfiguration config = new WifiConfiguration();
		// The name is stored exactly as typed, with no quotes added.
		config.SSID = this.mSsidView.getText().toString();		
		
		
		switch (this.mSecurityTypeIndex) {
		case 0: {
			config.allowedKeyManagement.set(KeyMgmt.NONE);
			break;
		}
		case 1: {
			config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			// An empty password leaves preSharedKey unset.
			if (this.mPasswordView.length() != 0) {
				config.preSharedKey = mPasswordView.getText().toString();
			}
			break;
		}
		case 2: {
			config.allowedKeyManagement.set(4);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			if (this.mPasswordView.length() != 0) {
				config.preSharedKey = this.mPasswordView.getText().toString();
			}
			break;
		}
		// Any index outside 0 to 2 makes the method return null.
		default: {
			config = null;
		}
		
		}
		return config;
	}

	/**
	 * Each edit to either the name or the password re-checks the save button.
	 */
	public void afterTextChanged(Editable s) {
		updateOkButton();
	}

	public void beforeTextChanged(CharSequence s,
			int start, int count, int after) {
	}

	/**
	 * Only the show-password checkbox is registered for clicks, so the view is always that
	 * checkbox; checked shows the password as plain text and unchecked masks it.
	 */
	public void onClick(View view) {
		this.mPasswordView
		.setInputType((((CheckBox) view).isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The view, title and buttons are set before super.onCreate, because AlertDialog builds
		// its content from them during that call.
		mView = getLayoutInflater().inflate( R.layout.wifi_ap_dialog, null);		
		Spinner securityTypeView = (Spinner) mView.findViewById(R.id.security);
		this.setView(mView);
		this.setInverseBackgroundForced(true);
		Context context = getContext();
		this.setTitle(R.string.wifi_tether_configure_ap_text);
		mView.findViewById(R.id.type).setVisibility(View.VISIBLE);
		mSsidView = (TextView) mView.findViewById(R.id.ssid);
		mPasswordView = (EditText) mView.findViewById(R.id.password);	
		this.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.wifi_save), mListener);
		this.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.wifi_cancel), mListener);			
		if (mWifiConfig != null) {
			this.mSsidView.setText(mWifiConfig.SSID);
			securityTypeView.setSelection(this.mSecurityTypeIndex);
			// The password is copied only for the WPA types, which matches buildConfiguration
			// ignoring it for open networks.
			if (this.mSecurityTypeIndex == 1 || this.mSecurityTypeIndex == 2) {
				this.mPasswordView.setText(mWifiConfig.preSharedKey);
			}
		}
		
		this.mSsidView.addTextChangedListener(this);
		this.mPasswordView.addTextChangedListener(this);
		((CheckBox) this.mView.findViewById(R.id.show_password))
		.setOnClickListener(this);
		securityTypeView.setOnItemSelectedListener(this);

		super.onCreate(savedInstanceState);

		// Runs once now so the initial visibility and button state match the pre-filled fields
		// without waiting for a listener event.
		updateFieldsVisibility();
		updateOkButton();
	}

	public void onItemSelected(AdapterView<?> parent,
			View view, int position, long id) {
		// The position is used as the index without change, so reordering the spinner entries
		// would change which key management buildConfiguration sets.
		this.mSecurityTypeIndex = position;
		updateFieldsVisibility();
		updateOkButton();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
	}
}
