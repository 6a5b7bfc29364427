/*
 * Describes one carousel layout of small, medium and large items filling a container, and scores
 * how far it strays from a requested large size. The constructor first settles the small size,
 * then sizes the large items from the space left, then averages small and large into the medium
 * size. It then nudges the medium and large sizes toward the requested large size.
 * findBestArrangement builds one instance per count combination and keeps the cheapest, with cost
 * as the only link between candidates.
 */
package app.carousel;

import androidx.core.math.MathUtils;

/**
 * Fields hold the final sizes after the constructor's adjustments. The size parameters are only
 * inputs: largeSize ends up computed, not copied.
 */
public final class Arrangement {
    public final int priority;
    public float smallSize;
    public int smallCount;
    public float mediumSize;
    public int mediumCount;
    public float largeSize;
    public final int largeCount;

    public final float cost;

    public Arrangement(
            int priority,
            float targetSmallSize,
            float minSmallItemSize,
            float maxSmallItemSize,
            int smallCount,
            float mediumSize,
            int mediumCount,
            float largeSize,
            int largeCount,
            float containerSize) {

        this.priority = priority;
        float clampedSmallSize = MathUtils.clamp(targetSmallSize, minSmallItemSize, maxSmallItemSize);
        this.smallSize = clampedSmallSize;
        this.smallCount = smallCount;
        this.mediumSize = mediumSize;
        this.mediumCount = mediumCount;
        this.largeSize = largeSize;
        this.largeCount = largeCount;
        // Space left after placing every item at its input size. A positive value is shared among
        // the small items, and a negative one is taken from them; either way each small item stays
        // within [minSmallItemSize, maxSmallItemSize].
        float remainingContainerSize = containerSize - ((smallCount * clampedSmallSize) + (mediumSize * mediumCount + largeCount * largeSize));
        if (smallCount > 0 && remainingContainerSize > 0) {
            float distributeRemainingContainerSize = remainingContainerSize / smallCount;
            distributeRemainingContainerSize =
                    Math.min(distributeRemainingContainerSize, maxSmallItemSize - clampedSmallSize);
            this.smallSize = distributeRemainingContainerSize + clampedSmallSize;
        } else if (smallCount > 0 && remainingContainerSize < 0) {
            // Example: container 100, small 10 (min 5), one medium of 30, two large of 40 gives
            // remaining -20. That is -20 per small item, capped at 5 - 10 = -5, so smallSize
            // becomes 5.
            remainingContainerSize /= smallCount;
            remainingContainerSize = Math.max(remainingContainerSize, minSmallItemSize - clampedSmallSize);
            this.smallSize = remainingContainerSize + clampedSmallSize;
        }
        // With no small items the small size is forced to 0, so later formulas and the toString
        // output do not carry a leftover clamped value.
        this.smallSize = (this.smallCount > 0 ? this.smallSize : 0);
        float settledSmallSize = this.smallSize;

        // With the small size settled, size the large items from the space that is left and
        // set the medium size to the average of small and large.
        float halfMediumCount = this.mediumCount / 2f;
        // Each medium item is treated as half small and half large, so the container holds
        // small*(smallCount + m/2) + large*(m/2 + largeCount). Continuing the example: (100 -
        // 1.5*5) / 2.5 = 37.
        float calculatedLargeSize =
                (containerSize - (this.smallCount + halfMediumCount) * (this.smallCount > 0 ? settledSmallSize : 0))
                        / (halfMediumCount + largeCount);
        this.largeSize = calculatedLargeSize;
        float averagedMediumSize = this.mediumSize = (settledSmallSize + calculatedLargeSize) / 2f;

        // Move medium and large sizes toward the requested large size, by at most a tenth of the
        // total medium space.
        if (this.mediumCount > 0 && calculatedLargeSize != largeSize) {
            // The gap is scaled by largeCount to give the total shift wanted. The cap is 10% of
            // the medium size times mediumCount. Example: gap 3*2 = 6, cap 21*0.1 = 2.1, so medium
            // drops to 18.9 and large rises to 37 + 2.1/2 = 38.05.
            float amountAvailableToAdjust = largeSize - calculatedLargeSize;
            amountAvailableToAdjust *= largeCount;
            float amountNecessaryToFullyAdjust = Math.abs(amountAvailableToAdjust);

            float totalAdjustment =
                    Math.min(amountNecessaryToFullyAdjust, (averagedMediumSize * .1f * this.mediumCount));
            if (amountAvailableToAdjust > 0) {
                // Decrease medium sizes, increase large sizes.
                this.mediumSize -= totalAdjustment / this.mediumCount;
                this.largeSize += totalAdjustment / largeCount;
            } else {
                // Increase medium sizes, decrease large sizes.
                this.mediumSize += totalAdjustment / this.mediumCount;
                this.largeSize -= totalAdjustment / largeCount;
            }
        }

        // Only combinations that have large and small items are checked, requiring large > medium
        // > small (or large > small without mediums). Other combinations pass unchecked. In the
        // example 38.05 > 18.9 > 5 holds, so cost = priority * |40 - 38.05| = 1.95 * priority.
        boolean allowed = true;
        if (largeCount > 0 && this.smallCount > 0 && this.mediumCount > 0) {
            allowed = this.largeSize > this.mediumSize && this.mediumSize > this.smallSize;
        } else if (largeCount > 0 && this.smallCount > 0) {
            allowed = this.largeSize > this.smallSize;
        }

        // Arrangements whose sizes are not strictly ordered get the highest cost.
        cost = allowed ? priority * Math.abs(largeSize - this.largeSize) : Float.MAX_VALUE;
    }

    /**
     * Tries every count combination, with large counts outermost and small counts innermost, and
     * gives each the next priority from 1 upward. Later combinations are therefore penalised more
     * for the same size error. A strict less-than keeps the earlier combination on ties. It
     * returns null if any count array is empty.
     */
    public static Arrangement findBestArrangement(
            float containerSize,
            float targetSmallSize,
            float minSmallItemSize,
            float maxSmallItemSize,
            int[] smallCounts,
            float mediumSize,
            int[] mediumCounts,
            float largeSize,
            int[] largeCounts) {
        Arrangement bestArrangement = null;
        int currentPriority = 1;
        for (int largeCount : largeCounts) {
            for (int mediumCount : mediumCounts) {
                for (int smallCount : smallCounts) {
                    Arrangement currentArrangement =
                            new Arrangement(
                                    currentPriority,
                                    targetSmallSize,
                                    minSmallItemSize,
                                    maxSmallItemSize,
                                    smallCount,
                                    mediumSize,
                                    mediumCount,
                                    largeSize,
                                    largeCount,
                                    containerSize);
                    if (bestArrangement == null || currentArrangement.cost < bestArrangement.cost) {
                        if (currentArrangement.cost == 0) {
                            // No arrangement can cost less, stop here.
                            return currentArrangement;
                        }
                        bestArrangement = currentArrangement;
                    }
                    currentPriority++;
                }
            }
        }
        return bestArrangement;
    }

    @Override
    public String toString() {
        return "Arrangement ["
                + "priority="
                + priority
                + ", smallCount="
                + smallCount
                + ", smallSize="
                + smallSize
                + ", mediumCount="
                + mediumCount
                + ", mediumSize="
                + mediumSize
                + ", largeCount="
                + largeCount
                + ", largeSize="
                + largeSize
                + ", cost="
                + cost
                + "]";
    }
}
