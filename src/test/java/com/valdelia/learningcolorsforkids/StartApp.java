package com.valdelia.learningcolorsforkids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as Android would when it is opened, with the promo stand-in serving its sample
 * folder, and writes a screenshot of the screen to target/start.png. Run: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppHost {
    @Test
    public void start() throws IOException {
        // The sample folder is served before launch so the start-up requests find it.
        serve(SAMPLE);
        launch();
        idle(1000);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; without a target folder the stream cannot
        // open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started on the menu; screenshot: target/start.png");
    }
}
