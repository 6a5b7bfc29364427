/*
 * Defines the axis-specific operations a carousel layout needs, covering margins, masks, padding,
 * offsets, child placement, scroll extents and keyline clamping. The horizontal and vertical
 * subclasses supply them. Callers use one subclass instance and stay unaware of which axis is in
 * play.
 */
package app.carousel;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class OrientationHelper {

    public final int keylineIndex;

    // The second parameter is not used.
    public OrientationHelper(int keylineIndex, VerticalOrientationHelper helper) {
        this.keylineIndex = keylineIndex;
    }

    public abstract float getItemMarginSum(RecyclerView.LayoutParams layoutParams);

    /**
     * Implementations inset the mask on both sides by one of the two inset arguments, chosen by
     * axis.
     */
    public abstract RectF createMaskRect(
            float viewHeight,
            float viewWidth,
            float topOrLeftMaskRect,
            float bottomOrRightMaskRect);

    public abstract int getStartPadding();

    public abstract int getStartOffset();

    public abstract int getEndOffset();

    public abstract int getAvailableSize();

    /**
     * viewSize is used as the far-edge coordinate by both implementations, not as a length.
     */
    public abstract void layoutChild(View child, int viewStart, int viewSize);

    public abstract int getMinScrollExtent();

    public abstract int getMaxScrollExtent();

    public abstract void clampToKeylines(RectF maskRect, RectF childRect, RectF keylineRect);

    public abstract void adjustForOverlap(RectF maskRect, RectF childRect, RectF keylineRect);

    /**
     * childOffset is the child's current start-edge position along the axis. The child is moved by
     * its distance from keyline start plus startBound.
     */
    public abstract void offsetChild(View child, Rect keyline, float startBound, float childOffset);
}
