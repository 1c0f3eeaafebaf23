/*
 * Reads what a Robolectric test screen shows. windows() idles the main looper, then lists the
 * activity's decor view first and every other shown window root after it; texts, tap and save all
 * start from that list. texts walks the shown views depth-first and writes each non-empty TextView
 * text on its own line. tap searches the windows from last to first for a TextView whose whole
 * text matches, ignoring case, and clicks its nearest clickable ancestor. save draws every window
 * into one bitmap and writes it as a PNG, along with the text dump, under target/.
 */
package pl.evtario.orange.pierwszapomoc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * What the screen shows: every window (the activity first, then dialogs on top, centred), drawn
 * into one PNG, and the texts of the views that are shown. Needs Robolectric's native graphics.
 */
public final class Screens {

    private Screens() {
    }

    /** The root views of the shown windows, the activity's first, then its dialogs. */
    public static List<View> windows(Activity activity) {
        // Idling first lets posted work such as a dialog being shown or a fragment commit finish
        // before the window list is read.
        ShadowLooper.idleMainLooper();
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        // mViews is a private field of WindowManagerGlobal, read by reflection; it also holds the
        // activity's decor view, which is skipped because it is already first, and roots that are
        // not shown are left out.
        for (View view : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            if (view != views.get(0) && view.isShown()) {
                views.add(view);
            }
        }
        return views;
    }

    /** The texts of the shown views of every window, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        for (View root : windows(activity)) {
            collect(root, out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not shown ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews add no line, so blank input fields leave no empty lines in the dump.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Taps the shown view that reads text, in the topmost window that has one. */
    public static void tap(Activity activity, String text) {
        List<View> roots = windows(activity);
        // Going from the last root back means a label in a dialog wins over the same label on the
        // activity beneath it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = find(roots.get(i), text);
            if (view != null) {
                // A label inside a clickable row or button layout gets the click through its first
                // clickable ancestor; if none is clickable, the window root is clicked.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // The failure message lists every text shown, to see what was there instead.
        throw new AssertionError("Nothing shown reads " + text + ":\n" + texts(activity));
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // The whole text must match, ignoring case: "aspiryna" finds "Aspiryna", but "Asp" does
        // not.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Writes name.png and name.txt into target/. */
    public static void save(Activity activity, String name) throws IOException {
        List<View> roots = windows(activity);
        View main = roots.get(0);
        // The bitmap has the activity window's size; smaller dialog roots are centred on it below.
        Bitmap bitmap = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots) {
            if (root != main) {
                // Before each dialog is drawn, everything drawn so far is dimmed with translucent
                // black.
                canvas.drawColor(0x99000000);
            }
            int saveCount = canvas.save();
            // Centring offset, e.g. a 1080-wide activity and an 800-wide dialog give (1080 - 800)
            // / 2 = 140 px from the left.
            canvas.translate((main.getWidth() - root.getWidth()) / 2f, (main.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
        // target is relative to the working directory; mkdirs returning false for an existing
        // directory is ignored.
        new File("target").mkdirs();
        try (FileOutputStream png = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        Files.write(new File("target/" + name + ".txt").toPath(), texts(activity).getBytes(StandardCharsets.UTF_8));
    }
}
