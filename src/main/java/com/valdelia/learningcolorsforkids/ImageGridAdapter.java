/*
 * A grid adapter with one cell for each entry in AppConfig.imageUrls, each an ImageView half the
 * screen wide and half the screen high that Picasso fills from the URL at that position. getItem
 * returns null and getItemId returns 0 for every position, so callers must identify a cell by its
 * position.
 */
package com.valdelia.learningcolorsforkids;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageGridAdapter extends BaseAdapter {
	
	private Context context;
	
	private class ImageViewHolder {
		ImageView imageView;
	}
	
	public ImageGridAdapter(Context context){
		this.context = context;		
	}
	
	@Override
	public int getCount() {
		 return AppConfig.imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ImageViewHolder imageHolder;
		
		if (convertView == null) {  // if it's not recycled, initialize some attributes
            ImageView imageView = new ImageView(context);
            view = imageView;
            
            imageHolder = new ImageViewHolder();
            imageHolder.imageView = imageView;             
           
            // For example, a 1080 by 1920 screen gives 540 by 960 cells. CENTER_INSIDE shrinks
            // larger images to fit without cropping and leaves smaller ones at their own size, on
            // a white background.
            imageHolder.imageView.setLayoutParams(new AbsListView.LayoutParams(AppConfig.screenWidth/2, AppConfig.screenHeight/2));            
            imageHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageHolder.imageView.setBackgroundColor(Color.WHITE);            
            view.setTag(imageHolder);
        } else {
        	imageHolder = (ImageViewHolder)view.getTag();
        }		
		        
        // The load runs on every call, including for recycled views, so Picasso replaces the
        // earlier request for that ImageView and a reused cell does not keep the image from its
        // old position.
        Picasso.get().
        load(AppConfig.imageUrls[position]).
        into(imageHolder.imageView);
                       
		return view;
	}
}
