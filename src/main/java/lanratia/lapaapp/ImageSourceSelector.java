package lanratia.lapaapp;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.net.URL;

/**
 * Each method picks one kind of image source and returns T. The return value must be used, and
 * every input may be null.
 */
public interface ImageSourceSelector<T> {

  @NonNull
  @CheckResult
  T fromBitmap(@Nullable2 Bitmap bitmap);

  @NonNull
  @CheckResult
  T fromUri(@Nullable2 Uri uri);

  @NonNull
  @CheckResult
  T fromFile(@Nullable2 File file);

  @NonNull
  @CheckResult
  T fromResource(@Nullable2 @RawResource @DrawableResource Integer resourceId);

  @NonNull
  @CheckResult
  T fromModel(@Nullable2 Object model);

  @Deprecated
  @CheckResult
  T fromUrl(@Nullable2 URL url);

  @NonNull
  @CheckResult
  T fromBytes(@Nullable2 byte[] bytes);

  @NonNull
  @CheckResult
  T fromDrawable(@Nullable2 Drawable drawable);

  @NonNull
  @CheckResult
  T load(@Nullable2 String string);
}
