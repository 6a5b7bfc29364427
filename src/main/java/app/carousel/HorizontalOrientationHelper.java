/*
 * Maps the carousel's orientation-neutral calls onto the horizontal axis of the layout manager's
 * view. Margins are summed left and right, and the mask is inset from the left and right. Children
 * span the padded height, and keyline clamping and offsets work on left and right edges. Scroll
 * extents and offsets come from the layout manager's width, height and padding, read fresh on each
 * call.
 */
package app.carousel;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

public class HorizontalOrientationHelper extends OrientationHelper {
    public final CarouselLayoutManager layoutManager;

    public HorizontalOrientationHelper(int keylineIndex, CarouselLayoutManager layoutManager) {
        super(keylineIndex, null);
        this.layoutManager = layoutManager;
    }

    @Override
    public float getItemMarginSum(RecyclerView.LayoutParams layoutParams) {
        return layoutParams.rightMargin + layoutParams.leftMargin;
    }

    @Override
    public RectF createMaskRect(float viewHeight, float viewWidth, float topOrLeftMaskRect, float bottomOrRightMaskRect) {
        // Uses bottomOrRightMaskRect as the inset on both sides and spans the full view height.
        // For example, width 100 with inset 10 gives a mask from x=10 to x=90.
        return new RectF(bottomOrRightMaskRect, 0, viewWidth - bottomOrRightMaskRect, viewHeight);
    }

    @Override
    public int getAvailableSize() {
        return layoutManager.getWidth();
    }

    @Override
    public int getStartPadding() {
        return 0;
    }

    @Override
    public int getStartOffset() {
        // Returns the width when the layout is right-to-left and 0 otherwise. getMinScrollExtent
        // makes the opposite choice.
        return (layoutManager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) ? layoutManager.getWidth() : 0;
    }

    @Override
    public int getEndOffset() {
        return layoutManager.getPaddingTop();
    }

    @Override
    public void layoutChild(View child, int viewStart, int viewSize) {
        // The third argument goes where the right coordinate belongs, so callers pass an end
        // position, not a width. Top and bottom follow the layout manager's vertical padding.
        layoutManager.layoutDecoratedWithMargins(
                child, viewStart, layoutManager.getPaddingTop(), viewSize, layoutManager.getHeight() - layoutManager.getPaddingBottom());
    }

    @Override
    public int getMinScrollExtent() {
        return (layoutManager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) ? 0 : layoutManager.getWidth();
    }

    @Override
    public int getMaxScrollExtent() {
        return layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    @Override
    public void clampToKeylines(RectF maskRect, RectF childRect, RectF keylineRect) {
        // A child wholly left of the keyline has its mask's right edge floored and pulled in one
        // more pixel. For example, 10.4 becomes 9, and the left edge is lowered to match if
        // needed, so the rectangle never inverts.
        if (childRect.right <= keylineRect.left) {
            maskRect.right = (float) Math.floor(maskRect.right) - 1f;
            maskRect.left = Math.min(maskRect.left, maskRect.right);
        }
        // A child wholly right of the keyline gets the mirror treatment: the left edge is rounded
        // up plus one pixel, and the right edge is kept at or beyond it.
        if (childRect.left >= keylineRect.right) {
            maskRect.left = (float) Math.ceil(maskRect.left) + 1f;
            maskRect.right = Math.max(maskRect.left, maskRect.right);
        }
    }

    @Override
    public void adjustForOverlap(RectF maskRect, RectF childRect, RectF keylineRect) {
        // Check if the left edge of the child item is before the keyline and its right edge is beyond it.
        if (childRect.left < keylineRect.left && childRect.right > keylineRect.left) {
            // Both the mask and the child's left edge move right to the keyline. For example,
            // child left 20 and keyline left 30 shift both by 10.
            float amountStraddling = keylineRect.left - childRect.left;
            maskRect.left += amountStraddling;
            childRect.left += amountStraddling;
        }

        // Check if the right edge of the child item is beyond the keyline and its left edge is before it.
        if (childRect.right > keylineRect.right && childRect.left < keylineRect.right) {
            float amountStraddling = childRect.right - keylineRect.right;
            // Right edges are trimmed by the overhang but never past their left edges, so widths
            // stay non-negative.
            maskRect.right = Math.max(maskRect.right - amountStraddling, maskRect.left);
            childRect.right = Math.max(childRect.right - amountStraddling, childRect.left);
        }
    }

    @Override
    public void offsetChild(View child, Rect keyline, float startBound, float childLeft) {
        // The cast truncates toward zero. For example, childLeft 50, keyline.left 10 and
        // startBound 30.5 give 9.5, and the child moves 9 pixels.
        int overlappingPixels = (int) (childLeft - (keyline.left + startBound));
        child.offsetLeftAndRight(overlappingPixels);
    }
}
