/*
 * A full-screen activity that shows one ad image as its background, with close and get actions.
 * closeAd and getGame take a View so they can act as layout click handlers. getGame opens the
 * store link from the launching intent and then finishes, and the back key also finishes the
 * activity.
 */
package com.sh.services;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sh.onetouchwifi.R;

public class SHAdActivity extends Activity {
	
	String storeUrl = null;
	String imageUrl = null;

	public void closeAd(View v) {
		this.finish();
	}
	
	public void getGame(View v) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setBackgroundDrawable(null);

		final Intent intent = getIntent();
		storeUrl = intent.getStringExtra("store_url");
		// image_url is used as a local file path, not downloaded; createFromPath returns null for
		// a missing or undecodable file, which leaves no background.
		imageUrl = intent.getStringExtra("image_url");
		this.setContentView(R.layout.sh_ad_layout);

		RelativeLayout adLayout = (RelativeLayout)this.findViewById(R.id.sh_ad);
		
		// setBackground exists only from API 16, so older versions use the older setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			adLayout.setBackground(Drawable.createFromPath(imageUrl));
		} else {
			adLayout.setBackgroundDrawable(Drawable.createFromPath(imageUrl));
		}
	}
}
