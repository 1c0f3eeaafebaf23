/*
 * Shows a full-width dialog without a title bar, offering three choices from choose_dialog_layout:
 * take a photo, get a photo, or cancel. Each choice first dismisses the dialog, and the first two
 * then forward the click to listeners handed in through setListeners. Those listeners can be set
 * at any time before the click, because the handlers read the fields only when clicked.
 */
package pl.evtario.orange.pierwszapomoc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import pl.evtario.orange.pierwszapomoc.R;

public class ChooseDialog extends Dialog implements DialogInterface, View.OnClickListener {

    private LayoutInflater inflater;
    private ViewGroup content;

    private View.OnClickListener getPhoto;
    private View.OnClickListener takePhoto;

    public ChooseDialog(Context context) {
        super(context, R.style.PPTheme_Dialog_ChooseDialog);

        // Must come before setContentView, since Android allows window features to be requested
        // only before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        inflater = getLayoutInflater();
        content = (ViewGroup) inflater.inflate(R.layout.choose_dialog_layout, null);
        setContentView(content);

        // Changing the window attributes after setting the content lets the dialog span the full
        // screen width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);


        findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // With no listener set, the click only closes the dialog.
                if (takePhoto != null) {
                    takePhoto.onClick(view);
                }
            }
        });

        findViewById(R.id.tv_get_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (getPhoto != null) {
                    getPhoto.onClick(view);
                }
            }
        });

        findViewById(R.id.tv_cancel_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Searches the inflated content, so the constructor's lookups and setTitle find the layout's
     * own views.
     */
    @Override
    public View findViewById(int id) {
        return content.findViewById(id);
    }

    /**
     * Writes into the layout's dialog_title TextView instead of the window title, which is turned
     * off.
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
    }

    @Override
    public void setTitle(int resTitleId) {
        ((TextView) findViewById(R.id.dialog_title)).setText(resTitleId);
    }

    /**
     * Mind the order: the first argument handles tv_take_photo and the second handles
     * tv_get_photo; either may be null.
     */
    public void setListeners(View.OnClickListener takePhotoListener, View.OnClickListener getPhotoListener) {
        this.getPhoto = getPhotoListener;
        this.takePhoto = takePhotoListener;
    }
}
