package f2;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * A key class for storing typed key-value pairs.
 *
 * @see g_2
 * @param <T> The type of the value.
 */
public final class f_2<T> {

  /**
   * No-op updater: options made through a() add nothing to a digest, whatever their value.
   */
  public static final b_2<Object> e =
      new b_2<Object>() {
        @Override
        public void a(byte[] keyBytes, Object value, MessageDigest messageDigest) {
          // Do nothing.
        }
      };

  public final T a;
  public final b_2<T> b;
  public final String c;

  /**
   * Key bytes, filled lazily by g_2.updateDiskCacheKey; volatile so a filled array is visible across threads.
   */
  public volatile byte[] d;

  @SuppressWarnings("unchecked")
  public static <T> f_2<T> a(String key, T defaultValue) {
    return new f_2<>(key, defaultValue, (b_2<T>) e);
  }

  public f_2(String key, T value, b_2<T> updater) {
    if (TextUtils.isEmpty(key)) {
      throw new IllegalArgumentException("Must not be null or empty");
    }
    this.c = key;
    this.a = value;
    this.b = Objects.requireNonNull(updater, "Argument must not be null");
  }

  /**
   * Equality and hash use only the key c, so options with equal keys act as the same map key
   * whatever their value or updater.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof f_2) {
      f_2<?> other = (f_2<?>) o;
      return c.equals(other.c);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return c.hashCode();
  }

  @Override
  public String toString() {
    return "Option{" + "key='" + c + '\'' + '}';
  }

  /**
   * Updates a message digest with an option's key bytes and value.
   *
   * @param <T> The type of an option's value.
   */
  public interface b_2<T> {
    void a(byte[] keyBytes, T value, MessageDigest messageDigest);
  }
}
