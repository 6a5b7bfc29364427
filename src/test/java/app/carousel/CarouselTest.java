/*
 * Robolectric tests that check carousel item sizing and the geometry reported by the horizontal
 * and vertical orientation helpers. The layoutManager helper builds a real RecyclerView of 300 by
 * 200 with left, top, right and bottom padding of 10, 20, 30 and 40, and lays it out. The
 * orientation checks then read sizes, offsets and child bounds that follow from that size and
 * padding. Child views are created unattached, so layoutChild and offsetChild set their bounds
 * directly.
 */
package app.carousel;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

    /** Lays out a 300x200 RecyclerView, no items, with padding 10/20/30/40 around a real CarouselLayoutManager. */
    private static CarouselLayoutManager layoutManager(int orientation) {
        // Uses the Robolectric application as the context, so no activity is needed.
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        CarouselLayoutManager manager = new CarouselLayoutManager();
        manager.setOrientation(orientation);
        // The manager is attached before measure and layout so that it takes part in the layout
        // pass.
        view.setLayoutManager(manager);
        // With an adapter (even an empty one) the layout pass hands the view's size to the manager.
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Never called, because getItemCount returns 0.
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        // Set before measuring so the padding counts in the layout pass.
        view.setPadding(10, 20, 30, 40);
        // EXACTLY fixes the size at 300 by 200 whatever the content, which makes the expected
        // numbers below fixed.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 200);
        return manager;
    }

    private static View child() {
        View child = new View(RuntimeEnvironment.getApplication());
        // Gives the child the layout params type a RecyclerView child carries.
        child.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return child;
    }

    @Test
    public void lowestCostArrangementAndOrientationGeometry() {
        // Two large items of 40 and one small grown from 10 to 20 fill 100 exactly: cost 0, chosen.
        Arrangement exact = Arrangement.findBestArrangement(100, 10, 10, 20, new int[]{1, 2}, 20, new int[]{0, 1}, 40, new int[]{1, 2});
        // The arrangement's string form is the failure message, so a wrong choice shows all its
        // counts.
        assertEquals("" + exact, 2, exact.largeCount);
        assertEquals(1, exact.smallCount);
        assertEquals(0, exact.mediumCount);
        assertEquals(20f, exact.smallSize, 1e-3);
        assertEquals(40f, exact.largeSize, 1e-3);
        assertEquals(0f, exact.cost, 0f);
        // One large only: one small (large 43.33, cost 3.33) beats two smalls (large 36, cost 2 x 4).
        Arrangement best = Arrangement.findBestArrangement(100, 10, 10, 20, new int[]{1, 2}, 20, new int[]{1}, 40, new int[]{1});
        assertEquals(1, best.smallCount);
        assertEquals(43.333f, best.largeSize, 1e-3);
        // One large, one medium and one small fill the length: 43.333 + 36.667 + 20 = 100.
        assertEquals(36.667f, best.mediumSize, 1e-3);
        // The cost equals the large item's growth over its target: 43.333 - 40 = 3.333.
        assertEquals(3.333f, best.cost, 1e-3);

        HorizontalOrientationHelper horizontal = new HorizontalOrientationHelper(0, layoutManager(RecyclerView.HORIZONTAL));
        assertEquals(300, horizontal.getAvailableSize());
        assertEquals(0, horizontal.getStartOffset());
        assertEquals(300, horizontal.getMinScrollExtent());
        assertEquals(20, horizontal.getEndOffset());
        // 160 is the height of 200 minus the bottom padding of 40.
        assertEquals(160, horizontal.getMaxScrollExtent());
        View child = child();
        horizontal.layoutChild(child, 50, 120);
        // Along the scroll axis the child takes the given 50 and 120; across it, it spans 20 (top
        // padding) to 160 (height minus bottom padding).
        assertEquals(50, child.getLeft());
        assertEquals(20, child.getTop());
        assertEquals(120, child.getRight());
        assertEquals(160, child.getBottom());
        // The child's left is expected to move from 50 to 70.
        horizontal.offsetChild(child, new android.graphics.Rect(20, 0, 0, 0), 10, 50.7f);
        assertEquals(70, child.getLeft());

        VerticalOrientationHelper vertical = new VerticalOrientationHelper(0, layoutManager(RecyclerView.VERTICAL));
        // 270 is the width of 300 minus the right padding of 30.
        assertEquals(270, vertical.getAvailableSize());
        assertEquals(10, vertical.getStartPadding());
        assertEquals(200, vertical.getMaxScrollExtent());
        child = child();
        vertical.layoutChild(child, 50, 120);
        // Across the vertical scroll axis the child spans 10 (left padding) to 270 (width minus
        // right padding).
        assertEquals(10, child.getLeft());
        assertEquals(50, child.getTop());
        assertEquals(270, child.getRight());
        assertEquals(120, child.getBottom());
    }
}
