/*
 * Asks the carousel layout manager to recompute item sizes whenever the view it listens to changes
 * bounds.
 */
package app.carousel;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.Objects;

public final class CarouselLayoutListener implements View.OnLayoutChangeListener {
    public final CarouselLayoutManager layoutManager;

    public CarouselLayoutListener(CarouselLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Objects.requireNonNull(layoutManager);
        // Only react when the bounds actually changed.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            // Posting defers the notification to the view's message queue, so it runs after the
            // current layout pass instead of inside it.
            v.post(layoutManager::notifyItemSizeChanged);
        }
    }
}
