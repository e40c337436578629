package com.fenretix.sdk.wepay.platform.bundle;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.fenretix.sdk.wepay.platform.app.WbxBaseFragment;
import com.fenretix.utils.extentions.MapX;
import com.fenretix.utils.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BundleSaveInstanceTest {
    public static class HostFragment extends WbxBaseFragment {
        @SaveInstance("TITLE")
        private String title;
        @SaveInstance("COUNT")
        private int count;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }

        @Override
        public Map<String, Supplier<?>> saveInstancePool() {
            return MapX.toMap(
                    new Pair<String, Supplier<?>>("TITLE", () -> requireArguments().getString("TITLE")),
                    new Pair<String, Supplier<?>>("COUNT", () -> null));
        }
    }

    @Test
    public void fieldsComeFromThePoolFirstAndFromTheSavedStateAfterRecreation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        HostFragment fragment = new HostFragment();
        Bundle arguments = new Bundle();
        arguments.putString("TITLE", "from extras");
        fragment.setArguments(arguments);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "host").commitNow();

        assertEquals("from extras", fragment.title);
        // A null from the pool leaves a primitive at its default.
        assertEquals(0, fragment.count);

        fragment.title = "edited";
        fragment.count = 3;
        controller.recreate();

        HostFragment restored = (HostFragment) controller.get().getSupportFragmentManager().findFragmentByTag("host");
        assertEquals("edited", restored.title);
        assertEquals(3, restored.count);
    }
}
