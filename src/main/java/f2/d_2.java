package f2;

import java.io.File;

/**
 * An interface that can write data of a given type to a file.
 *
 * @param <T> The type of the data.
 */
public interface d_2<T> {
  /**
   * Writes the given data to the given file.
   *
   * @param data The data to encode.
   * @param file The file to write the data to.
   * @param options The options to use.
   */
  boolean e(T data, File file, g_2 options);
}
