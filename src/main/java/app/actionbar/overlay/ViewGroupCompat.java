/*
 * Static pass-throughs to ViewGroup's transition-group and nested-scroll methods.
 * isTransitionGroup calls into Api21Impl directly, so callers must run on API 21 or higher.
 */
package app.actionbar.overlay;

import android.view.ViewGroup;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public final class ViewGroupCompat {
    public static boolean isTransitionGroup(@NonNull ViewGroup viewGroup) {
        return Api21Impl.isTransitionGroup(viewGroup);
    }

    @RequiresApi(21)
    public static class Api21Impl {
        @DoNotInline
        public static int getNestedScrollAxes(ViewGroup obj) {
            return obj.getNestedScrollAxes();
        }

        @DoNotInline
        public static boolean isTransitionGroup(ViewGroup obj) {
            return obj.isTransitionGroup();
        }

        @DoNotInline
        public static void setTransitionGroup(ViewGroup obj, boolean isTransitionGroup) {
            obj.setTransitionGroup(isTransitionGroup);
        }
    }
}
