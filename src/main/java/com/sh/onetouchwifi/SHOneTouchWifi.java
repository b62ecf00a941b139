/*
 * Builds the main screen: on creation it adds a banner ad, then picks a house ad from a saved
 * package list and starts SHAdActivity for it. It also lets the user set the Wi-Fi hotspot
 * configuration through two dialogs that both report to onClick. The first is an info dialog,
 * skipped once its box has been ticked. The second is the configuration dialog, whose positive
 * button writes the configuration. The preferences under PREFS hold the house-ad counter and the
 * info-dialog flag.
 */
package com.sh.onetouchwifi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.sh.services.AdBannerManager;
import com.sh.services.AdPackage;
import com.sh.services.PackageListLoader;
import com.sh.services.SHAdActivity;

import java.io.File;
import java.util.List;

public class SHOneTouchWifi extends Activity implements DialogInterface.OnClickListener {

	public static final String PACKAGES_FILE = "packages.xml";
	static final String PREFS = "onetouchwifi";
	static final String AD_COUNT = "ad_count";
	static final String DONT_SHOW_INFO = "dont_show_info";

	private AdBannerManager adBannerManager = new AdBannerManager();
	private SharedPreferences prefs;
	private WifiManager wifiManager;
	private WifiApInfoDialog infoDialog;
	private WifiApDialog apDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// The banner is appended after the layout's existing children, so the tests find it as
		// child 1 of R.id.main.
		adBannerManager.init(this, getString(R.string.ad_unit_id));
		((LinearLayout) findViewById(R.id.main)).addView(adBannerManager.getAdView());
		adBannerManager.buildRequest();
		adBannerManager.loadAd();

		showHouseAd();
	}

	// Shows the next package of the saved list, each display_count times in order,
	// and asks for a new list once all of them have been shown.
	private void showHouseAd() {
		PackageListLoader loader = new PackageListLoader(this);
		boolean forceReload = false;
		// With no saved list no ad is shown now, and the refresh below still runs with forceReload
		// false.
		List<AdPackage> packages = loader.fileExists(PACKAGES_FILE) ? loader.loadPackages(PACKAGES_FILE) : null;
		if (packages != null) {
			// AD_COUNT is a position across all display slots; subtracting each displayCount walks
			// to the package that owns it. With counts 2 and 1, AD_COUNT 2 leaves 0 after the
			// first package and picks the second, and AD_COUNT 3 finds none.
			int count = prefs.getInt(AD_COUNT, 0);
			int shown = count;
			AdPackage next = null;
			for (AdPackage adPackage : packages) {
				if (shown < adPackage.displayCount) {
					next = adPackage;
					break;
				}
				shown -= adPackage.displayCount;
			}
			// Every slot has been used, so no ad is started and the refresh is forced.
			if (next == null) {
				forceReload = true;
			} else {
				Intent intent = new Intent(this, SHAdActivity.class);
				intent.putExtra("store_url", next.storeUrl);
				intent.putExtra("image_url", new File(getDataDir(), next.imageName).getPath());
				startActivity(intent);
				// The counter only advances when an ad was actually started.
				prefs.edit().putInt(AD_COUNT, count + 1).apply();
			}
		}
		// Runs on every creation, whether or not an ad was started.
		loader.refreshPackages(forceReload, getString(R.string.ads_url), PACKAGES_FILE);
	}

	public void resetAdCount() {
		prefs.edit().putInt(AD_COUNT, 0).apply();
	}

	public void configureHotspot(View v) {
		if (prefs.getBoolean(DONT_SHOW_INFO, false)) {
			showWifiApDialog();
		} else {
			infoDialog = new WifiApInfoDialog(this, this);
			infoDialog.show();
		}
	}

	private void showWifiApDialog() {
		WifiConfiguration config = null;
		try {
			// The hotspot is read through reflection; any failure is printed and leaves config
			// null, which the dialog accepts.
			config = (WifiConfiguration) WifiManager.class.getMethod("getWifiApConfiguration")
					.invoke(wifiManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		apDialog = new WifiApDialog(this, this, config);
		apDialog.show();
	}

	public void onClick(DialogInterface dialog, int which) {
		// Negative and neutral buttons of both dialogs do nothing.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		if (dialog == infoDialog) {
			// The checkbox state is saved before the next dialog opens, so the next
			// configureHotspot call already sees it.
			prefs.edit().putBoolean(DONT_SHOW_INFO, infoDialog.isDontShowChecked()).apply();
			showWifiApDialog();
		} else if (dialog == apDialog) {
			try {
				WifiManager.class.getMethod("setWifiApConfiguration", WifiConfiguration.class)
						.invoke(wifiManager, apDialog.buildConfiguration());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
