/*
 * Feeds a palette list where each row is a square button showing a ColorEntry's layered drawable,
 * and tapping a button selects that color for drawing. The adapter keeps its own copy of the
 * entries. The click handler finds its entry through the row position stored in the button's tag,
 * so the tag set at the end of getView must stay in step with that copy. A selection hides layer 1
 * of every entry's drawable and then shows it only on the chosen entry, writes the color to
 * AppConfig and the activity's pen, and calls selectSmallPen when eraser mode is on.
 */
package com.valdelia.learningcolorsforkids;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ColorPaletteAdapter extends ArrayAdapter<ColorEntry> {
		
	  private class ColorViewHolder
	  {
	    Button button;
	  }
	  
	  /**
	   * Filled once in the constructor with the same element references as the list given to
	   * super. Later changes to that list are not seen here, and clicks index into this copy.
	   */
	  private ArrayList<ColorEntry> items = new ArrayList<ColorEntry>();
	  private final Context context;
	  	  
	  public ColorPaletteAdapter(Context context, ArrayList<ColorEntry> list){
	    super(context, R.layout.row_layout, list);
	    items.addAll(list);
	    
	    this.context = context;	    
	  }
	  	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup	parent){	    
		View rowView = convertView;
		
	    ColorViewHolder viewHolder;
	    
	    if (rowView == null){
	      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      rowView = inflater.inflate(R.layout.row_layout, parent, false);	      
	      
	      viewHolder = new ColorViewHolder();
	      viewHolder.button = (Button) rowView.findViewById(R.id.color_button);
	      
	      // The button side is two thirds of panelSize and the margin is an eighth of that,
	      // doubled on the left and right. For example, panelSize 240 gives a 160 square with 40
	      // side margins and 20 top and bottom margins.
	      int baseSize = (2*AppConfig.panelSize)/3;
	      int margin = baseSize/8;
	      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (baseSize, baseSize);	      	      	    
	      params.setMargins(margin*2, margin, margin*2, margin);
	      viewHolder.button.setLayoutParams(params); 
	      
	      rowView.setTag(viewHolder);
	      
	      Button button = viewHolder.button;
	      // The listener is attached only when a row is inflated. It reads the position from the
	      // tag at click time, so a recycled row still selects the entry it now shows.
	      button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing layer 1 on all entries first means that, once the selected entry's
					// layer is made opaque below, the highlight shows only on that entry.
					for(ColorEntry color : items)						
						color.drawable.getDrawable(1).setAlpha(0);																				
					
					int index = (Integer) button.getTag();
					ColorEntry selected = items.get(index);
					// The resolved color value is what DrawingView strokes with, while the
					// activity receives the resource id.
					AppConfig.selectedColor = context.getResources().getColor(selected.colorRes);
					((MainActivity)context).setPenColor(selected.colorRes); 				
					
					if(AppConfig.eraserMode)
						((MainActivity)context).selectSmallPen();
					
					selected.drawable.getDrawable(1).setAlpha(255);																							
				}
	      });	      	     
	    } else {
	      viewHolder = (ColorViewHolder) rowView.getTag();
	    }	    
	    
	    ColorEntry entry = items.get(position);
	    
	    // The background and tag are rebound on every call, recycled or not, so a reused row shows
	    // and selects its new position.
	    viewHolder.button.setBackgroundDrawable(entry.drawable);	    
	    viewHolder.button.setTag(position);
	    return rowView;
	  }
	}
