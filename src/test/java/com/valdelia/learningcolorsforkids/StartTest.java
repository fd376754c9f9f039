/*
 * Checks the state right after launch. Views 1 to 6 and the menu are shown, and every other screen
 * is gone. There are 11 color entries, and each of the 11 category lists has its expected size,
 * with a positive sound id on every item.
 */
package com.valdelia.learningcolorsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppHost {
    @Test
    public void startsToTheMenu() {
        launch();

        // Ids 1 through 6 inclusive.
        for (int id = 1; id <= 6; id++)
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
        for (View screen : new View[] {activity.pagerLayout, activity.quizLayout, activity.drawPageLayout, activity.pageGrid})
            assertEquals(View.GONE, screen.getVisibility());
        assertEquals(11, AppConfig.colorEntries.size());

        List<List<ColorItem>> categories = List.of(activity.category0Items, activity.category1Items,
                activity.category2Items, activity.category3Items, activity.category4Items, activity.category5Items,
                activity.category6Items, activity.category7Items, activity.category8Items, activity.category9Items,
                activity.category10Items);
        List<Integer> sizes = new ArrayList<>();
        for (List<ColorItem> items : categories) {
            sizes.add(items.size());
            for (ColorItem item : items)
                assertTrue(item.soundId > 0);
        }
        // Sizes in category order 0 to 10: eight lists of 5 and three of 4, 52 items in all.
        assertEquals(List.of(5, 5, 5, 5, 4, 5, 4, 4, 5, 5, 5), sizes);
    }
}
