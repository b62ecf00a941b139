/*
 * Robolectric tests for house ads: PackageListLoader fetching and replacing the package list and
 * its images, SHOneTouchWifi choosing which ad to start, and the two buttons of SHAdActivity. A
 * local HTTP server answers paths ending in .xml with the served string and any other path with a
 * file under stubs/ads, counting those image requests. startServer installs an executor that holds
 * background tasks unrun, so the refresh an activity starts during setup never runs. Tests that
 * need refreshes switch to an inline executor after setup and then idle the main looper.
 */
package com.sh.onetouchwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.sh.services.PackageListLoader;
import com.sh.services.SHAdActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HouseAdsTest {

	private HttpServer server;
	/**
	 * Both fields are volatile because the server's handler thread reads served and bumps
	 * imageRequests while the test thread does the reverse.
	 */
	private volatile String served;
	private volatile int imageRequests;
	/**
	 * Tasks collected here are never run, so a setup-time refresh cannot contact the server or
	 * change files.
	 */
	private final List<Runnable> heldTasks = new ArrayList<Runnable>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back from the server address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body;
			if (path.endsWith(".xml")) {
				body = served.getBytes(StandardCharsets.UTF_8);
			} else {
				imageRequests++;
				// The request path keeps its leading slash, which File joins under stubs/ads, so
				// /blue_game.png reads stubs/ads/blue_game.png.
				body = Files.readAllBytes(new File("stubs/ads", path).toPath());
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// the tasks that the activity starts itself wait here, unrun
		ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	/**
	 * The image name serves as package name, file name and store id, so one argument fixes every
	 * expected value.
	 */
	private String pkg(String image, int displayCount) {
		return "<package name=\"" + image + "\" img_url=\"" + url(image)
				+ "\" img_name=\"" + image + "\" display_count=\"" + displayCount
				+ "\" store_url=\"market://details?id=" + image + "\"/>";
	}

	private static String list(String... packages) {
		return "<packages>" + String.join("", packages) + "</packages>";
	}

	private static Bitmap decode(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Idling runs what the finished tasks posted to the main looper, which is when files and
	 * preferences get updated.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refreshDownloadsTheListAndImagesOnceAndForcedRefreshReplacesThem() throws Exception {
		SHOneTouchWifi activity = Robolectric.buildActivity(SHOneTouchWifi.class).setup().get();
		// Switched only after setup, so only the loader calls made by this test run, and they run
		// inline.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		File dir = activity.getDataDir();
		String url = url(SHOneTouchWifi.PACKAGES_FILE);
		PackageListLoader loader = new PackageListLoader(activity);

		served = list(pkg("blue_game.png", 1), pkg("orange_game.png", 1));
		loader.refreshPackages(false, url, SHOneTouchWifi.PACKAGES_FILE);
		idle();
		assertEquals(2, loader.loadPackages(SHOneTouchWifi.PACKAGES_FILE).size());
		// Checking a decoded pixel shows the saved bytes are the served image rather than just a
		// created file.
		assertEquals(Color.rgb(30, 90, 200),
				decode(new File(dir, "blue_game.png")).getPixel(0, 0));
		assertTrue(new File(dir, "orange_game.png").exists());
		assertEquals(2, imageRequests);

		// A non-forced refresh with the same list is expected to download no image, so the count
		// stays at 2.
		loader.refreshPackages(false, url, SHOneTouchWifi.PACKAGES_FILE);
		idle();
		assertEquals(2, imageRequests);

		SharedPreferences prefs = activity.getSharedPreferences(SHOneTouchWifi.PREFS, 0);
		// AD_COUNT is set first so the forced refresh can be seen to reset it to 0.
		prefs.edit().putInt(SHOneTouchWifi.AD_COUNT, 2).apply();
		served = list(pkg("orange_game.png", 1));
		// The forced refresh with a one-package list is expected to delete blue_game.png and
		// download orange_game.png again, which takes the count from 2 to 3.
		loader.refreshPackages(true, url, SHOneTouchWifi.PACKAGES_FILE);
		idle();
		assertEquals(1, loader.loadPackages(SHOneTouchWifi.PACKAGES_FILE).size());
		assertFalse(new File(dir, "blue_game.png").exists());
		assertTrue(new File(dir, "orange_game.png").exists());
		assertEquals(3, imageRequests);
		assertEquals(0, prefs.getInt(SHOneTouchWifi.AD_COUNT, -1));
	}

	@Test
	public void refreshDownloadsAnUnreadableListAgainAndSkipsAnImageThatDoesNotDecode() throws Exception {
		SHOneTouchWifi activity = Robolectric.buildActivity(SHOneTouchWifi.class).setup().get();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		File dir = activity.getDataDir();
		// A truncated list file is written first; the refresh is expected to treat it as
		// unreadable and fetch the list again.
		Files.write(new File(dir, SHOneTouchWifi.PACKAGES_FILE).toPath(), "<packages><pack".getBytes(StandardCharsets.UTF_8));

		// The server answers not_an_image.xml with the list XML, so its bytes do not decode as an
		// image and the file is expected not to be kept.
		served = list(pkg("not_an_image.xml", 1), pkg("blue_game.png", 1));
		new PackageListLoader(activity).refreshPackages(false, url(SHOneTouchWifi.PACKAGES_FILE), SHOneTouchWifi.PACKAGES_FILE);
		idle();
		assertFalse(new File(dir, "not_an_image.xml").exists());
		assertTrue(new File(dir, "blue_game.png").exists());
	}

	/**
	 * Each call sets up a new activity, while files and preferences persist within the test, so
	 * every call moves AD_COUNT one slot on.
	 */
	private Intent startedAd() {
		SHOneTouchWifi activity = Robolectric.buildActivity(SHOneTouchWifi.class).setup().get();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsEachPackageItsDisplayCountThenAsksForANewList() throws Exception {
		// No refresh runs here because the setup-time tasks are held, so each start shows only the
		// choice made by showHouseAd.
		File dir = RuntimeEnvironment.getApplication().getDataDir();
		File listFile = new File(dir, SHOneTouchWifi.PACKAGES_FILE);
		Files.write(listFile.toPath(), list(pkg("a.png", 2), pkg("b.png", 1)).getBytes(StandardCharsets.UTF_8));
		new File(dir, "a.png").createNewFile();
		new File(dir, "b.png").createNewFile();

		// Display counts 2 and 1 give the order a, a, b.
		for (String image : new String[] {"a.png", "a.png", "b.png"}) {
			Intent ad = startedAd();
			assertEquals(SHAdActivity.class.getName(), ad.getComponent().getClassName());
			assertEquals("market://details?id=" + image, ad.getStringExtra("store_url"));
			assertEquals(new File(dir, image).getPath(), ad.getStringExtra("image_url"));
		}
		// The fourth start finds every slot used, starts nothing, and is expected to remove the
		// list and its images.
		assertNull(startedAd());
		assertFalse(listFile.exists());
		assertFalse(new File(dir, "a.png").exists());
	}

	@Test
	public void adGetOpensTheStoreAndCloseFinishes() {
		Intent intent = new Intent().putExtra("store_url", "market://details?id=a")
				.putExtra("image_url", new File("stubs/ads/blue_game.png").getAbsolutePath());
		SHAdActivity ad = Robolectric.buildActivity(SHAdActivity.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) ad.findViewById(R.id.sh_ad);
		assertNotNull(layout.getBackground());
		// Child 0 is expected to open the store and finish the activity; child 1, on the second
		// instance, only finishes it.
		layout.getChildAt(0).performClick();
		Intent store = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=a", store.getDataString());
		assertTrue(ad.isFinishing());

		SHAdActivity closed = Robolectric.buildActivity(SHAdActivity.class, intent).setup().get();
		((ViewGroup) closed.findViewById(R.id.sh_ad)).getChildAt(1).performClick();
		assertNull(shadowOf(closed).getNextStartedActivity());
		assertTrue(closed.isFinishing());
	}
}
