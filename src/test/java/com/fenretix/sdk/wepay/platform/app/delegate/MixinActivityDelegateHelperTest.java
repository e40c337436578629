package com.fenretix.sdk.wepay.platform.app.delegate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.fenretix.utils.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MixinActivityDelegateHelperTest {
    public interface BackDelegate {
    }

    public static class FirstDelegate extends WbxActivityLifecycleDelegateAdapter {
    }

    public static class BackDelegateImpl extends WbxActivityLifecycleDelegateAdapter implements BackDelegate {
        @InjectDelegate(FirstDelegate.class)
        FirstDelegate first;
        boolean consume;

        @Override
        public boolean handleActivityBackPressed(@NonNull Activity activity, Supplier<Boolean> superHandleActivityBackPressed) {
            return consume || superHandleActivityBackPressed.get();
        }
    }

    public static class AppendedDelegate extends WbxActivityLifecycleDelegateAdapter {
    }

    @WbxMixinActivityDelegate({FirstDelegate.class, BackDelegateImpl.class})
    public static class BaseActivity extends Activity {
        @InjectDelegate(FirstDelegate.class)
        private FirstDelegate baseFirst;
    }

    @WbxMixinActivityDelegate(value = AppendedDelegate.class, append = true)
    public static class SubActivity extends BaseActivity {
        @InjectDelegate(AppendedDelegate.class)
        private AppendedDelegate appended;
        @InjectDelegate(BackDelegateImpl.class)
        private BackDelegateImpl back;
    }

    @Test
    public void delegatesOfTheClassChainAreInjectedIntoActivityAndDelegatesAndChainTheBackPress() {
        SubActivity activity = Robolectric.buildActivity(SubActivity.class).get();
        MixinActivityDelegateHelper helper = new MixinActivityDelegateHelper();
        helper.attach(activity);

        // Fields at every class level and inside delegates get the one instance of each class.
        assertTrue(activity.appended != null && activity.back != null && activity.back.first != null);
        assertSame(((BaseActivity) activity).baseFirst, activity.back.first);
        // Found by the interface the delegate class declares itself, not by the adapter's.
        assertSame(activity.back, helper.getDelegate(BackDelegate.class));
        assertNull(helper.getDelegate(WbxActivityLifecycleDelegate.class));

        assertFalse(helper.handleActivityBackPressed(activity, null));
        activity.back.consume = true;
        assertTrue(helper.handleActivityBackPressed(activity, null));
    }
}
