/*
 * Maps the carousel's orientation-neutral calls onto the vertical axis of the layout manager's
 * view. Margins are summed top and bottom, and the mask is inset from the top and bottom. Children
 * span the width between left and right padding, and keyline clamping and offsets work on top and
 * bottom edges. Both scroll extents are the layout manager's height, and both offsets are zero.
 */
package app.carousel;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

public class VerticalOrientationHelper extends OrientationHelper {
    public final CarouselLayoutManager layoutManager;

    public VerticalOrientationHelper(int keylineIndex, CarouselLayoutManager layoutManager) {
        super(keylineIndex, null);
        this.layoutManager = layoutManager;
    }

    @Override
    public float getItemMarginSum(RecyclerView.LayoutParams layoutParams) {
        return layoutParams.topMargin + layoutParams.bottomMargin;
    }

    @Override
    public RectF createMaskRect(float viewHeight, float viewWidth, float topOrLeftMaskRect, float bottomOrRightMaskRect) {
        // Uses topOrLeftMaskRect as the inset at both top and bottom and spans the full width. For
        // example, height 200 with inset 20 gives a mask from y=20 to y=180.
        return new RectF(0, topOrLeftMaskRect, viewWidth, viewHeight - topOrLeftMaskRect);
    }

    @Override
    public int getAvailableSize() {
        // Width minus right padding only; left padding is reported separately through
        // getStartPadding.
        return layoutManager.getWidth() - layoutManager.getPaddingRight();
    }

    @Override
    public int getStartPadding() {
        return layoutManager.getPaddingLeft();
    }

    @Override
    public int getStartOffset() {
        return 0;
    }

    @Override
    public int getEndOffset() {
        return 0;
    }

    @Override
    public void layoutChild(View child, int viewStart, int viewSize) {
        // viewStart becomes the top and viewSize the bottom coordinate. Horizontally the child
        // fills the space inside left and right padding.
        layoutManager.layoutDecoratedWithMargins(
                child, layoutManager.getPaddingLeft(), viewStart, layoutManager.getWidth() - layoutManager.getPaddingRight(), viewSize);
    }

    @Override
    public int getMinScrollExtent() {
        return layoutManager.getHeight();
    }

    @Override
    public int getMaxScrollExtent() {
        return layoutManager.getHeight();
    }

    @Override
    public void clampToKeylines(RectF maskRect, RectF childRect, RectF keylineRect) {
        // A child wholly above the keyline has its mask's bottom floored and raised one more
        // pixel, and the top is kept at or above it. For example, a bottom of 15.7 becomes 14.
        if (childRect.bottom <= keylineRect.top) {
            maskRect.bottom = (float) Math.floor(maskRect.bottom) - 1f;
            maskRect.top = Math.min(maskRect.top, maskRect.bottom);
        }
        // A child wholly below the keyline has its mask's top rounded up plus one pixel, and the
        // bottom is kept at or below it.
        if (childRect.top >= keylineRect.bottom) {
            maskRect.top = (float) Math.ceil(maskRect.top) + 1f;
            maskRect.bottom = Math.max(maskRect.top, maskRect.bottom);
        }
    }

    @Override
    public void adjustForOverlap(RectF maskRect, RectF childRect, RectF keylineRect) {
        // Check if the top edge of the child item is before the keyline and its bottom edge is beyond it.
        if (childRect.top < keylineRect.top && childRect.bottom > keylineRect.top) {
            // This branch moves the mask's top and the keyline rectangle's top down by the
            // straddle amount.
            float amountStraddling = keylineRect.top - childRect.top;
            maskRect.top += amountStraddling;
            keylineRect.top += amountStraddling;
        }

        // Check if the bottom edge of the child item is beyond the keyline and its top edge is before it.
        if (childRect.bottom > keylineRect.bottom && childRect.top < keylineRect.bottom) {
            float amountStraddling = childRect.bottom - keylineRect.bottom;
            // Bottoms are trimmed by the overhang but never above their tops, so heights stay
            // non-negative.
            maskRect.bottom = Math.max(maskRect.bottom - amountStraddling, maskRect.top);
            childRect.bottom = Math.max(childRect.bottom - amountStraddling, childRect.top);
        }
    }

    @Override
    public void offsetChild(View child, Rect keyline, float startBound, float topLocation) {
        // Truncation toward zero applies as in the horizontal helper. For example, 40 - (5 + 30.5)
        // = 4.5 moves the child down 4 pixels.
        int overlappingPixels = (int) (topLocation - (keyline.top + startBound));
        child.offsetTopAndBottom(overlappingPixels);
    }
}
