/*
 * Declares one entry point per image source (bitmap, URI, file, resource id, any model, URL,
 * bytes, drawable or string), each returning a T whose use @CheckResult requires. Every parameter
 * may be null; fromUrl is deprecated and alone lacks @NonNull on its result.
 */
package lanratia.lapaapp;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.net.URL;

public interface ImageSourceSelector<T> {

  @NonNull
  @CheckResult
  T fromBitmap(@Nullable Bitmap bitmap);

  @NonNull
  @CheckResult
  T fromUri(@Nullable Uri uri);

  @NonNull
  @CheckResult
  T fromFile(@Nullable File file);

  @NonNull
  @CheckResult
  T fromResource(@Nullable @RawRes @DrawableRes Integer resourceId);

  @NonNull
  @CheckResult
  T fromModel(@Nullable Object model);

  @Deprecated
  @CheckResult
  T fromUrl(@Nullable URL url);

  @NonNull
  @CheckResult
  T fromBytes(@Nullable byte[] bytes);

  @NonNull
  @CheckResult
  T fromDrawable(@Nullable Drawable drawable);

  @NonNull
  @CheckResult
  T load(@Nullable String string);
}
