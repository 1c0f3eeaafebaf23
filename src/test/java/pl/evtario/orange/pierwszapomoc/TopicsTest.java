/*
 * Robolectric UI tests that open a first-aid topic and check what its expandable steps list
 * renders: a header image, numbered step titles, bullet lines, bold spans and step images, plus
 * buttons that start dial, video, web and email intents. openEmergencyTopic does the navigation.
 * line and find search the visible view tree for a piece of text, and hasBitmap checks that an
 * image really decoded. Started intents are popped in start order from the shared
 * ShadowApplication, so each launching tap is followed by exactly one getNextStartedActivity.
 */
package pl.evtario.orange.pierwszapomoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** A first-aid topic's steps, their kinds of lines and the footer banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicsTest {

    /**
     * Records every activity the taps start; getNextStartedActivity hands them back one at a time,
     * oldest first.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Follows the user's path: the launched main activity, then the emergency button, then the
     * topic row labelled name. Returns the activity now showing that topic.
     */
    private static MainActivity openEmergencyTopic(String name) {
        MainActivity a = LaunchTest.started();
        Screens.tap(a, a.getString(R.string.start_emergency));
        StartScreenTest.tapRow(a, name);
        return a;
    }

    /** The shown text of the steps list that holds text. */
    private static TextView line(MainActivity a, String text) {
        // Only the steps list is searched, so the same text in the title bar or elsewhere cannot
        // satisfy the lookup.
        TextView found = find(a.findViewById(R.id.sc_steps_items), text);
        // On failure the message dumps every text on screen, which shows what was rendered
        // instead.
        assertNotNull("no line " + text + " in\n" + Screens.texts(a), found);
        return found;
    }

    /**
     * Depth-first search for the first shown TextView whose text contains text as a substring.
     * Children are visited in index order, so the earlier matching line in the layout wins.
     */
    private static TextView find(View view, String text) {
        // isShown is false when any ancestor is hidden, so the lines of a collapsed step are
        // skipped even though they stay in the hierarchy.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True only for a BitmapDrawable that actually holds a bitmap; any other drawable type, or a
     * null drawable, gives false.
     */
    private static boolean hasBitmap(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    @Test
    public void stepsExpandAndShowTextListsBoldImagesAndPhoneButtons() {
        MainActivity a = openEmergencyTopic("Cardiopulmonary resuscitation (CPR)");
        assertEquals("CARDIOPULMONARY RESUSCITATION (CPR)", StartScreenTest.title(a));
        ListView steps = a.findViewById(R.id.sc_steps_items);
        // Child 0 of the steps list is the header image that sits above the numbered steps.
        assertTrue("header image", hasBitmap((ImageView) steps.getChildAt(0)));
        String rows = Screens.texts(a);
        // While collapsed, each step shows just its number and title on consecutive lines.
        assertTrue(rows, rows.contains("1\nSafety\n2\nCheck response and breathing\n3\nCall for help\n"));
        // While every step is collapsed, none of the step bodies, neither the caption nor the
        // bullet text, appear among the shown texts.
        assertFalse(rows, rows.contains("Illustration"));
        assertFalse(rows, rows.contains("electricity"));

        // Tapping a title expands its step, and tapping it again collapses it. Each step is closed
        // after its check so its lines cannot match while the next step is checked.
        Screens.tap(a, "Safety");
        line(a, "Before you approach the casualty");
        // List items render as a bullet (U+2022) and a no-break space (U+00A0) before the item
        // text.
        assertTrue(line(a, "electricity").getText().toString().contains("\u2022\u00a0electricity"));
        Screens.tap(a, "Safety");
        assertFalse(Screens.texts(a).contains("electricity"));

        Screens.tap(a, "Check response and breathing");
        Spanned bold = (Spanned) line(a, "For no more than 10 seconds").getText();
        // The first StyleSpan over the line must be bold, marking the emphasised phrase.
        assertEquals(Typeface.BOLD, bold.getSpans(0, bold.length(), StyleSpan.class)[0].getStyle());
        Screens.tap(a, "Check response and breathing");

        Screens.tap(a, "Chest compressions");
        // The step body is a group whose first child is the step image, next to the text line.
        ViewGroup content = (ViewGroup) line(a, "place the heel").getParent();
        assertTrue("step image", hasBitmap((ImageView) content.getChildAt(0)));
        Screens.tap(a, "Chest compressions");

        Screens.tap(a, "Call for help");
        line(a, "999");
        // The number's button dials with a tel: URI through ACTION_DIAL, which opens the dialer
        // rather than placing the call.
        Screens.tap(a, "112");
        Intent dial = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:112", dial.getDataString());
    }

    @Test
    public void videoLinkAndEmailLinesShowTheirButtonsAndTheFooterOpensTheBanner() {
        MainActivity a = openEmergencyTopic("Cardiopulmonary resuscitation (CPR)");
        Screens.tap(a, "Rescue breaths");
        Screens.tap(a, "rko.mp4");
        Intent video = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertTrue(video.getDataString(), video.getDataString().endsWith("/ppdata/rko.mp4"));
        TextView link = line(a, "European Resuscitation Council guidelines");
        ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
        // Clicking the link's URLSpan directly starts a VIEW intent for its URL.
        assertEquals("https://www.erc.edu", app.getNextStartedActivity().getDataString());

        ListView steps = a.findViewById(R.id.sc_steps_items);
        // Selecting the last item scrolls the footer into view, and idling the looper lets the
        // list lay it out before the banner image is looked up by id.
        steps.setSelection(steps.getCount() - 1);
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.iv_luxmed).performClick();
        // The banner opens the URL held in its string resource.
        assertEquals(a.getString(R.string.luxmed_url), app.getNextStartedActivity().getDataString());

        // Back at the start screen, the get-ready section leads to the emergency-numbers topic,
        // whose Contact step holds the email line.
        StartScreenTest.back(a);
        Screens.tap(a, a.getString(R.string.get_ready_label));
        StartScreenTest.tapRow(a, "Emergency numbers");
        assertEquals("EMERGENCY NUMBERS", StartScreenTest.title(a));
        Screens.tap(a, "Contact");
        Screens.tap(a, "kontakt@example.com");
        // An email tap wraps an ACTION_SEND in a chooser, with the address as the first
        // EXTRA_EMAIL entry.
        Intent chooser = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("kontakt@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
