package transform;

import android.content.Context;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

/**
 * Passes every resource through unchanged and writes nothing into the digest handed to updateDiskCacheKey.
 */
public final class IdentityTransform<T> implements Transformation<T> {

  public static final Transformation<?> instance = new IdentityTransform<Object>();

  @Override
  public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
    return resource;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Do nothing.
  }
}
