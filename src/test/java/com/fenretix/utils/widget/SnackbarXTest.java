package com.fenretix.utils.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenretix.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SnackbarXTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLabelDescriptionAndActionsThenClosesAfterItsDuration() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger closed = new AtomicInteger();
        SnackbarX snackbar = SnackbarX.make(activity, 3000);
        snackbar.setLabelText("Album access");
        snackbar.setDescriptionText(com.fenretix.permissions.R.string.ehk_permissions_txt_need_to_grant_permissions);
        snackbar.setCloseCallback(closed::incrementAndGet);
        snackbar.show();
        snackbar.setCancelActionsVisible(true);
        snackbar.setConfirmActionVisible(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        View root = ((SnackbarXImpl) snackbar).getView();
        assertTrue(root.isAttachedToWindow());
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("Album access", text(root, R.id.label_view));
        assertEquals("需要获取权限", text(root, R.id.description_view));
        assertEquals("取消", text(root, R.id.cancel_view));
        assertEquals("确定", text(root, R.id.confirm_view));
        int actionHeight = (int) (40 * activity.getResources().getDisplayMetrics().density);
        assertEquals(actionHeight, root.findViewById(R.id.cancel_view).getLayoutParams().height);
        assertEquals(actionHeight, root.findViewById(R.id.confirm_view).getLayoutParams().height);
        assertEquals(0, root.findViewById(R.id.help_view).getLayoutParams().height);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull(((SnackbarXImpl) snackbar).getView());
        assertTrue(!root.isAttachedToWindow());
        assertEquals(1, closed.get());
    }

    @Test
    public void closeButtonRemovesTheWindowOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger closed = new AtomicInteger();
        SnackbarX snackbar = SnackbarX.make(activity, 60_000);
        snackbar.setCloseCallback(closed::incrementAndGet);
        snackbar.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View root = ((SnackbarXImpl) snackbar).getView();
        root.findViewById(R.id.close_window_view).performClick();
        snackbar.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(((SnackbarXImpl) snackbar).getView());
        assertEquals(1, closed.get());
    }
}
