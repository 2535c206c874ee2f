/*
 * Stand-in for the wearable support library's WatchViewStub, which no registry here serves: a
 * FrameLayout whose children are the inflated layout, for round and square screens alike, so it
 * reports itself inflated as soon as a listener is set.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        listener.onLayoutInflated(this);
    }
}
