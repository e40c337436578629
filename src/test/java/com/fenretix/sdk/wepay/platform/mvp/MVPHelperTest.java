package com.fenretix.sdk.wepay.platform.mvp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.fenretix.sdk.wepay.platform.app.WbxBaseFragment;
import com.fenretix.sdk.wepay.platform.mvp.annotations.InjectPresenter;
import com.fenretix.sdk.wepay.platform.mvp.annotations.MixinPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MVPHelperTest {
    public interface BasicApi {
    }

    public interface CameraApi extends BasicApi {
    }

    public static class BasicPresenter extends BasePresenter implements BasicApi {
    }

    public static class CameraPresenter extends BasePresenter implements CameraApi {
        @InjectPresenter
        private BasicApi basic;
        Object viewOnCreate;
        Context contextOnCreate;
        BasicApi basicOnCreate;
        boolean destroyed;

        @Override
        public void onCreate(Bundle bundle) {
            viewOnCreate = getViewAPI();
            contextOnCreate = getContext();
            basicOnCreate = basic;
        }

        @Override
        public void onDestroy() {
            destroyed = true;
        }
    }

    @MixinPresenter({CameraPresenter.class, BasicPresenter.class})
    public static class HostFragment extends WbxBaseFragment {
        @InjectPresenter
        private CameraApi camera;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    @Test
    public void presentersAreInjectedIntoHostAndSiblingsAndFollowTheViewLifecycle() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HostFragment fragment = new HostFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        CameraPresenter camera = (CameraPresenter) fragment.camera;
        assertSame(fragment, camera.viewOnCreate);
        assertSame(activity, camera.contextOnCreate);
        // The field typed by an interface the presenter itself implements gets the sibling.
        assertTrue(camera.basicOnCreate instanceof BasicPresenter);
        assertFalse(camera.destroyed);

        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertTrue(camera.destroyed);
    }
}
