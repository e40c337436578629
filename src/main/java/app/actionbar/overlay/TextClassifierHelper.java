/*
 * Chooses the TextClassifier for one TextView. An explicitly set classifier wins; while none is
 * set, each getTextClassifier call asks the system's TextClassificationManager again through
 * Api26Impl. Both accessors require API 26.
 */
package app.actionbar.overlay;

import android.os.Build;
import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.util.Preconditions;

public final class TextClassifierHelper {
    @NonNull
    public TextView textView;
    @Nullable
    public TextClassifier textClassifier;

    public TextClassifierHelper(@NonNull TextView textView) {
        // Rejects a null TextView at construction by throwing, so later calls can use textView
        // without checks.
        this.textView = Preconditions.checkNotNull(textView);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    public TextClassifier getTextClassifier() {
        // Null means no override, so the lookup repeats on every call instead of being cached.
        if (textClassifier == null) {
            return Api26Impl.getSystemTextClassifier(textView);
        } else {
            return textClassifier;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setTextClassifier(@Nullable TextClassifier textClassifier) {
        // Passing null restores the system classifier lookup.
        this.textClassifier = textClassifier;
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static final class Api26Impl {
        @DoNotInline
        @NonNull
        public static TextClassifier getSystemTextClassifier(@NonNull TextView textView) {
            // Looks the manager up from the TextView's own context.
            final TextClassificationManager tcm = textView.getContext()
                    .getSystemService(TextClassificationManager.class);

            if (tcm != null) {
                return tcm.getTextClassifier();
            } else {
                // With no manager available, NO_OP is returned so callers still get a non-null
                // classifier.
                return TextClassifier.NO_OP;
            }
        }
    }
}
