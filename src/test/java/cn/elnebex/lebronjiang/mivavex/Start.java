/*
 * Builds the app in Robolectric with native graphics so real pixels are drawn, then walks the
 * startup flow through AppRun. It waits out pending work, dumps every visible text to stdout and
 * writes the rendered window as a PNG.
 */
package cn.elnebex.lebronjiang.mivavex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.Mivavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: `mvn -q test -Dtest=Start`. Launches the app against the stand-in server, prints what it shows, saves a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        Activity main = run.launch();
        run.passGuide();
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size as it stands once the guide is passed; draw later
        // paints into this same buffer.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The condition is never true, so await runs until it gives up, which lets pending loads
        // and layout settle before the screen is read.
        AppRun.await(() -> false);
        System.out.println("The screen shows:");
        for (String text : AppRun.texts(decor)) {
            System.out.println("  " + text);
        }
        AppRun.draw(decor, bitmap);
        // The system property start.png overrides the output path; mkdirs is needed because the
        // target folder may not exist yet.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png);
        run.server.stop();
    }
}
