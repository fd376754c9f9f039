package com.valdelia.learningcolorsforkids;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.media.MediaStoreProvider;
import stubs.promo.PromoServer;

/**
 * The host that the app runs in here: does what Android and the device do when the app is opened
 * (providers, media, the promo server behind the proxy settings), then launches MainActivity on a
 * 1280x720 landscape screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHost {
    /**
     * Resolved against the working directory of the test run.
     */
    static final File SAMPLE = new File("stubs/promo-server/sample");

    @Rule
    public TemporaryFolder promoFolder = new TemporaryFolder();
    MediaStoreProvider mediaStore;
    PromoServer promoServer;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void openHost() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class);
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Every media source reports 1000 ms long and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Mounted external storage, so saving a drawing can go through.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("external");
        // a new process: the app's static state as it starts
        AppConfig.learnIndex = 0;
        PromoBannerManager.remoteVersion = 0;
        PromoBannerManager.promoId = null;
        PromoBannerManager.mainImage = PromoBannerManager.yesImage = PromoBannerManager.noImage = null;
        StoreBilling.setPaid(false);
        // the promo loading, done at once: its result is posted when the activity starts
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        serve(promoFolder.getRoot());
    }

    @After
    public void closeHost() {
        promoServer.stop();
    }

    void serve(File root) throws IOException {
        // Only one server at a time, so a new root does not leave the old port open.
        if (promoServer != null) promoServer.stop();
        promoServer = new PromoServer(root);
        // The app's plain http requests go through this proxy to the local server, while their
        // host names stay as written.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(promoServer.port()));
    }

    /** Puts a file on the promo server: text, or a copy of a sample picture. */
    void promoFile(String path, String text) throws IOException {
        File file = new File(promoFolder.getRoot(), path);
        file.getParentFile().mkdirs();
        // A text ending in .png names a sample picture to copy, not content to write.
        if (text.endsWith(".png"))
            Files.copy(new File(SAMPLE, text).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        else
            Files.writeString(file.toPath(), text);
    }

    void setScore(String key, int value) {
        // commit() is synchronous, so the value is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("SCORE", 0).edit().putInt(key, value).commit();
    }

    int score(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SCORE", 0).getInt(key, 0);
    }

    MainActivity launch() {
        // setup() runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper until done, for the work that other threads post to it. */
    static void settle(BooleanSupplier done) {
        // At most 200 rounds of 250 ms looper time, which is 50 s, with a short real sleep so
        // other threads can post.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(250);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Answers the dialog that shows last with one of its buttons. */
    static void answerDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Runs what the click posted to the main looper.
        idle(0);
    }

    static int iconOf(ImageView view) {
        // The resource id the drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    void tap(int viewId) {
        tap(activity.findViewById(viewId));
    }

    static void tap(View view) {
        // Only an ACTION_UP is sent, so this reaches listeners that act on the up alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(0);
    }
}
