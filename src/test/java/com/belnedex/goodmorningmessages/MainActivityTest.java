/*
 * Robolectric tests of the single-image screen, each reaching it as a user would, by tapping a
 * cell in the launcher's grid and building MainActivity from the intent that tap started. Helpers
 * press a button and idle the main looper, then read back the bitmap in the image view or the next
 * started activity, comparing against resources decoded by name. Tests cover stepping between
 * images, colour filters, rotation, scaling, saving, wallpaper, sharing, store links and the
 * interstitial on every fifth action.
 */
package com.belnedex.goodmorningmessages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * Set by open(), which every test calls first, since the helpers read views from this
	 * activity.
	 */
	private MainActivity activity;

	/** Opens image n as the app does: by tapping it in the launcher's grid. */
	private void open(int n) {
		LaunchActivity launcher = LaunchActivityTest.launch();
		GridView grid = launcher.findViewById(R.id.gallerysection);
		// A null view is enough for performItemClick; position and id n - 1 select image n.
		grid.performItemClick(null, n - 1, n - 1);
		activity = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
	}

	private void press(int id) {
		click(activity.findViewById(id));
	}

	private static void click(View view) {
		assertTrue(view.performClick());
		// Clicks may post work to the main looper; idling runs it so the assertions see its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private Bitmap shown() {
		// Reads the bitmap currently in the main image view; the cast fails if that view holds a
		// drawable that is not a bitmap.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
	}

	private Bitmap drawable(String name) {
		// The unmodified resource, decoded for comparison with what the screen shows.
		return BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier(name, "drawable", activity.getPackageName()));
	}

	private void assertShowsUncoloured(int n) {
		Bitmap shown = shown(), source = drawable("image" + n);
		// An image not yet coloured or rotated is expected to be one pixel smaller in each
		// dimension than its resource, with its corner pixel unchanged.
		assertEquals(source.getWidth() - 1, shown.getWidth());
		assertEquals(source.getHeight() - 1, shown.getHeight());
		assertEquals(source.getPixel(0, 0), shown.getPixel(0, 0));
	}

	private void assertSize(int width, int height) {
		assertEquals(width, shown().getWidth());
		assertEquals(height, shown().getHeight());
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void showsTheTappedImageWithEachButtonsArtAndNoPreviousOnImage1() {
		open(1);
		assertShowsUncoloured(1);
		int[] buttons = { R.id.changecolor, R.id.setaswallpaper, R.id.scaleimage, R.id.rotateimage, R.id.downloadimage,
				R.id.ratemyapp, R.id.checkmyaps, R.id.colobaration, R.id.previous, R.id.next };
		String[] art = { "colorit", "wallpaper", "scale", "rotate", "ic_action_download", "ic_rate_myapp", "ic_other_apps",
				"ic_action_share", "previousnew", "nextnew" };
		// Each button's background must match its named drawable pixel for pixel; the name is the
		// failure message.
		for (int i = 0; i < buttons.length; i++) {
			BitmapDrawable background = (BitmapDrawable) activity.findViewById(buttons[i]).getBackground();
			assertTrue(art[i], background.getBitmap().sameAs(drawable(art[i])));
		}
		// Image 1 is the first, so previous is hidden.
		assertEquals(View.INVISIBLE, visibility(R.id.previous));
		assertEquals(View.VISIBLE, visibility(R.id.next));
	}

	@Test
	public void previousStepsBackToAnUncolouredUnrotatedImageAndHidesAtImage1() {
		open(2);
		press(R.id.changecolor);
		press(R.id.rotateimage);
		press(R.id.previous);
		assertShowsUncoloured(1);
		assertEquals(View.INVISIBLE, visibility(R.id.previous));
		// Expects the size of a single quarter turn, so the rotation applied to image 2 must not
		// carry over to image 1.
		press(R.id.rotateimage);
		assertSize(11, 15);
	}

	@Test
	public void nextStepsToImage200AndHidesThere() {
		// Image 200 is not among the grid's 199 cells, so the test reaches it by stepping next
		// from 199.
		open(199);
		press(R.id.next);
		assertShowsUncoloured(200);
		assertEquals(View.INVISIBLE, visibility(R.id.next));
		assertEquals(View.VISIBLE, visibility(R.id.previous));
	}

	@Test
	public void colourCyclesThroughTheFilters() {
		open(5);
		int source = drawable("image5").getPixel(0, 0);
		// Expected filter colour for each press, in order; after two whites the cycle wraps back
		// to blue.
		int[] cycle = { Color.BLUE, Color.GREEN, Color.YELLOW, Color.GRAY, Color.CYAN, Color.RED, Color.WHITE, Color.WHITE, Color.BLUE };
		for (int color : cycle) {
			press(R.id.changecolor);
			int pixel = shown().getPixel(0, 0);
			assertChannel(Color.red(source) * Color.red(color), Color.red(pixel), color);
			assertChannel(Color.green(source) * Color.green(color), Color.green(pixel), color);
			// The filter adds 1 to blue.
			assertChannel(Color.blue(source) * Color.blue(color) + (color == Color.WHITE ? 0 : 255), Color.blue(pixel), color);
		}
	}

	private static void assertChannel(int scaled, int actual, int color) {
		// Compares a channel with source times filter over 255, within 1; e.g. a source red of 200
		// under gray (136) expects about 106.7. The hex colour names the failing step.
		assertEquals(Integer.toHexString(color), scaled / 255f, actual, 1f);
	}

	@Test
	public void rotateTurnsTheUnrotatedImageBy90180270And0() {
		open(5);
		// Sizes after each of five presses alternate; the fourth, back at 0 degrees, is the
		// unrotated 15 x 11, and the fifth starts the cycle again.
		int[][] sizes = { { 11, 15 }, { 15, 11 }, { 11, 15 }, { 15, 11 }, { 11, 15 } };
		for (int[] size : sizes) {
			press(R.id.rotateimage);
			assertSize(size[0], size[1]);
		}
	}

	@Test
	public void scaleShows150By100() {
		open(5);
		press(R.id.scaleimage);
		assertSize(150, 100);
	}

	@Test
	public void saveWritesThePngAndToasts() throws Exception {
		open(5);
		// The file name carries the minute of saving, so the stamp is taken before the press and,
		// if no such file exists, again after, covering a minute that rolls over in between.
		String before = stamp();
		press(R.id.downloadimage);
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.belnedex.goodmorningmessages/Files");
		File saved = new File(dir, "MI_" + before + ".jpg");
		if (!saved.exists())
			saved = new File(dir, "MI_" + stamp() + ".jpg");
		assertPng(saved);
		assertEquals("Download completed.", ShadowToast.getTextOfLatestToast());
	}

	private static String stamp() {
		// Zero-padded day, month and four-digit year, an underscore, then 24-hour hour and minute,
		// in the default locale and time zone.
		return new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
	}

	private void assertPng(File file) throws Exception {
		byte[] signature = new byte[4];
		try (FileInputStream in = new FileInputStream(file)) {
			// Fails if the file holds fewer than four bytes.
			assertEquals(4, in.read(signature));
		}
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, signature);
		// The decoded file must match the displayed bitmap pixel for pixel, so what is saved is
		// what is shown.
		assertTrue(BitmapFactory.decodeFile(file.getPath()).sameAs(shown()));
	}

	@Test
	public void wallpaperCancelDoesNothingAndOkCropsTheSavedImageOrToastsWithoutACropApp() throws Exception {
		open(5);
		press(R.id.setaswallpaper);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select as wallpaper", shadowOf(dialog).getTitle().toString());
		click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		// Cancelling starts no activity.
		assertNull(started());

		press(R.id.setaswallpaper);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// OK saves the image and hands its file to a crop activity that is asked to set the
		// wallpaper.
		Intent crop = started();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("image/*", crop.getType());
		assertPng(new File(crop.getData().getPath()));
		assertEquals("true", crop.getStringExtra("crop"));
		assertTrue(crop.getBooleanExtra("set-as-wallpaper", false));

		// From here startActivity throws when nothing resolves the intent; no crop handler is
		// registered, so the toast path runs.
		shadowOf(activity.getApplication()).checkActivities(true);
		press(R.id.setaswallpaper);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("No app can set the wallpaper.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheImageFromTheMediaStore() {
		open(5);
		press(R.id.colobaration);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Stripping the trailing numeric row id leaves the external images content URI, showing
		// the image was inserted into the media store.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), image.toString().replaceFirst("/\\d+$", ""));
	}

	@Test
	public void shareFallsBackToTextWhenTheMediaStoreRefuses() {
		// Registered before open() so the activity's resolver finds this provider; its insert
		// always throws SecurityException, which forces the plain-text fallback.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { throw new SecurityException("no storage permission"); }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		open(5);
		press(R.id.colobaration);
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals(Intent.ACTION_SEND, send.getAction());
	}

	@Test
	public void rateOpensThisAppsStorePage() {
		open(5);
		press(R.id.ratemyapp);
		assertEquals(Uri.parse("market://details?id=com.belnedex.goodmorningmessages"), started().getData());
	}

	@Test
	public void otherAppsOpensTheDevelopersStorePage() {
		open(5);
		press(R.id.checkmyaps);
		assertEquals(Uri.parse("market://details?id=Sample+Developer"), started().getData());
	}

	@Test
	public void storePagesOpenOnTheWebWhenNoStoreAppAnswers() {
		open(5);
		// With unresolvable intents throwing, only the browser registered below answers, and only
		// for http and https, so market links fail and the web links are used.
		shadowOf(activity.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		packages.addIntentFilterForActivity(browser, web);

		press(R.id.ratemyapp);
		assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.belnedex.goodmorningmessages"), started().getData());
		press(R.id.checkmyaps);
		assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"), started().getData());
	}

	@Test
	public void everyFifthActionShowsAnInterstitial() {
		open(5);
		// Four actions stay below the count, so no interstitial log appears yet.
		int[] actions = { R.id.changecolor, R.id.rotateimage, R.id.scaleimage, R.id.next };
		for (int id : actions)
			press(id);
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		press(R.id.ratemyapp);
		// The fifth action, here rating, logs exactly one interstitial.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}
}
