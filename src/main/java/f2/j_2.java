package f2;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for writing data from a resource to a file.
 *
 * @param <T> The type of the data contained by the resource.
 */
public interface j_2<T> extends d_2<Resource<T>> {

  /** Returns the {@link EncodeStrategy} to use with the given options. */
  EncodeStrategy b(g_2 options);
}
