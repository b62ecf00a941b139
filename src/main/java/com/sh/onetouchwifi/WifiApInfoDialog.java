/*
 * Shows an information dialog built from the wifi_ap_info layout, with a confirm and a cancel
 * button that both go to the caller's listener. onCreate inflates the view and finds the
 * don't-show checkbox before super.onCreate builds the dialog.
 */
package com.sh.onetouchwifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class WifiApInfoDialog extends AlertDialog{
	
	private final DialogInterface.OnClickListener mListener;
	private View mView;
	
	/**
	 * This is null until onCreate runs.
	 */
	CheckBox dontShowCheckBox;
	
	public WifiApInfoDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context);
		mListener = listener;
	}
	
	public boolean isDontShowChecked() {
		// Calling this before the dialog is created throws, because the checkbox is looked up in
		// onCreate.
		return dontShowCheckBox.isChecked();
	}

	
	protected void onCreate(Bundle savedInstanceState) {
		mView = getLayoutInflater().inflate( R.layout.wifi_ap_info, null);		
		this.setView(mView);
		this.setInverseBackgroundForced(true);
		Context context = getContext();
		this.setTitle(R.string.wifi_tether_configure_info);		
		
		dontShowCheckBox = (CheckBox) mView.findViewById(R.id.box_dontshow);
		
		this.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(R.string.wifi_gotit), mListener);
		this.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(R.string.wifi_cancel), mListener);			
	
		super.onCreate(savedInstanceState);
	}
	
}
