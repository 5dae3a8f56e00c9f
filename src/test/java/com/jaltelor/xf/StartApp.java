/*
 * Walks through the app from its launcher activity, one screen at a time. For each screen it
 * prints the text of the visible views and draws the window's decor view into a PNG under
 * target/screens. It then runs the main looper until that activity starts another one, builds the
 * started activity from the same intent, and repeats. The walk ends when a screen starts nothing
 * within five seconds.
 */
package com.jaltelor.xf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelor.xf.start.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README: mvn -B test -Dtest=StartApp): launches the launcher activity against the
 * server stand-in and follows the screens it opens, printing each one's text and saving a PNG of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and can be drawn.
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The counter i numbers both the printed line and the file name; the loop stops once no
        // next activity was found.
        for (int i = 1; activity != null; i++) {
            View root = activity.getWindow().getDecorView();
            StringBuilder text = new StringBuilder();
            collectText(root, text);
            System.out.println("screen " + i + ": " + activity.getClass().getSimpleName() + text);
            // Bitmap.createBitmap rejects a width or height of zero, so an unmeasured root still
            // gets a 1x1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(new File(dir, i + "-" + activity.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Intent next = null;
            // Polls every 20 ms for up to 5 s of real time. Each pass idles the main looper so
            // posted work runs, and the sleep leaves background threads time to post their
            // results.
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                next = shadowOf(activity).getNextStartedActivity();
            }
            // The next activity's class comes from the started intent's component name, and the
            // intent itself is passed on so its extras reach that screen.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /**
     * Depth-first walk that appends " | " followed by the text of every non-empty TextView, in
     * child order.
     */
    private static void collectText(View view, StringBuilder out) {
        // Anything not VISIBLE, whether INVISIBLE or GONE, is skipped together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
