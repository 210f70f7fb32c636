/*
 * Adapts a View.OnTouchListener to a GestureDetector. onTouch passes every event to the detector,
 * whose inner listener maps flings to the four swipe hooks and double taps to onDoubleTap. The
 * hooks are empty, so a subclass overrides only what it needs. getGestureDetector returns the same
 * detector, so events fed to it elsewhere reach the same hooks.
 */
package dk.norvovia.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches into swipes and double taps. A fling goes the way it travels furthest, left or
 * right before top or bottom; subclasses override the callbacks they need.
 */
public class VerticalOnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public VerticalOnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void onDoubleTap() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming every down lets the detector see the moves and ups that follow; returning
            // false would keep flings and double taps from firing.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            VerticalOnSwipeTouchListener.this.onDoubleTap();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // No minimum distance or speed is checked, and a tie between the horizontal and
            // vertical distance goes to the vertical branch; a fling from x 400 to x 100 gives
            // diffX -300, a left swipe.
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (diffX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
            } else if (diffY > 0) {
                onSwipeBottom();
            } else {
                onSwipeTop();
            }
            return true;
        }
    }
}
