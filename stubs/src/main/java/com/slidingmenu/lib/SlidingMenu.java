// Stand-in for SlidingMenu of the SlidingMenu library (com.slidingmenu.lib), written from this
// app's calls: the activity's content above, its menu behind on the left; opening the menu moves
// the content aside to show it, at once, without animation.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout above;
    private final FrameLayout behind;
    private final Paint fadePaint = new Paint();
    private final int touchSlop;
    private View menu;
    private OnOpenListener onOpenListener;
    private OnCloseListener onCloseListener;
    private boolean showing;
    private boolean slidingEnabled = true;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    /** The menu's width in px, or -1 when it is the view's width less behindOffset. */
    private int behindWidth = -1;
    private int behindOffset;
    private float downX, downY;
    private boolean gestureDone;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        above = new FrameLayout(context);
        addView(behind);
        addView(above);
        fadePaint.setColor(Color.TRANSPARENT);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Puts the activity's content view above the menu. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    /** Puts the menu view behind the content. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
        menu = view;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    /** Opens the menu when it is closed and sliding is enabled, closes it when it is open. */
    public void toggle() {
        if (showing) {
            show(false);
        } else if (slidingEnabled) {
            show(true);
        }
    }

    public boolean isMenuShowing() {
        return showing;
    }

    /** The menu leaves this much of the content in view. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        behindWidth = -1;
        requestLayout();
    }

    public void setBehindWidthRes(int resId) {
        behindWidth = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** How far the content beside the open menu is darkened, 0 to 1. */
    public void setFadeDegree(float degree) {
        fadePaint.setColor(Color.argb(Math.round(degree * 255), 0, 0, 0));
        invalidate();
    }

    public void setMode(int mode) {
        // LEFT is the only mode: the menu always sits on the left.
    }

    /** TOUCHMODE_FULLSCREEN: a drag to the right anywhere on the content opens the menu. */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /**
     * Pins the menu: its view moves into menuContainer, which the activity keeps beside its
     * content. The activity and the content container stay as they are.
     */
    public void attachToView(Activity activity, ViewGroup menuContainer, ViewGroup contentContainer) {
        ((ViewGroup) menu.getParent()).removeView(menu);
        menuContainer.addView(menu);
    }

    /** Takes the menu view back behind the content and hides the emptied menuContainer. */
    public void reattachToActivity(ViewGroup menuContainer, ViewGroup contentContainer) {
        ((ViewGroup) menu.getParent()).removeView(menu);
        behind.addView(menu);
        menuContainer.setVisibility(GONE);
    }

    private void show(boolean show) {
        showing = show;
        behind.setVisibility(show ? VISIBLE : INVISIBLE);
        requestLayout();
        invalidate();
        if (show && onOpenListener != null) {
            onOpenListener.onOpen();
        } else if (!show && onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int menuWidth = behindWidth >= 0 ? behindWidth : Math.max(0, width - behindOffset);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        behind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), exactHeight);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = showing ? behind.getMeasuredWidth() : 0;
        behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
        above.layout(left, 0, left + r - l, b - t);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showing) {
            canvas.drawRect(above.getLeft(), 0, getWidth(), getHeight(), fadePaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return slide(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        slide(ev);
        return true;
    }

    /**
     * Follows one gesture: a touch on the content beside the open menu closes it, a sideways drag
     * opens or closes it, once per gesture. Answers whether the gesture is taken from the children.
     */
    private boolean slide(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                gestureDone = showing && downX >= above.getLeft();
                if (gestureDone) {
                    show(false);
                }
                return gestureDone;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (gestureDone || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
                    return gestureDone;
                }
                if (dx > 0 && !showing && slidingEnabled && touchModeAbove == TOUCHMODE_FULLSCREEN) {
                    gestureDone = true;
                    show(true);
                } else if (dx < 0 && showing) {
                    gestureDone = true;
                    show(false);
                }
                return gestureDone;
            default:
                return gestureDone;
        }
    }
}
