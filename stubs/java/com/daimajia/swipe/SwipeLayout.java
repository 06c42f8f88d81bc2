// Stand-in for AndroidSwipeLayout's SwipeLayout: drags the surface view (the last child) horizontally.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown, PullOut
    }

    public enum DragEdge {
        Left, Right, Top, Bottom
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        // Only the surface moves here, whatever the mode.
    }

    public void addDrag(DragEdge edge, View bottomView) {
        // The view revealed from that edge is not moved, so it is not kept.
    }

    // Left edge: the surface may be dragged to the right.
    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    // Right edge: the surface may be dragged to the left.
    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void setTopSwipeEnabled(boolean enabled) {
        // Vertical drags are not supported.
    }

    public void setBottomSwipeEnabled(boolean enabled) {
        // Vertical drags are not supported.
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfNeeded(ev);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        onInterceptTouchEvent(ev);
        int action = ev.getActionMasked();
        if (dragging && action == MotionEvent.ACTION_MOVE) {
            dragTo(ev.getX() - downX);
        } else if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            release();
        }
        return true;
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    // Starts a drag once the finger moved past the touch slop, mostly sideways, in an enabled direction.
    private void startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        boolean allowed = dx > 0 ? leftSwipeEnabled : rightSwipeEnabled;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && allowed && getSurfaceView() != null) {
            dragging = true;
            downX = ev.getX();
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            for (SwipeListener listener : listeners) {
                listener.onStartOpen(this);
            }
        }
    }

    private void dragTo(float offset) {
        float min = rightSwipeEnabled ? -getWidth() : 0;
        float max = leftSwipeEnabled ? getWidth() : 0;
        float x = Math.max(min, Math.min(max, offset));
        getSurfaceView().setTranslationX(x);
        for (SwipeListener listener : listeners) {
            listener.onUpdate(this, (int) x, 0);
        }
    }

    // Past a third of the width the surface opens; otherwise it goes back to 0.
    private void release() {
        View surface = getSurfaceView();
        float x = surface.getTranslationX();
        int width = getWidth();
        // Passes the dragged fraction of the width, not a velocity.
        for (SwipeListener listener : listeners) {
            listener.onHandRelease(this, width > 0 ? x / width : 0, 0);
        }
        if (Math.abs(x) > width / 3f) {
            surface.setTranslationX(x > 0 ? width : -width);
            for (SwipeListener listener : listeners) {
                listener.onOpen(this);
            }
        } else {
            for (SwipeListener listener : listeners) {
                listener.onStartClose(this);
            }
            surface.setTranslationX(0);
            for (SwipeListener listener : listeners) {
                listener.onClose(this);
            }
        }
    }
}
