/*
 * Robolectric tests of the main screen: the banner, the hotspot flow through both dialogs, and how
 * WifiApDialog validates input and selects the security entry. Each test gets an activity already
 * set up by the field initializer. The click and select helpers idle the main looper after acting,
 * so dialog listeners and spinner callbacks have run before anything is asserted.
 */
package com.sh.onetouchwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SHOneTouchWifiTest {

	private final SHOneTouchWifi activity = Robolectric.buildActivity(SHOneTouchWifi.class).setup().get();

	private void tapConfigure() {
		// Child 0 of R.id.main is taken as the configure button, since onCreate appends the banner
		// after it.
		click(((ViewGroup) activity.findViewById(R.id.main)).getChildAt(0));
	}

	private static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(WifiApDialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	private static void select(WifiApDialog dialog, int position) {
		((Spinner) dialog.findViewById(R.id.security)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheBanner() {
		View banner = ((ViewGroup) activity.findViewById(R.id.main)).getChildAt(1);
		assertTrue(banner instanceof AdView);
		// A non-zero height shows the banner measured itself from its AdSize inside the layout.
		assertTrue(banner.getHeight() > 0);
	}

	@Test
	public void saveAppliesTheConfigurationToTheHotspot() throws Exception {
		tapConfigure();
		WifiApInfoDialog info = (WifiApInfoDialog) ShadowDialog.getLatestDialog();
		click(info.getButton(DialogInterface.BUTTON_POSITIVE));
		WifiApDialog dialog = (WifiApDialog) ShadowDialog.getLatestDialog();
		type(dialog, R.id.ssid, "HomeNet");
		// Position 2 is the entry that wpa2ConfigurationSelectsTheWpa2Entry maps to key management
		// bit 4.
		select(dialog, 2);
		type(dialog, R.id.password, "secret123");
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// The configuration is read back through the same reflective getter the activity uses, so
		// the assertions see what the save wrote.
		WifiConfiguration config = (WifiConfiguration) WifiManager.class
				.getMethod("getWifiApConfiguration").invoke(wifiManager);
		assertEquals("HomeNet", config.SSID);
		assertEquals("secret123", config.preSharedKey);
		assertTrue(config.allowedKeyManagement.get(4));
	}

	@Test
	public void tickedInfoBoxSkipsTheInfoDialogNextTime() {
		tapConfigure();
		WifiApInfoDialog info = (WifiApInfoDialog) ShadowDialog.getLatestDialog();
		((CheckBox) info.findViewById(R.id.box_dontshow)).setChecked(true);
		click(info.getButton(DialogInterface.BUTTON_POSITIVE));
		ShadowDialog.getLatestDialog().dismiss();

		tapConfigure();
		assertTrue(ShadowDialog.getLatestDialog() instanceof WifiApDialog);
	}

	@Test
	public void wifiApDialogRules() {
		// A null configuration gives an empty form: save stays disabled until an SSID is typed,
		// and the password fields are hidden.
		WifiApDialog dialog = new WifiApDialog(activity, activity, null);
		dialog.show();
		Button save = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		View fields = dialog.findViewById(R.id.fields);
		assertFalse(save.isEnabled());
		assertEquals(View.GONE, fields.getVisibility());
		type(dialog, R.id.ssid, "HomeNet");
		assertTrue(save.isEnabled());

		// Position 1 shows the password fields and makes the password length count: five
		// characters disable save and ten enable it.
		select(dialog, 1);
		assertEquals(View.VISIBLE, fields.getVisibility());
		type(dialog, R.id.password, "short");
		assertFalse(save.isEnabled());
		type(dialog, R.id.password, "longenough");
		assertTrue(save.isEnabled());
		// Clearing the SSID disables save again even with a valid password.
		type(dialog, R.id.ssid, "");
		assertFalse(save.isEnabled());

		TextView password = (TextView) dialog.findViewById(R.id.password);
		CheckBox show = (CheckBox) dialog.findViewById(R.id.show_password);
		// Each click on the checkbox toggles the password between visible and hidden input types.
		show.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		show.performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
	}

	@Test
	public void wpa2ConfigurationSelectsTheWpa2Entry() {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "HomeNet";
		config.allowedKeyManagement.set(4);
		config.preSharedKey = "secret123";
		// An existing configuration preselects the matching spinner entry and fills in its
		// password.
		WifiApDialog dialog = new WifiApDialog(activity, activity, config);
		dialog.show();
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.security)).getSelectedItemPosition());
		assertEquals("secret123", ((TextView) dialog.findViewById(R.id.password)).getText().toString());
	}
}
