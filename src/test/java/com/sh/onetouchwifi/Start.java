/*
 * Works because the inline executor makes each list refresh finish during setup: the first start
 * has no list yet and only fetches one, and the second start reads that list and starts an ad.
 * After idling, it reports the next started activity and the data directory contents, then draws
 * each decor view into a bitmap.
 */
package com.sh.onetouchwifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sh.services.SHAdActivity;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Not a test: starts the app in Robolectric as a phone would (mvn -q test -Dtest=Start), twice, so that
// the second start shows a house ad from the list that the first one downloaded, and saves both screens.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (int run = 1; run <= 2; run++) {
			SHOneTouchWifi activity = Robolectric.buildActivity(SHOneTouchWifi.class).setup().get();
			// Idling runs whatever the inline tasks posted before the started activity is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent ad = shadowOf(activity).getNextStartedActivity();
			System.out.println("start " + run + ": SHOneTouchWifi shows its main screen, started "
					+ (ad == null ? "no house ad" : "SHAdActivity for " + ad.getStringExtra("store_url"))
					+ "; data dir: " + Arrays.toString(activity.getDataDir().list()));
			save(activity, "target/main-screen.png");
			if (ad != null) {
				// The second run overwrites both images, so the saved files show the last start.
				save(Robolectric.buildActivity(SHAdActivity.class, ad).setup().get(), "target/house-ad.png");
			}
		}
	}

	private static void save(Activity activity, String path) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The qualifiers give 360 by 640 dp at xhdpi density 2, so the bitmap is 720 by 1280
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + path);
	}
}
