/*
 * Wraps a Robolectric test in a command-line entry point. main hands the class to JUnitCore so the
 * runner builds the Android environment, prints each failure's stack trace and maps the result to
 * the exit code. start forces a measure and layout at a fixed size, because the window is not
 * attached to a real screen. It then walks the view tree through print and draws the same decor
 * view into a bitmap.
 */
package launcher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.bravolor.mainmodel.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.core.Item;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app the way Android would, with Robolectric as the host: launches MainActivity (optionally with
 * Item.EXTRA_ITEM_ID), lets the main looper run, prints what the screen shows and writes target/screenshot.png.
 * Not a test: run it with `mvn -q test-compile exec:exec@start [-Dstart.item=ID]`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An empty property means no item. A non-numeric value makes parseInt throw and fails the
        // run.
        String item = System.getProperty("start.item", "");
        if (!item.isEmpty()) intent.putExtra(Item.EXTRA_ITEM_ID, Integer.parseInt(item));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Five idle passes run startup work posted to the main thread. idle does not advance the
        // clock, so delayed tasks stay pending.
        for (int i = 0; i < 5; i++) shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 1080 by 1920 px. This must match the bitmap size
        // below for the drawing to fill it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Title: " + (activity.getSupportActionBar() == null ? "" : activity.getSupportActionBar().getTitle()));
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. If target is missing,
        // FileOutputStream throws and the run fails.
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Skips any view that is not VISIBLE, together with its subtree. A TabLayout prints as one
     * line of titles joined by " | " and is not descended into. A TextView with text prints it on
     * one line with newlines turned into spaces. Children are indented one more space per level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
            System.out.println(indent + "Tabs: " + titles);
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(indent + text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + " ");
        }
    }
}
