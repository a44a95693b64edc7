// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, jfeinstein10's library, not served):
// the menu lies behind the page; open slides the page right, leaving behindOffset of it showing.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private View above, behind;
    private int touchModeAbove = TOUCHMODE_NONE;
    private int behindOffset;
    private boolean showing;
    private float downX, downY;
    private final int slop;

    public SlidingMenu(Context context) {
        super(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The page, on top. */
    public void setContent(View view) {
        above = view;
        addView(view);
    }

    /** The menu, underneath; hidden while the page covers it. */
    public void setMenu(View view) {
        behind = view;
        addView(view, 0);
        setBehindOffset(behindOffset);
        view.setVisibility(showing ? VISIBLE : INVISIBLE);
    }

    public void setMode(int mode) {
        // Only LEFT is used: the menu opens from the left.
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        if (behind != null) {
            ((LayoutParams) behind.getLayoutParams()).rightMargin = offset;
            behind.requestLayout();
        }
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    // The menu opens at once, with no shadow, fade or parallax while sliding, so these have nothing to set.
    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(Drawable d) {
    }

    public void setFadeDegree(float f) {
    }

    public void setBehindScrollScale(float f) {
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void showMenu() {
        showing = true;
        behind.setVisibility(VISIBLE);
        above.setTranslationX(Math.max(0, getWidth() - behindOffset));
    }

    public void showContent() {
        showing = false;
        above.setTranslationX(0);
        if (behind != null) {
            behind.setVisibility(INVISIBLE);
        }
    }

    public void toggle() {
        if (showing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** Closed: a swipe right (full-screen mode only) opens. Open: a touch on the page's strip or a swipe left closes. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!showing && touchModeAbove != TOUCHMODE_FULLSCREEN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return showing && downX >= above.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                return (showing ? dx < -slop : dx > slop) && Math.abs(dx) > Math.abs(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!showing && touchModeAbove != TOUCHMODE_FULLSCREEN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (dx > slop) {
                    showMenu();
                } else if (showing) {
                    showContent();
                }
                break;
        }
        return true;
    }
}
