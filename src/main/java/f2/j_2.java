package f2;

import i2.v_2;

/**
 * An interface for writing data from a resource to a file.
 *
 * @param <T> The type of the data contained by the resource.
 */
public interface j_2<T> extends d_2<v_2<T>> {

  /** Returns the {@link c_2} to use with the given options. */
  c_2 b(g_2 options);
}
