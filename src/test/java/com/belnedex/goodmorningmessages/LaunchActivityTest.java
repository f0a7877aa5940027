/*
 * Robolectric tests that start the app through its launcher entry and check the gallery grid. They
 * expect two banner views, 199 thumbnails whose first and last match image1 and image199, and a
 * tap that starts MainActivity with the image number and image count as extras. Other test classes
 * reuse launch() to reach the gallery the same way.
 */
package com.belnedex.goodmorningmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityTest {

	/** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity of the package. */
	static LaunchActivity launch() {
		// resolveActivity gives null if the manifest declares no launcher activity for this
		// package, so the next line throws and every test using this helper fails.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		// setup() drives the activity through create, start and resume and makes it visible, so
		// the grid gets laid out.
		return (LaunchActivity) Robolectric.buildActivity(LaunchActivity.class, main).setup().get();
	}

	@Test
	public void galleryShowsThumbnailsOfImage1To199BetweenTwoBanners() {
		LaunchActivity activity = launch();
		GridView grid = activity.findViewById(R.id.gallerysection);
		assertTrue(activity.findViewById(R.id.adView1) instanceof AdView);
		assertTrue(activity.findViewById(R.id.adView2) instanceof AdView);
		assertEquals(199, grid.getAdapter().getCount());
		// More than one child shows the grid was actually laid out with cells, not just given an
		// adapter.
		assertTrue(grid.getChildCount() > 1);
		assertThumbnail(grid, 0, R.drawable.image1);
		assertThumbnail(grid, 198, R.drawable.image199);
	}

	private static void assertThumbnail(GridView grid, int position, int drawable) {
		// A null convertView forces a freshly built thumbnail, independent of what is on screen.
		ImageView thumbnail = (ImageView) grid.getAdapter().getView(position, null, grid);
		Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
		assertTrue(shown.sameAs(BitmapFactory.decodeResource(grid.getResources(), drawable)));
	}

	@Test
	public void tappingAThumbnailOpensThatImage() {
		LaunchActivity activity = launch();
		GridView grid = activity.findViewById(R.id.gallerysection);
		// Grid positions are zero-based, so position 4 is image 5; the count extra is 200 even
		// though the adapter holds 199 entries.
		grid.performItemClick(grid.getChildAt(4), 4, 4);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(5, started.getIntExtra("imagecontent", 0));
		assertEquals(200, started.getIntExtra("maximages", 0));
	}
}
