/*
 * Callback that takes a view and a ContentInfoCompat payload and returns a ContentInfoCompat or
 * null.
 */
package app.actionbar.overlay;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ContentInfoCompat;

public interface OnReceiveContentListener {
  @Nullable
  ContentInfoCompat onReceiveContent(@NonNull View view, @NonNull ContentInfoCompat payload);
}
