/*
 * Robolectric tests of the promo banners and the exit promo dialog that the app builds from text
 * and PNG files on the local promo server, reached through the proxy settings in AppHost. The
 * banner config lists one package per line, followed by a mode line and an optional rotation
 * interval in seconds. The dialog config holds a version and a package. The dialog version is kept
 * as CODE in "SCORE", and the user's answers as NO_COUNT and CHOICE_TYPE in "CHOICE".
 */
package com.valdelia.learningcolorsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PromoTest extends AppHost {
    static final String[] LINKS = {"com.example.shapes", "com.example.numbers", "com.example.letters"};

    /**
     * Each link gets an icon and a _banner picture, copied from the sample file with the same
     * relative path.
     */
    void serveBanners(String modeAndInterval) throws IOException {
        promoFile("android/learningcolorsforkids_EN.txt", String.join("\n", LINKS) + "\n" + modeAndInterval);
        for (String link : LINKS) {
            promoFile("android/" + link + ".png", "android/" + link + ".png");
            promoFile("android/" + link + "_banner.png", "android/" + link + "_banner.png");
        }
    }

    /**
     * Version first, then the promoted package, plus its main, no and yes pictures.
     */
    void serveDialog(int version) throws IOException {
        promoFile("android/endDialog/learningcolorsforkids_EN.txt", version + "\ncom.example.animals\n");
        for (String part : new String[] {"_main.png", "_no.png", "_yes.png"})
            promoFile("android/endDialog/com.example.animals" + part, "android/endDialog/com.example.animals" + part);
    }

    void setChoice(String key, int value) {
        activity.getSharedPreferences("CHOICE", 0).edit().putInt(key, value).commit();
    }

    int choice(String key) {
        return activity.getSharedPreferences("CHOICE", 0).getInt(key, 0);
    }

    List<ImageView> banners() {
        List<ImageView> banners = new ArrayList<>();
        for (int i = 0; i < activity.overlayLayout.getChildCount(); i++)
            banners.add((ImageView) activity.overlayLayout.getChildAt(i));
        return banners;
    }

    /**
     * Returns the 1-based position of the first visible banner, or 0 when none is visible.
     */
    int shownBanner() {
        List<ImageView> banners = banners();
        for (int i = 0; i < banners.size(); i++)
            if (banners.get(i).getVisibility() == View.VISIBLE) return i + 1;
        return 0;
    }

    @Test
    public void bannersFromTheServedConfig() throws IOException {
        // Mode 2 with a 5 s interval.
        serveBanners("2\n5\n");
        launch();
        List<ImageView> banners = banners();
        assertEquals(2, banners.size());
        // This banner uses the wide banner picture, not the 120 px icon.
        assertEquals(500, banners.get(1).getDrawable().getIntrinsicWidth());
        assertEquals(1, shownBanner());

        banners.get(0).performClick();
        // Tapping a banner opens the store page of its link.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("id=" + LINKS[0]));

        // Banners hide while a screen is open and return on the menu.
        tap(5);
        assertEquals(View.GONE, activity.overlayLayout.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.overlayLayout.getVisibility());
    }

    @Test
    public void promoDialogFromTheServedDialogConfig() throws IOException {
        serveDialog(3);
        launch();
        assertNotNull(activity.quitDialog);
        // The served dialog version is stored at launch.
        assertEquals(3, score("CODE"));

        // The first back shows the dialog and the second back dismisses it.
        activity.onBackPressed();
        assertTrue(activity.quitDialog.isShowing());
        activity.onBackPressed();
        assertFalse(activity.quitDialog.isShowing());

        activity.onBackPressed();
        // 101 counts a refusal in NO_COUNT and finishes.
        activity.quitDialog.findViewById(101).performClick();
        assertEquals(1, choice("NO_COUNT"));
        assertTrue(activity.isFinishing());

        for (int yesOrPicture : new int[] {102, 103}) {
            setChoice("NO_COUNT", 0);
            setChoice("CHOICE_TYPE", 0);
            launch();
            // 102 and 103 each set CHOICE_TYPE 1, finish and open the promoted package's link.
            activity.quitDialog.findViewById(yesOrPicture).performClick();
            assertEquals(1, choice("CHOICE_TYPE"));
            assertTrue(activity.isFinishing());
            assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("com.example.animals"));
        }
    }

    @Test
    public void bannerModes() throws IOException {
        // Mode 0 shows one icon in a corner.
        serveBanners("0\n");
        launch();
        assertEquals(1, banners().size());
        assertEquals(120, banners().get(0).getDrawable().getIntrinsicWidth()); // LINK.png in a corner

        // Mode 1 shows one full-size banner.
        serveBanners("1\n");
        launch();
        assertEquals(1, banners().size());
        assertEquals(500, banners().get(0).getDrawable().getIntrinsicWidth());

        // Mode 3 shows three banners, one at a time.
        serveBanners("3\n");
        launch();
        assertEquals(3, banners().size());
        assertEquals(1, shownBanner());

        // Any other mode, such as 9, shows all the icons at once.
        serveBanners("9\n");
        launch();
        assertEquals(3, banners().size());
        for (ImageView banner : banners()) {
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals(120, banner.getDrawable().getIntrinsicWidth());
        }
    }

    @Test
    public void bannersRotateEveryInterval() throws IOException {
        // With a 4 s interval the first banner holds at 3.6 s and the second shows at 4.2 s; after
        // two more 4 s steps it wraps back to the first.
        serveBanners("3\n4\n");
        launch();
        idle(3600);
        assertEquals(1, shownBanner());
        idle(600);
        assertEquals(2, shownBanner());
        idle(4000);
        assertEquals(3, shownBanner());
        idle(4000);
        assertEquals(1, shownBanner());
    }

    @Test
    public void missingOrOutOfRangeIntervalKeepsTenSeconds() throws IOException {
        // An empty line, 0 and 2147484 all fall back to 10 s; 2147484 s is 2,147,484,000 ms, just
        // over Integer.MAX_VALUE.
        for (String interval : new String[] {"", "0\n", "2147484\n"}) {
            serveBanners("2\n" + interval);
            launch();
            idle(9600);
            // At 9.6 s the first banner still shows, and at 10.2 s the second.
            assertEquals(1, shownBanner());
            idle(600);
            assertEquals(2, shownBanner());
        }
    }

    @Test
    public void dialogVersionRules() throws IOException {
        // a new version resets the choices made on the old one
        setScore("CODE", 2);
        serveDialog(3);
        launch();
        setChoice("NO_COUNT", 1);
        setChoice("CHOICE_TYPE", 1);
        serveDialog(4);
        launch();
        assertNotNull(activity.quitDialog);
        assertEquals(0, choice("NO_COUNT"));
        assertEquals(0, choice("CHOICE_TYPE"));
        assertEquals(4, score("CODE"));

        // a refused dialog of the same version is not offered again
        setChoice("NO_COUNT", 1);
        launch();
        assertNull(activity.quitDialog);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverWithoutFilesShowsNoBannersAndNoDialog() {
        launch();
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
        // With no banner config the overlay layout is never created.
        assertNull(activity.overlayLayout);
        assertNull(activity.quitDialog);
        assertEquals(0, score("CODE"));
    }
}
