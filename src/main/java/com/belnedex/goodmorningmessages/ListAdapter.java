/*
 * Feeds a grid with square image views, one per entry in the name list, each showing the drawable
 * resource whose name matches that entry.
 */
package com.belnedex.goodmorningmessages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid adapter: one thumbnail per drawable name, looked up by name as MainActivity does.
 */
public class ListAdapter extends BaseAdapter {

	private Context ctx;
	private ArrayList<String> imageNames;

	public ListAdapter(Context ctx, ArrayList<String> imageNames) {
		this.ctx = ctx;
		this.imageNames = imageNames;
	}

	@Override
	public int getCount() {
		return imageNames.size();
	}

	@Override
	public Object getItem(int position) {
		return imageNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView thumbnail = (ImageView) convertView;
		if (thumbnail == null) {
			// Only a newly built view gets a size: 90 density-independent pixels converted to
			// physical pixels, e.g. 180 at density 2; a recycled view keeps its size and scale
			// type.
			int size = (int) (90 * ctx.getResources().getDisplayMetrics().density);
			thumbnail = new ImageView(ctx);
			thumbnail.setLayoutParams(new AbsListView.LayoutParams(size, size));
			thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// getIdentifier returns 0 when no drawable has that name.
		int resId = ctx.getResources().getIdentifier(imageNames.get(position), "drawable", ctx.getPackageName());
		thumbnail.setImageResource(resId);
		return thumbnail;
	}
}
