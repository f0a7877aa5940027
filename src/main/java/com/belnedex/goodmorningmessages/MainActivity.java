/*
 * Displays one numbered drawable and lets the user step through the set, tint, rotate, scale,
 * save, share or set it as wallpaper. The image number and its upper bound arrive as intent
 * extras. resId is resolved from that number, and changeColor redraws the image into resultBitmap,
 * the bitmap that share, save, wallpaper, rotate and scale all read. Moving to another image
 * resets tint and rotation before reloading. Every button handler calls loadFullScreenAd, and its
 * shared counter loads an interstitial on every fifth such call across all buttons.
 */
package com.belnedex.goodmorningmessages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {
	private static final String TAG = "greetings";

	/**
	 * Current tinted image as last drawn by changeBitmapColor; share, download, wallpaper, rotate
	 * and scale all work from it rather than from the original resource.
	 */
	private Bitmap resultBitmap = null;
	private int resId = 0;
	/**
	 * Tint palette cycled by the color button; white is drawn without a filter, so the first and
	 * last entries both show the image untinted.
	 */
	private int[] colors = { Color.WHITE, Color.BLUE, Color.GREEN, Color.YELLOW, Color.GRAY, Color.CYAN, Color.RED, Color.WHITE };
	/**
	 * Index into colors; reset to 0 whenever Previous or Next loads a new image.
	 */
	private int colorCounter = 0;
	/**
	 * Quarter turns for the rotate button, kept in 0..3 by its handler.
	 */
	private int rotateCount = 0;
	/**
	 * 1-based image number; "image" + imageName is looked up as a drawable name.
	 */
	private int imageName = 0;
	private ImageView image = null;
	private Context ctx = null;
	/**
	 * Upper bound for imageName taken from the launcher extras; Next hides when imageName reaches
	 * it.
	 */
	private int maximumImages = 0;
	private Button btnPrevious = null;
	private Button btnNext = null;

	private InterstitialAd interstitial;

	/**
	 * Counts calls to loadFullScreenAd and is reset to 0 each time it reaches 5.
	 */
	private int clickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;

		Bundle b = getIntent().getExtras();
		if (b != null) {
			imageName = b.getInt("imagecontent");
			maximumImages = b.getInt("maximages");
		} else {
			imageName = 0;
			maximumImages = 0;
		}

		setContentView(R.layout.activity_main);

		image = findViewById(R.id.imageView1);

		Log.d("MainActivity", "imageName = " + imageName);
		// getIdentifier returns 0 when no drawable has that name, for example when the activity
		// starts without extras and imageName is 0.
		resId = getResources().getIdentifier("image" + imageName, "drawable", getPackageName());
		Log.d("MainActivity", "imageName loaded " + resId);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		Bitmap mutableBitmap = BitmapFactory.decodeResource(getResources(), resId);
		// Copies the decoded image minus its last row and column; changeColor below replaces
		// resultBitmap again with the tinted version.
		resultBitmap = Bitmap.createBitmap(mutableBitmap, 0, 0, mutableBitmap.getWidth() - 1, mutableBitmap.getHeight() - 1);

		// colorCounter is 0 here, so the first image is drawn with white, meaning untinted.
		changeColor();

		Button btnColorChange = findViewById(R.id.changecolor);
		btnColorChange.setBackgroundResource(R.drawable.colorit);

		Button btnWallPaper = findViewById(R.id.setaswallpaper);
		btnWallPaper.setBackgroundResource(R.drawable.wallpaper);

		Button btnScale = findViewById(R.id.scaleimage);
		btnScale.setBackgroundResource(R.drawable.scale);

		Button btnRotate = findViewById(R.id.rotateimage);
		btnRotate.setBackgroundResource(R.drawable.rotate);

		Button btnDownload = findViewById(R.id.downloadimage);
		btnDownload.setBackgroundResource(R.drawable.ic_action_download);

		Button btnRate = findViewById(R.id.ratemyapp);
		btnRate.setBackgroundResource(R.drawable.ic_rate_myapp);

		Button btnCheck = findViewById(R.id.checkmyaps);
		btnCheck.setBackgroundResource(R.drawable.ic_other_apps);

		Button btnShare = findViewById(R.id.colobaration);
		btnShare.setBackgroundResource(R.drawable.ic_action_share);


		AdView ad1 = findViewById(R.id.adView1);
		AdView ad2 = findViewById(R.id.adView2);


		AdRequest request1 = new AdRequest.Builder()
		.build();	
		ad1.loadAd(request1);

		AdRequest request2 = new AdRequest.Builder()
		.build();

		ad2.loadAd(request2);

		btnPrevious = findViewById(R.id.previous);
		btnPrevious.setBackgroundResource(R.drawable.previousnew);
		
		// Previous is hidden on image 1 because there is nothing before it.
		if(imageName==1)
			btnPrevious.setVisibility(View.INVISIBLE);
		else
			btnPrevious.setVisibility(View.VISIBLE);

		btnNext = findViewById(R.id.next);
		btnNext.setBackgroundResource(R.drawable.nextnew);
		
		// Next is hidden when the current number equals the limit passed in by the launcher.
		if(imageName==maximumImages)
			btnNext.setVisibility(View.INVISIBLE);
		else
			btnNext.setVisibility(View.VISIBLE);

		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves back only while above 1, so imageName never drops below 1.
				if (imageName > 1){
					imageName = imageName - 1;

					resId = ctx.getResources().getIdentifier("image" + imageName, "drawable", ctx.getPackageName());

					// Reset so the newly loaded image starts untinted and unrotated.
					colorCounter = 0;
					rotateCount = 0;

					Bitmap mutableBitmap = BitmapFactory.decodeResource(getResources(), resId);
					resultBitmap = Bitmap.createBitmap(mutableBitmap, 0, 0, mutableBitmap.getWidth() - 1, mutableBitmap.getHeight() - 1);
					
					changeColor();
					
					if(imageName==1)
						btnPrevious.setVisibility(View.INVISIBLE);
					else
						btnPrevious.setVisibility(View.VISIBLE);

					if(imageName==maximumImages)
						btnNext.setVisibility(View.INVISIBLE);
					else
						btnNext.setVisibility(View.VISIBLE);
					
					// The ad counter only advances when the image actually changes.
					loadFullScreenAd();
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the Previous handler, bounded above by maximumImages instead of below by
				// 1.
				if (imageName < maximumImages){
					imageName = imageName + 1;

					resId = ctx.getResources().getIdentifier("image" + imageName, "drawable", ctx.getPackageName());

					colorCounter = 0;
					rotateCount = 0;

					Bitmap mutableBitmap = BitmapFactory.decodeResource(getResources(), resId);
					resultBitmap = Bitmap.createBitmap(mutableBitmap, 0, 0, mutableBitmap.getWidth() - 1, mutableBitmap.getHeight() - 1);
					
					changeColor();		
					
					if(imageName==maximumImages)
						btnNext.setVisibility(View.INVISIBLE);
					else
						btnNext.setVisibility(View.VISIBLE);

					if(imageName==1)
						btnPrevious.setVisibility(View.INVISIBLE);
					else
						btnPrevious.setVisibility(View.VISIBLE);
					loadFullScreenAd();
				}
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inserts the current tinted bitmap into the shared media store under a
				// timestamped title and shares the returned URI. Any exception while inserting or
				// sharing falls back to a plain text share with an empty body.
				loadFullScreenAd();
				try {	

					SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmm");
					String currentDateandTime = sdf.format(new Date());
					String mImageName = "MI_" + currentDateandTime + ".jpg";			
					String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), resultBitmap, mImageName, null);

					Uri bmpUri = Uri.parse(pathofBmp);								

					Intent imageShareIntent = new Intent(Intent.ACTION_SEND);
					imageShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					imageShareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);							
					imageShareIntent.setType("image/png");

					startActivity(Intent.createChooser(imageShareIntent, "Share via"));

				} catch (Exception e) {								
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					String shareBody = "";
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent, "Share via"));

				}
			}
		});

		btnRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFullScreenAd();
				// Tries the store app's market: scheme first; if no activity handles it, the
				// ActivityNotFoundException switches to the web page for the same package id.
				final String appPackageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		});

		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same market-then-web fallback, but points at a developer listing
				// instead of this app.
				loadFullScreenAd();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=Sample+Developer")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer")));
				}
			}
		});

		btnScale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadFullScreenAd();
				// Always produces 150x100 regardless of aspect ratio, and only the ImageView
				// changes, so share and save still use the full-size resultBitmap.
				Bitmap bMapScaled = Bitmap.createScaledBitmap(resultBitmap, 150, 100, true);
				image.setImageBitmap(bMapScaled);
			}
		});

		btnRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rotation always starts from the upright resultBitmap, so the angle comes from
				// the count. Clicks 1, 2 and 3 give 90, 180 and 270 degrees; the fourth gives 0
				// and resets the count to 0.
				++rotateCount;
				Matrix matrix = new Matrix();
				matrix.postRotate(90 * (rotateCount % 4));
				if (rotateCount == 4)
					rotateCount = 0;
				Bitmap bMapRotate = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix,
						true);
				// Like scaling, the rotated bitmap is only shown; resultBitmap stays upright for
				// share and save.
				image.setImageBitmap(bMapRotate);
				loadFullScreenAd();
			}
		});

		btnColorChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps through the 8 palette entries and wraps, so from index 7 the next click
				// gives (7+1)%8 = 0.
				colorCounter = (colorCounter + 1) % colors.length;
				changeColor();
				loadFullScreenAd();
			}
		});

		btnWallPaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWallPaper();
				loadFullScreenAd();
			}
		});

		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				storeImage(resultBitmap, true);
				loadFullScreenAd();
			}
		});

	}

	/**
	 * Builds a path in the app's folder on external storage and creates the folder if it is
	 * missing. File names have minute resolution, so two saves within the same minute get the same
	 * path.
	 */
	private File getOutputMediaFile() {
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName() + "/Files");

		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}
		File mediaFile = null;
		// Checked again because the result of the first mkdirs is ignored; null here tells
		// storeImage that storage is unavailable.
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			return null;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmm");
			String currentDateandTime = sdf.format(new Date());
			String mImageName = "MI_" + currentDateandTime + ".jpg";
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
		}

		return mediaFile;
	}

	/**
	 * Writes the bitmap as PNG and returns the file. It returns null if no path could be made, the
	 * stream could not be opened, or compress reported failure. The toast appears only on success
	 * and only when isToast is true.
	 */
	private File storeImage(Bitmap image, boolean isToast) {
		File pictureFile = getOutputMediaFile();
		if (pictureFile == null) {
			Log.d(TAG, "Error creating media file, check storage permissions: ");
			return null;
		}

		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			// PNG is lossless, so the quality argument of 90 does not change the output.
			boolean written = image.compress(Bitmap.CompressFormat.PNG, 90, fos);
			// Closed before the result is checked, so a failed write also releases the stream.
			fos.close();
			if (!written)
				throw new IOException("Could not write " + pictureFile);
			if (isToast)
				Toast.makeText(getApplicationContext(), "Download completed.", Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File not found: " + e.getMessage());
			return null;
		} catch (IOException e) {
			Log.d(TAG, "Error accessing file: " + e.getMessage());
			return null;
		}

		return pictureFile;
	}

	/**
	 * Asks for confirmation, then saves the current bitmap without a toast and hands the file to a
	 * crop activity with set-as-wallpaper extras; Cancel only dismisses the dialog.
	 */
	private void setWallPaper() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select as wallpaper");

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File imageFile = storeImage(resultBitmap, false);
				// A null file means saving failed, so nothing is launched and no message is shown.
				if (imageFile != null) {
					Intent cropIntent = new Intent("com.android.camera.action.CROP");
					cropIntent.setDataAndType(Uri.fromFile(imageFile), "image/*");
					cropIntent.putExtra("crop", "true");
					cropIntent.putExtra("scale", true);
					cropIntent.putExtra("return-data", false);
					cropIntent.putExtra("set-as-wallpaper", true);
					try {
						// Some devices have no activity for this action; the catch turns that case
						// into a short toast.
						startActivity(cropIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), "No app can set the wallpaper.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Re-decodes the original drawable each time so tints don't compound: switching from blue to
	 * green filters the untouched image, not the blue result.
	 */
	private void changeColor() {
		Bitmap mutableBitmap = BitmapFactory.decodeResource(getResources(), resId);
		changeBitmapColor(mutableBitmap, image, colors[colorCounter]);
	}

	// Loads and shows an interstitial ad on every fifth call
	private void loadFullScreenAd(){
		// The count is shared by all buttons, so five actions in a row, such as rotate, rotate,
		// color, scale and download, trigger a load on the fifth.
		clickCount++;

		if(clickCount %5 == 0){
			clickCount=0;
			AdRequest adRequest = new AdRequest.Builder().build();

			interstitial.loadAd(adRequest);

			// The listener shows the ad as soon as loading finishes; each fifth call sets it
			// again.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					displayInterstitial();
				}
			});


		}
	}

	/**
	 * Shows the interstitial only once it has finished loading; otherwise does nothing.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}


	/**
	 * Replaces the displayed image with an asset decoded as a Drawable; an IOException leaves the
	 * current image unchanged.
	 */
	private void loadImage() {
		try {
			Drawable d = Drawable.createFromStream(getAssets().open("avatar.jpg"), null);
			image.setImageDrawable(d);
		} catch (IOException e) {
		}
	}

	/**
	 * Creates a new ARGB_8888 bitmap, one pixel narrower and shorter than the source, at display
	 * density. It draws the source into it through the tint and makes it both the shown image and
	 * resultBitmap.
	 */
	private void changeBitmapColor(Bitmap sourceBitmap, ImageView image, int color) {
		resultBitmap = Bitmap.createBitmap(getResources().getDisplayMetrics(), sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1, Bitmap.Config.ARGB_8888);

		Paint p = new Paint();
		if (color != Color.WHITE) {
			// LightingColorFilter multiplies each RGB channel by the matching channel of color and
			// adds 1 to blue only. With BLUE, red and green become 0 while blue keeps its value
			// plus 1, capped at 255.
			ColorFilter filter = new LightingColorFilter(color, 1);
			p.setColorFilter(filter);
		}

		// The view gets the bitmap before the canvas fills it; both refer to the same object, so
		// the drawn pixels are what it displays.
		image.setImageBitmap(resultBitmap);
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(sourceBitmap, 0, 0, p);
	}
}
