/*
 * Fixed-length array of double features whose getter and setter check bounds.
 */
package behaviour;

import java.io.Serializable;

public class FeatureVector implements Serializable {
  public double[] values;

  public FeatureVector(int numFeatures) {
    if (numFeatures < 1)
      throw new IllegalArgumentException("numFeatures cannot be <= 0");
    values = new double[numFeatures];
  }
  /**
   * Copy Constructor
   * @param fv, FeatureVector to copy
   */
  public FeatureVector(FeatureVector fv) {
    // Allocates a new array and copies each value, so later changes to the copy do not reach fv.
    values = new double[fv.values.length];
    for (int i = 0; i < fv.values.length; i++)
      setValue(i, fv.getValue(i));
  }

  public double getValue(int index) {
    // Throws with the index and the size in the message. values itself is public and can be read
    // or replaced without this check.
    if (index < 0 || index >= values.length)
      throw new ArrayIndexOutOfBoundsException(index + " out of bounds for " +
          "FeatureVector with size " + values.length);
    return values[index];
  }

  public void setValue(int index, double value) {
    if (index < 0 || index >= values.length)
      throw new ArrayIndexOutOfBoundsException(index + " out of bounds for " +
          "FeatureVector with size " + values.length);

    values[index] = value;
  }
}
