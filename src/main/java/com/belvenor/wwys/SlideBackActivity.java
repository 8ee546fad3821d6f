package com.belvenor.wwys;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/**
 * A screen that a swipe from the left edge closes.
 */
public class SlideBackActivity extends AppCompatActivity {
    private float startX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch that starts within 24dp of the left edge can close the screen.
                startX = ev.getX() < 24 * density ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (startX >= 0 && ev.getX() - startX > 100 * density) {
                    startX = -1;
                    finish();
                    return true;
                }
                startX = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
