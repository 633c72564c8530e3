package net.telretec;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * README's start command: the app as a phone starts it (AppApplication, then MainActivity from the manifest), with the
 * server stand-in running (StandInListener). Prints the visible texts of the screen and saves target/screen.png.
 *
 *   mvn test -Dtest=StartApp [-Dlink=<a link the app opens, e.g. its own deep link>]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without a link, this is the MAIN intent the launcher sends. With -Dlink, the app gets a
        // VIEW intent for the link, as when a link is opened.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("link");
        if (link != null && !link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        // Naming MainActivity explicitly delivers the VIEW intent to it without resolving the link
        // through intent filters.
        intent.setClassName("net.telretec", MainActivity.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // let the first requests to the server stand-in come back and the screen settle
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        while (System.currentTimeMillis() < end) {
            // Each pass runs the main looper's queued work, and the sleep lets background threads
            // post their answers before the next pass.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        System.out.println("=== screen texts ===\n" + Screen.texts(activity) + "=== end ===");
        save(decor, new File("target/screen.png"));
        System.out.println("saved " + new File("target/screen.png").getAbsolutePath());
    }

    private static void save(View decor, File png) throws Exception {
        // Falls back to 720x1280 when the decor has no size yet, which is 360x640 dp at xhdpi's
        // factor of 2, the screen of @Config.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 720;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        // Measuring and laying out at exactly that size lets a decor that never got a size still
        // draw.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates target/ when it is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
