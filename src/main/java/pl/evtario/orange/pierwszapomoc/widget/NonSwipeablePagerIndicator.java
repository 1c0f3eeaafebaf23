/*
 * A circle page indicator that ignores touch: onTouchEvent always returns false, so taps and drags
 * on it never change the page and the event stays unconsumed.
 */
package pl.evtario.orange.pierwszapomoc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.viewpagerindicator.CirclePageIndicator;

public class NonSwipeablePagerIndicator extends CirclePageIndicator {

    public NonSwipeablePagerIndicator(Context context) {
        super(context);
    }

    public NonSwipeablePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
