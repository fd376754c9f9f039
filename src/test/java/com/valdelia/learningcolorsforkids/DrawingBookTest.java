/*
 * Robolectric tests of the drawing book. Each test opens the book from the menu, then sends
 * synthetic touch events straight to the drawing view and reads pixels from its committed bitmap.
 * The tests cover pen widths and the eraser, palette selection, the new-page dialog, the
 * colouring-page grid, the tool-button rules, and how page overlays are scaled to the drawing
 * width.
 */
package com.valdelia.learningcolorsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;

public class DrawingBookTest extends AppHost {
    DrawingView drawing;

    @Before
    public void openBook() {
        launch();
        // View id 6 is the menu entry for the drawing book; the 300 ms of looper time lets the
        // screen change and the tool buttons settle before the view is read.
        tap(6);
        idle(300);
        drawing = activity.drawingView;
    }

    /**
     * Both timestamps are 0 and the event goes straight to the view, so no looper time passes
     * between the points of a stroke.
     */
    void touch(int action, float x, float y) {
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A horizontal stroke from x 100 to 500 at height y, so the checks at x 300 land in the middle
     * of the line.
     */
    void stroke(int y) {
        touch(MotionEvent.ACTION_DOWN, 100, y);
        touch(MotionEvent.ACTION_MOVE, 300, y);
        touch(MotionEvent.ACTION_UP, 500, y);
    }

    /**
     * Reads the committed bitmap only, so transient overlays such as the eraser ring never show up
     * here.
     */
    int pixel(int x, int y) {
        return drawing.bitmap.getPixel(x, y);
    }

    void tapColor(int index) {
        activity.colorList.getChildAt(index).findViewById(R.id.color_button).performClick();
    }

    /**
     * View id 306 opens the new-page dialog, which is answered at once.
     */
    void answer(int button) {
        tap(306);
        answerDialog(button);
    }

    @Test
    public void strokesDrawInTheSelectedToolAndColor() {
        // With a 36 px small pen the half-width is 18, so y 112 (12 px off the line) is still
        // painted.
        stroke(100);
        assertEquals(AppConfig.blueColor, pixel(300, 100));
        assertEquals(AppConfig.blueColor, pixel(300, 112)); // small pen: 36 px wide

        tap(303);
        idle(300);
        stroke(300);
        // The medium pen's half-width is 36: y 330 (30 px off) is painted, while y 340 (40 px off)
        // stays transparent.
        assertEquals(AppConfig.blueColor, pixel(300, 300));
        assertEquals(AppConfig.blueColor, pixel(300, 330));
        assertEquals(0, pixel(300, 340)); // medium pen: 72 px wide
        // The chosen tool's button slides out by penOffset and the others return to x 0.
        assertEquals(activity.penOffset, activity.penMediumButton.getX(), 0.5f);
        assertEquals(0, activity.penSmallButton.getX(), 0.5f);

        tap(304);
        // Only ACTION_DOWN is sent here, so the ring is still on screen while the view is rendered
        // into a fresh bitmap below.
        touch(MotionEvent.ACTION_DOWN, 300, 100);
        Bitmap screen = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
        drawing.draw(new Canvas(screen));
        assertEquals(Color.BLACK, screen.getPixel(300 + AppConfig.eraserHalfSize - 2, 100)); // the ring
        touch(MotionEvent.ACTION_UP, 300, 100);
        // Erasing paints white over the blue stroke rather than clearing it to transparent.
        assertEquals(Color.WHITE, pixel(300, 100));
    }

    @Test
    public void paletteTapSelectsThatColor() {
        tapColor(0);

        // Palette index 0 is red.
        assertEquals(activity.getResources().getColor(R.color.red), AppConfig.selectedColor);
        // Only the tapped entry's highlight layer is opaque.
        for (int i = 0; i < AppConfig.colorEntries.size(); i++)
            assertEquals(i == 0 ? 255 : 0, AppConfig.colorEntries.get(i).drawable.getDrawable(1).getAlpha());
        // The pen buttons change icon with the selected colour; the expected values are resource
        // ids, compared with what each drawable was created from.
        assertEquals(2131099687, iconOf(activity.penSmallButton));
        assertEquals(2131099777, iconOf(activity.penMediumButton));
        stroke(100);
        assertEquals(AppConfig.selectedColor, pixel(300, 100));
    }

    @Test
    public void newPageCancelKeepsNoClearsYesSavesAndClears() {
        stroke(100);
        // Negative is Cancel and leaves the stroke in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(AppConfig.blueColor, pixel(300, 100));

        // Neutral clears the page without writing anything to the media store.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, pixel(300, 100));
        assertTrue(mediaStore.rows.isEmpty());

        stroke(100);
        // Positive saves a row to the media store and then clears the page.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, pixel(300, 100));
        assertFalse(mediaStore.rows.isEmpty());
    }

    @Test
    public void coloringPageOpensFromTheGrid() {
        stroke(100);
        // View id 308 opens the grid of colouring pages.
        tap(308);
        assertEquals(View.VISIBLE, activity.pageGrid.getVisibility());
        assertEquals(AppConfig.pageImages.length, activity.pageGrid.getAdapter().getCount());
        // Page images load off the main thread and are posted back, so the looper is pumped until
        // the last cell has its drawable.
        settle(() -> ((ImageView) activity.pageGrid.getChildAt(AppConfig.pageImages.length - 1)).getDrawable() != null);
        for (int i = 0; i < AppConfig.pageImages.length; i++)
            assertNotNull(((ImageView) activity.pageGrid.getChildAt(i)).getDrawable());

        // a page tap asks first: Cancel keeps the drawing and the grid, No opens the page
        activity.pageGrid.performItemClick(activity.pageGrid.getChildAt(1), 1, 0);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, activity.pageGrid.getVisibility());
        assertEquals(AppConfig.blueColor, pixel(300, 100));
        activity.pageGrid.performItemClick(activity.pageGrid.getChildAt(1), 1, 0);
        answerDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, activity.drawPageLayout.getVisibility());
        assertEquals(View.GONE, activity.pageGrid.getVisibility());
        assertEquals(0, pixel(300, 100));
        assertEquals(AppConfig.drawingWidth, drawing.overlayBitmap.getWidth());
        // The page overlay is scaled to drawingWidth with its aspect ratio kept; with integer
        // maths, a width of 1000 gives 600 * 1000 / 800 = 750.
        assertEquals(600 * AppConfig.drawingWidth / 800, drawing.overlayBitmap.getHeight());
    }

    @Test
    public void backFromTheGridReturnsToTheDrawing() {
        tap(308);
        // Back from the grid, with no page chosen, returns to the drawing without any overlay.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.drawPageLayout.getVisibility());
        assertEquals(View.GONE, activity.pageGrid.getVisibility());
        assertNull(drawing.overlayBitmap);
    }

    @Test
    public void toolRules() {
        // a colour tap while the eraser is on goes back to the small pen
        tap(304);
        // Palette index 4, tapped while the eraser is on, switches back to the small pen at its
        // small size.
        tapColor(4);
        assertFalse(AppConfig.eraserMode);
        assertEquals(AppConfig.smallPenSize, AppConfig.penSize);
        assertEquals(2131099689, iconOf(activity.penSmallButton));
        idle(300);
        assertEquals(activity.penOffset, activity.penSmallButton.getX(), 0.5f);
        assertEquals(0, activity.eraserButton.getX(), 0.5f);

        // a tool tap when that tool is already chosen keeps it out
        tap(302);
        idle(300);
        assertEquals(activity.penOffset, activity.penSmallButton.getX(), 0.5f);
        assertEquals(AppConfig.smallPenSize, AppConfig.penSize);
    }

    @Test
    public void pageWiderThanTheDrawingIsScaledDownToIt() {
        tap(308);
        // A null view is enough here; position 3 is the fourth page.
        activity.pageGrid.performItemClick(null, 3, 0);
        answerDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(AppConfig.drawingWidth, drawing.overlayBitmap.getWidth());
        // A wider page shrinks to the drawing width, for example 1200 * 1000 / 1600 = 750 high at
        // a width of 1000.
        assertEquals(1200 * AppConfig.drawingWidth / 1600, drawing.overlayBitmap.getHeight());
    }
}
