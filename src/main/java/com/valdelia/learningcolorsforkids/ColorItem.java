package com.valdelia.learningcolorsforkids;

import android.media.SoundPool;

import java.util.ArrayList;

public class ColorItem {
	public int imageRes;
	public int soundId;

	public ColorItem(int imageRes, int soundId){
		this.imageRes = imageRes;
		this.soundId = soundId;
	}

	/**
	 * Category 1 to 11 is colour index 0 to 10. The item's sound is the raw resource named like its
	 * picture, loaded into that colour's pool; soundId is its id in that pool.
	 */
	public static void register(int imageRes, int category, int position, MainActivity activity){
		// Indexed by category - 1, so category must be 1 to 11 or the lookup throws.
		ArrayList<ColorItem>[] lists = new ArrayList[] {activity.category0Items, activity.category1Items,
				activity.category2Items, activity.category3Items, activity.category4Items, activity.category5Items,
				activity.category6Items, activity.category7Items, activity.category8Items, activity.category9Items,
				activity.category10Items};
		// The pools are read at call time, so they must be created before items are registered.
		SoundPool[] pools = {AppConfig.categoryPool0, AppConfig.categoryPool1, AppConfig.categoryPool2,
				AppConfig.categoryPool3, AppConfig.categoryPool4, AppConfig.categoryPool5, AppConfig.categoryPool6,
				AppConfig.categoryPool7, AppConfig.categoryPool8, AppConfig.categoryPool9, AppConfig.categoryPool10};

		String name = activity.getResources().getResourceEntryName(imageRes);
		// getIdentifier returns 0 when no raw resource has the picture's name.
		int soundRaw = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
		ColorItem item = new ColorItem(imageRes, pools[category - 1].load(activity, soundRaw, 1));

		ArrayList<ColorItem> items = lists[category - 1];
		// Position is 1-based and clamped to the end, e.g. position 5 into a 2-item list goes to
		// index 2; position 0 or less throws.
		items.add(Math.min(position - 1, items.size()), item);
	}
}
