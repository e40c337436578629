/*
 * View helpers: visibility setters that run on the UI thread and skip views already in the target
 * state, a window-location query, and a click listener that drops repeated clicks. The restricted
 * click handler stores each view's last accepted click time in a view tag. Listener calls from
 * every view go through one static lock.
 */
package com.fenretix.utils.extentions;

import android.view.View;
import android.widget.Checkable;

import com.fenretix.utils.R;

import java.util.concurrent.locks.ReentrantLock;

public class ViewX {

	/**
	 * Tag key under which a view's last accepted click time is kept, as a Long in milliseconds.
	 */
	private static final int KEY_LAST_CLICK_TIME = R.id.ehk_utils_tag_single_click;
	/**
	 * Default minimum gap between accepted clicks, in milliseconds.
	 */
	private static final long INTERVAL_DELAY = 450L;

	public static void visible(View... views) {
		if (views != null && views.length > 0) {
			AndroidX.runOnUiThread(() -> {
				for (View view : views) {
					if (view.getVisibility() != View.VISIBLE) {
						view.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	public static void invisible(View... views) {
		if (views != null && views.length > 0) {
			AndroidX.runOnUiThread(() -> {
				for (View view : views) {
					if (view.getVisibility() != View.INVISIBLE) {
						view.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	public static void gone(View... views) {
		if (views != null && views.length > 0) {
			AndroidX.runOnUiThread(() -> {
				for (View view : views) {
					if (view.getVisibility() != View.GONE) {
						view.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public static boolean isVisible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	public static void visibleOrInvisible(View view, boolean isVisible) {
		if (isVisible) {
			visible(view);
		} else {
			invisible(view);
		}
	}

	public static void visibleOrGone(View view, boolean isVisible) {
		if (isVisible) {
			visible(view);
		} else {
			gone(view);
		}
	}

	/**
	 * Returns a new array holding the x and y position of the view in its window.
	 */
	public static int[] getLocationInWindow(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location;
	}

	public static void setOnClickRestrictedListener(OnClickRestrictedListener listener, View... views) {
		setOnClickRestrictedListener(listener, INTERVAL_DELAY, views);
	}

	private static final ReentrantLock mLock = new ReentrantLock();

	/**
	 * A null intervalDelayMillis falls back to INTERVAL_DELAY (450 ms).
	 */
	public static void setOnClickRestrictedListener(final OnClickRestrictedListener listener, final Long intervalDelayMillis, View... views) {
		if (views == null) return;
		if (listener == null) {
			// A null listener removes the click listener from every non-null view.
			batchDispose(views, v -> AndroidX.runOnUiThread(() -> v.setOnClickListener(null)));
			return;
		}
		batchDispose(views, v -> AndroidX.runOnUiThread(() -> v.setOnClickListener(v1 -> {
			final long now = System.currentTimeMillis();
			Object storedTimeObj = v1.getTag(KEY_LAST_CLICK_TIME);
			// A click is accepted when more time than the interval has passed since the last
			// accepted click. A view with no tag compares against 0, so its first click passes.
			// With a 450 ms interval and the last click at 1000, a click at 1400 (gap 400) is
			// dropped and a click at 1451 is accepted. Checkable views pass every time.
			if (now - ((storedTimeObj instanceof Long) ? (Long) storedTimeObj : 0) > (intervalDelayMillis != null ? intervalDelayMillis : INTERVAL_DELAY)
				|| v1 instanceof Checkable) {
				// Only accepted clicks update the stored time, so dropped clicks do not extend the
				// wait.
				v1.setTag(KEY_LAST_CLICK_TIME, now);
				// The lock is static, so listener calls are serialized across all views.
				mLock.lock();
				try {
					listener.onClickRestricted(v1);
				} finally {
					mLock.unlock();
				}
			}
		})));
	}

	public interface OnClickRestrictedListener {
		void onClickRestricted(View v);
	}

	/**
	 * Reuses the listener interface as a per-view action and skips null views.
	 */
	private static void batchDispose(View[] views, final OnClickRestrictedListener handle) {
		if (views == null || views.length == 0) {
			return;
		}
		for (View view : views) {
			if (view != null && handle != null) {
				handle.onClickRestricted(view);
			}
		}
	}
}
