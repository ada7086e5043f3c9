// Stand-in for wingsofts' DragPhotoView (not served by any registry): an ImageView that reports
// taps, flings and a vertical drag-to-exit to the listeners set on it.
package com.wingsofts.dragphotoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Dragging the photo up or down moves it with the finger. Released farther than
 * {@link #EXIT_DISTANCE_DP} from where it started, it calls the exit listener; otherwise it springs
 * back.
 */
public class DragPhotoView extends ImageView {

    /** Vertical drag, in dp, past which a release exits. */
    public static final int EXIT_DISTANCE_DP = 100;

    public interface OnExitListener {
        /**
         * @param translateX how far the photo was moved across, in px
         * @param translateY how far the photo was moved down (negative: up), in px
         * @param w          the view's width
         * @param h          the view's height
         */
        void onExit(DragPhotoView view, float translateX, float translateY, float w, float h);
    }

    public interface OnTapListener {
        void onTap(DragPhotoView view);
    }

    public interface OnSingleFlingListener {
        /**
         * @return true if the fling was consumed
         */
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private OnExitListener onExitListener;
    private OnTapListener onTapListener;
    private OnSingleFlingListener onSingleFlingListener;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragPhotoView(Context context) {
        this(context, null);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onTapListener != null) {
                    onTapListener.onTap(DragPhotoView.this);
                    return true;
                }
                return performClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return onSingleFlingListener != null
                        && onSingleFlingListener.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    public void setOnExitListener(OnExitListener listener) {
        onExitListener = listener;
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        onSingleFlingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && onExitListener != null && Math.abs(dy) > Math.abs(dx)
                        && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    // The gesture is a drag from now on: no tap or fling for it.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    gestureDetector.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    setTranslationX(dx);
                    setTranslationY(dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float exitDistance = getResources().getDisplayMetrics().density * EXIT_DISTANCE_DP;
                    boolean exit = event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(getTranslationY()) > exitDistance;
                    if (exit && onExitListener != null) {
                        onExitListener.onExit(this, getTranslationX(), getTranslationY(),
                                getWidth(), getHeight());
                    } else {
                        setTranslationX(0);
                        setTranslationY(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }
}
