package f2;

import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

/** A set of option values keyed by their options. */
public final class g_2 implements Key {
  public final SimpleArrayMap<f_2<?>, Object> b = new CachedHashCodeArrayMap<>();

  @SuppressWarnings("unchecked")
  public <T> T c(f_2<T> option) {
    // Falls back to the option's default a only when b.indexOfKey gives a negative result; otherwise
    // returns what b holds for it.
    return b.indexOfKey(option) >= 0
        ? (T) b.getOrDefault(option, null) : option.a;
  }

  public void d(g_2 other) {
    b.putAll(other.b);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Key bytes are encoded with Key.CHARSET once per option and cached on it, so every set sharing that
    // option reuses them.
    for (int i = 0; i < b.size(); i++) {
      f_2<?> option = b.keyAt(i);
      Object value = b.valueAt(i);
      @SuppressWarnings("unchecked")
      f_2.b_2<Object> updater = (f_2.b_2<Object>) option.b;
      if (option.d == null) {
        option.d = option.c.getBytes(Key.CHARSET);
      }
      updater.a(option.d, value, messageDigest);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof g_2) {
      g_2 other = (g_2) o;
      return b.equals(other.b);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return b.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + b + '}';
  }
}
