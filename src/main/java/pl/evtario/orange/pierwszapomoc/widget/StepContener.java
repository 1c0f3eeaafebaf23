/*
 * Turns a step text into a column of views inside a LinearLayout. prepareView clears the layout,
 * splits the text into CRLF-separated lines, rewrites a leading list, bold or paragraph tag into
 * HTML, and hands each line to addView. addView picks a text style from the font setting,
 * classifies the line by its leading tag, and adds an image, a dial or e-mail button, a video
 * button, or an HTML text view; lines with the next tag add nothing. Values after a tag are taken
 * with getValueRegx.
 */
package pl.evtario.orange.pierwszapomoc.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.fragments.SettingsFragment;

public class StepContener {
    public static final String TAG = "StepContener";
    public static final String VIDEO_CATALOG = "ppdata";

    public static final String TAG_IMG = "<img:";
    public static final String TAG_VIDEO = "<video:";
    public static final String TAG_NEXT = "<next:";
    public static final String TAG_PHONE = "<phone:";
    public static final String TAG_EMAIL = "<email:";
    public static final String TAG_LIST = "<li>";
    public static final String TAG_ACAPIT = "<p>";
    public static final String TAG_BOLD = "<b>";
    public static final String TAG_LINK = "<a href=";
    public static final String TAG_TEL = "<tel:";
    public static final String TAG_AUDIO = "<audio:";
    public static final String TAG_BUTTON = "<button:";
    public static final String TAG_METRONOME = "<metronome:";

    public static final String TAG_HTML_ACAPIT = "<p> &nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp;";
    public static final String TAG_HTML_BOLD = "<b>";
    public static final String TAG_HTML_TEL = "<tel:";
    public static final String TAG_HTML_LIST = "<li>&#8226&nbsp;";
    public static final String TAG_HTML_BUTTON = "<www:";

    public static final String TAG_HTML_ACAPIT_END = "</p>";
    public static final String TAG_HTML_BOLD_END = "</b>";
    public static final String TAG_HTML_TEL_END = "</tel:";
    public static final String TAG_HTML_LIST_END = "</li>";
    public static final String TAG_HTML_BUTTON_END = "</www:";

    public static void prepareView(LinearLayout contener, final PPBaseActivity c,
            String message) {
        contener.removeAllViews();
        // Only "\r\n" splits lines, so text with a bare "\n" stays in one line; empty pieces, such
        // as those from blank lines, are skipped.
        String step[] = message.split("\r\n");

        ArrayList<String> val = new ArrayList<String>();
        for (String s : step) {
            if (TextUtils.isEmpty(s))
                continue;
            String line = s;
            // Only a tag at the very start of the line is converted, each check running on the
            // previous result. Example: "<li>Call" becomes "<li>&#8226&nbsp;Call</li>".
            if (line.startsWith(TAG_LIST)) {
                line = convertTag(line, TAG_LIST, TAG_HTML_LIST_END, TAG_HTML_LIST);
            }
            if (line.startsWith(TAG_BOLD)) {
                line = convertTag(line, TAG_BOLD, TAG_HTML_BOLD_END, TAG_HTML_BOLD);
            }
            if (line.startsWith(TAG_ACAPIT)) {
                line = convertTag(line, TAG_ACAPIT, TAG_HTML_ACAPIT_END,
                        TAG_HTML_ACAPIT);
            }

            val.add(line);
        }

        for (String str : val) {

            addView(str, contener, c);
        }
    }

