/*
 * An auto-complete field that can filter with as few as zero characters, so suggestions can appear
 * as soon as it gains focus. It keeps its own threshold and uses it in enoughToFilter. It starts
 * filtering whenever focus arrives, and it passes each filter result count to an optional
 * OnFilterComplete listener before the normal handling runs.
 */
package pl.evtario.orange.pierwszapomoc.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.interfaces.OnFilterComplete;

public class InstantAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private OnFilterComplete onFilterComplete;
    /**
     * Replaces the base threshold; every constructor sets it to 0.
     */
    private int overridenThreshold;

    public InstantAutoCompleteTextView(Context context) {
        super(context);
        setThreshold(0);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setThreshold(0);
    }

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(0);
    }

    @Override
    public void setThreshold(int threshold) {
        // Negative values become 0. This setter also makes the text black, so every constructor
        // applies that colour.
        overridenThreshold = threshold < 0 ? 0 : threshold;
        setTextColor(getContext().getResources().getColor(R.color.black));
    }

    @Override
    public boolean enoughToFilter() {
        // With a threshold of 0 even empty text passes, since a length of 0 is at least 0.
        return getText().length() >= overridenThreshold;
    }

    @Override
    public int getThreshold() {
        return overridenThreshold;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        if (focused) {
            try {
                if(getText() != null){
                    // Filters on the current text when focus arrives; any exception from filtering
                    // is caught and printed.
                    performFiltering(getText(), 0);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onFilterComplete(int count) {
        if (onFilterComplete != null) {
            // The listener sees the count before the base class handles the result.
            onFilterComplete.onFilteringCompleted(count);
        }

        super.onFilterComplete(count);
    }

    public void setOnFilterComplete(OnFilterComplete onFilterComplete) {
        this.onFilterComplete = onFilterComplete;
    }

}
