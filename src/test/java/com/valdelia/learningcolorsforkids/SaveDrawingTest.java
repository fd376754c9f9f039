/*
 * Checks saving a drawing to the media store. Before each test, drawAStroke launches, taps view 6
 * and drags a horizontal line on the drawing view. saveYes then taps view 307 and confirms.
 * Results are read from mediaStore, whose rows keep insertion order, so the image row comes before
 * its thumbnail. storageAccessRules runs in order: all-files access, the permission answer and the
 * mounted state each change while earlier settings stay in place.
 */
package com.valdelia.learningcolorsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.media.MediaStoreProvider;

public class SaveDrawingTest extends AppHost {
    /**
     * The permission list handed to onRequestPermissionsResult, standing for the system's reply to
     * the app's request.
     */
    static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void drawAStroke() {
        launch();
        tap(6);
        // Lets work posted by the tap run before touches reach the drawing view.
        idle(300);
        DrawingView drawing = activity.drawingView;
        // Arguments are downTime, eventTime, action, x, y, metaState: the stroke runs from
        // (100,100) to (500,100).
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500, 100, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500, 100, 0));
    }

    void saveYes() {
        tap(307);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void savesTheDrawingAndItsThumbnail() throws IOException {
        saveYes();

        // Index 0 is the first row inserted (the image) and index 1 the thumbnail, because rows is
        // a LinkedHashMap.
        List<Uri> uris = new ArrayList<>(mediaStore.rows.keySet());
        assertEquals(2, uris.size());
        Uri image = uris.get(0);
        ContentValues imageRow = mediaStore.rows.get(image);
        assertEquals("image/jpeg", imageRow.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("drawing", imageRow.getAsString(MediaStore.MediaColumns.TITLE));
        Bitmap saved;
        try (InputStream in = activity.getContentResolver().openInputStream(image)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(AppConfig.drawingWidth, saved.getWidth());
        // (300,100) lies midway along the stroke, and its blue channel must exceed red by more
        // than 100.
        int stroke = saved.getPixel(300, 100);
        assertTrue(Color.blue(stroke) > Color.red(stroke) + 100);
        // Setting the low four bits of each channel turns any near-white pixel into white and
        // tolerates JPEG noise: 0xFFF3F8F1 | 0x0f0f0f gives 0xFFFFFFFF. (300,400) lies well below
        // the stroke.
        assertEquals(Color.WHITE, saved.getPixel(300, 400) | 0x0f0f0f);

        ContentValues thumbnail = mediaStore.rows.get(uris.get(1));
        assertTrue(uris.get(1).toString().startsWith(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI.toString()));
        assertEquals(MediaStore.Images.Thumbnails.MICRO_KIND, (int) thumbnail.getAsInteger(MediaStore.Images.Thumbnails.KIND));
        // The image's id is the number that insert appended, so the thumbnail must point back at
        // that last path segment.
        assertEquals(Uri.parse(image.getLastPathSegment()).toString(), thumbnail.getAsString(MediaStore.Images.Thumbnails.IMAGE_ID));
    }

    /** A media store that takes images but no thumbnails. */
    public static class NoThumbnails extends MediaStoreProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A null uri is how a provider reports a failed insert. Only thumbnail inserts fail
            // here.
            return uri.equals(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI) ? null : super.insert(uri, values);
        }
    }

    @Test
    public void aRefusedThumbnailKeepsTheSavedImage() {
        // Replaces the provider for the "media" authority, and mediaStore is reassigned so the
        // assertions read the new one. This must happen before saveYes.
        mediaStore = Robolectric.setupContentProvider(NoThumbnails.class, "media");
        saveYes();
        // Only the image row: the failed thumbnail insert left the already saved image in place.
        assertEquals(1, mediaStore.rows.size());
        Uri image = mediaStore.rows.keySet().iterator().next();
        assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void storageAccessRules() {
        // no all-files access yet: the settings screen is asked for and nothing is written
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // MODE_ERRORED on the manage-external-storage op is how all-files access is refused here.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        saveYes();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(mediaStore.rows.isEmpty());

        // a refused permission: the toast, nothing written
        activity.onRequestPermissionsResult(1, WRITE, new int[] {PackageManager.PERMISSION_DENIED});
        // The denial is reported through a toast whose text must match save_alert.
        assertEquals(activity.getString(R.string.save_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(mediaStore.rows.isEmpty());

        // storage not mounted: nothing written
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // All-files access is now allowed, so only the unmounted state stops this save.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        saveYes();
        assertTrue(mediaStore.rows.isEmpty());

        // a granted permission saves
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A granted answer saves straight from the callback, with no second tap, now that storage
        // is mounted again.
        activity.onRequestPermissionsResult(1, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});
        // Two rows: the image and its thumbnail.
        assertEquals(2, mediaStore.rows.size());
    }
}