    private static void addView(String str, LinearLayout contener, final PPBaseActivity c) {
        // Both stay 0 when the font setting matches none of the three cases.
        int basestyle = 0;
        int whitestyle = 0;
        // font type: 0 small, 1 normal, 2 big
        switch (c.getPPApplication().getSettings().getFontType()) {
            case SettingsFragment.LARGE_FONT:
                basestyle = R.style.TextAppearance_Big;
                whitestyle = R.style.TextAppearance_Big_White;
                break;
            case SettingsFragment.MEDIUM_FONT:
                basestyle = R.style.TextAppearance;
                whitestyle = R.style.TextAppearance_White;
                break;
            case SettingsFragment.SMALL_FONT:
                basestyle = R.style.TextAppearance_Small;
                whitestyle = R.style.TextAppearance_Small_White;
                break;

        }

        switch (getViewType(str)) {
            case IMAGE_VIEW:
                // Takes everything after the tag, up to the end of the line, as the image name.
                String imgName = getValueRegx(str, TAG_IMG + "(.+)");

                ImageView iv = new ImageView(c);
                Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                // The image is a square 75% of the display width, with the sliding menu width
                // subtracted first in landscape. Example: a 1920-pixel landscape width with a
                // 400-pixel menu gives 1140x1140; a 1080-pixel portrait width gives 810x810.
                int width = (int) ((c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? display
                        .getWidth() - c.getResources().getDimensionPixelSize(R.dimen.sliding_menu_width)
                        : display.getWidth()) * 0.75f);

                android.widget.LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, width);
                imageParams.gravity = Gravity.CENTER_HORIZONTAL;
                iv.setLayoutParams(imageParams);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setImageBitmap(c.getImage(imgName));
                contener.addView(iv);
                break;

            case NUMBER_VIEW:
                Button button = new Button(c);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                button.setLayoutParams(params);
                button.setTextAppearance(c,whitestyle);
                int dp20 = PPBaseActivity.dpToPx(20, c);
                int dp10 = PPBaseActivity.dpToPx(10, c);
                button.setPadding(dp20, dp10, dp20, dp10);
                // Example: "<phone:112" gives "112" as both the button text and the number to
                // dial.
                final String phoneNumber = getValueRegx(str, TAG_PHONE + "(.+)");
                button.setText(phoneNumber);
                contener.addView(button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in. When no app
                        // handles it, the activity shows the call_error message instead.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + phoneNumber));
                        try {
                            c.startActivity(callIntent);
                        } catch (ActivityNotFoundException ignored) {
                            c.showInfo(R.string.call_error);
                        }
                    }
                });
                break;

            case EMAIL_VIEW:
                Button btn = new Button(c);
                final String email = getValueRegx(str, TAG_EMAIL + "(.+)");
                btn.setText(email);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The address goes into EXTRA_EMAIL as a one-element array, and the
                        // chooser lets the user pick the mail app.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        c.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                    }
                });
                contener.addView(btn);
                break;
            case TEXT_VIEW:
                TextView tv = new TextView(c);
                tv.setTextAppearance(c, basestyle);
                // Lines rewritten by prepareView, and any other line without a recognised leading
                // tag, are rendered as HTML.
                tv.setText(Html.fromHtml(str));
                contener.addView(tv);
                break;
            case URL_VIEW:
                TextView tvurl = new TextView(c);
                tvurl.setTextAppearance(c, basestyle);
                // The link movement method makes anchors in the HTML respond to taps.
                tvurl.setMovementMethod(LinkMovementMethod.getInstance());
                tvurl.setText(Html.fromHtml(str));
                tvurl.setTextColor(Color.BLACK);

                contener.addView(tvurl);
                break;
            case VIDEO_VIEW:
                final String namevideo = getValueRegx(str, TAG_VIDEO + "(.+)");
                // An empty name, such as from a bare "<video:" line, adds no button.
                if (!TextUtils.isEmpty(namevideo)){
                    Button buttonN = new Button(c);
                    buttonN.setText(namevideo);
                    contener.addView(buttonN);
                    buttonN.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "file:" + namevideo + ", length:" + namevideo
                                    .length());
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // Opens the file of that name in the ppdata folder of external storage
                            // with an app that handles video.
                            intent.setDataAndType(
                                    Uri.fromFile(
                                            new File(Environment.getExternalStorageDirectory() + File.separator + VIDEO_CATALOG +
                                                    File.separator + namevideo))
                                    , "video/*");
                            c.startActivity(intent);

                        }
                    });
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only the start of the line decides the type. The checks run in this order, and anything
     * unmatched is plain text. NEXT_VIEW has no case in addView, so such lines add no view.
     */
    private static VIEW_TYPES getViewType(String str) {
        if (str.startsWith(TAG_IMG)) {
            return VIEW_TYPES.IMAGE_VIEW;
        }
        if (str.startsWith(TAG_VIDEO)) {
            return VIEW_TYPES.VIDEO_VIEW;
        }
        if (str.startsWith(TAG_NEXT)) {
            return VIEW_TYPES.NEXT_VIEW;
        }
        if (str.startsWith(TAG_PHONE)) {
            return VIEW_TYPES.NUMBER_VIEW;
        }
        if (str.startsWith(TAG_EMAIL)) {
            return VIEW_TYPES.EMAIL_VIEW;
        }
        if (str.startsWith(TAG_LINK)) {
            return VIEW_TYPES.URL_VIEW;
        }
        return VIEW_TYPES.TEXT_VIEW;
    }

    /**
     * Drops the start tag, puts the HTML start in front and appends the end tag. Example:
     * "<p>Text" becomes TAG_HTML_ACAPIT + "Text</p>".
     */
    private static String convertTag(String str, String startTag, String endTag, String htmlTag) {
        return htmlTag + str.substring(startTag.length()) + endTag;
    }

    private enum VIEW_TYPES {
        IMAGE_VIEW, VIDEO_VIEW, NEXT_VIEW, NUMBER_VIEW, EMAIL_VIEW, TEXT_VIEW, URL_VIEW
    }

    /**
     * Returns group 1 of the last match, or an empty string when the pattern never matches. With
     * "(.+)", which is greedy and stops only at a line terminator, "<video:clip.mp4" gives
     * "clip.mp4".
     */
    public static String getValueRegx(String str, String regx) {
        Pattern p = Pattern.compile(regx);

        Matcher m = p.matcher(str);
        String value = "";
        while (m.find()) {
            value = m.group(1);
            Log.d("regex", value);
        }
        return value;
    }
}
