package f2;

import java.security.MessageDigest;

/** A set of option values keyed by their options. */
public final class g_2 implements e_2 {
  public final q.a_2<f_2<?>, Object> b = new c3.b_2<>();

  @SuppressWarnings("unchecked")
  public <T> T c(f_2<T> option) {
    // Falls back to the option's default a only when b.e gives a negative result; otherwise
    // returns what b holds for it.
    return b.e(option) >= 0
        ? (T) b.getOrDefault(option, null) : option.a;
  }

  public void d(g_2 other) {
    b.i(other.b);
  }

  @Override
  public void b(MessageDigest messageDigest) {
    // Key bytes are encoded with e_2.a once per option and cached on it, so every set sharing that
    // option reuses them.
    for (int i = 0; i < b.n; i++) {
      f_2<?> option = b.h(i);
      Object value = b.l(i);
      @SuppressWarnings("unchecked")
      f_2.b_2<Object> updater = (f_2.b_2<Object>) option.b;
      if (option.d == null) {
        option.d = option.c.getBytes(e_2.a);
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
