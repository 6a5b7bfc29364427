package transform;

import android.content.Context;

import options.k_2;

import i2.v_2;

import java.security.MessageDigest;

/**
 * Passes every resource through unchanged and writes nothing into the digest handed to b.
 */
public final class IdentityTransform<T> implements k_2<T> {

  public static final k_2<?> instance = new IdentityTransform<Object>();

  @Override
  public v_2<T> a(Context context, v_2<T> resource, int outWidth, int outHeight) {
    return resource;
  }

  @Override
  public void b(MessageDigest messageDigest) {
    // Do nothing.
  }
}
