/*
 * Shows a scrollable grid of numbered image names with two banner ads, and opens MainActivity when
 * a cell is tapped. The tapped position becomes a 1-based image number. That number and the image
 * limit are sent as intent extras, which MainActivity reads under the same keys to know which
 * image to load and where to stop.
 */
package com.belnedex.goodmorningmessages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class LaunchActivity extends Activity {
	
	private int MAX_IMAGES=200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		
		AdView ad1 = findViewById(R.id.adView1);
		AdView ad2 = findViewById(R.id.adView2);
		
		ArrayList<String> imageList = new ArrayList<String>();
		// Names start at 1 and stop before MAX_IMAGES, so a value of 200 gives image1 through
		// image199.
		for (int counter = 1; counter < MAX_IMAGES; counter++) {
			imageList.add("image" + counter);
		}
		ListAdapter adapter = new ListAdapter(LaunchActivity.this, imageList);
		GridView grid = findViewById(R.id.gallerysection);
		grid.setAdapter(adapter);
		grid.setNumColumns(GridView.AUTO_FIT);
		 
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("GridClick", "position = " + position);				
				Intent detailActivity = new Intent(getApplicationContext(),	MainActivity.class);
				// Grid positions are 0-based, so tapping the first cell (position 0) asks
				// MainActivity for image1.
				detailActivity.putExtra("imagecontent", position + 1);
				detailActivity.putExtra("maximages", MAX_IMAGES);
				startActivity(detailActivity);
			}
		});
		
		
		AdRequest request2 = new AdRequest.Builder()
		.build();
		ad2.loadAd(request2);
		
		AdRequest request1 = new AdRequest.Builder()
		.build();
		
		ad1.loadAd(request1);
	}
 
	
}
