/*
 * One palette colour: its colour resource, name, sound id and a two-layer button drawable.
 * setDrawable shows the highlight layer only when the colour equals AppConfig.blueColor, so
 * blueColor must be set before it runs.
 */
package com.valdelia.learningcolorsforkids;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ColorEntry {
	public int colorRes;
	public String name;
	public int soundId;
	// layer 0 is the colour, layer 1 the highlight of the selected colour
	public LayerDrawable drawable;

	public ColorEntry(int colorRes, String name, int soundId){
		this.colorRes = colorRes;
		this.name = name;
		this.soundId = soundId;
	}

	public void setDrawable(Drawable buttonDrawable, Context context){
		// mutate() gives this button its own drawable state, so changing the highlight alpha does
		// not spread to other buttons built from the same resource.
		drawable = (LayerDrawable) buttonDrawable.mutate();
		boolean selected = context.getResources().getColor(colorRes) == AppConfig.blueColor;
		drawable.getDrawable(1).setAlpha(selected ? 255 : 0);
	}
}
