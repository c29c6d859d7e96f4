/*
 * Passes each touch to a GestureDetector that claims every down event.
 */
package c.c.a;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the touch-listener base class that gallery.ImagePagerAdapter extends: it hands each
 * event to a GestureDetector and returns its answer. It takes the down event, so that the view keeps
 * getting the rest of the gesture.
 */
public class b_2 implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public b_2(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
