/*
 * Pairs one summary vector with a list of row vectors that starts empty.
 */
package behaviour;

import java.util.ArrayList;

public class FeatureSet {
  public final FeatureVector summary;
  public final ArrayList<FeatureVector> rows;

  public FeatureSet(FeatureVector summary) {
    this.summary = summary;
    this.rows = new ArrayList<>();
  }
}
