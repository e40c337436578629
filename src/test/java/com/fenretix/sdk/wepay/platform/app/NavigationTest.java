package com.fenretix.sdk.wepay.platform.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.features.result.WbxResultActivity;
import com.fenretix.sdk.wepay.kernel.biz.BusinessBinaryTree;
import com.fenretix.sdk.wepay.kernel.biz.BusinessNode;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller;
import com.fenretix.utils.EhkInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Test
    public void aScreenOpenedFromItsBusinessNodeIsBoundShowsItsToolBarAndHandsTheNodeBackOnBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EhkInstaller.install(app);
        Robolectric.setupContentProvider(WbxInstaller.class);
        Robolectric.buildActivity(Activity.class).setup();
        EvokeData evoke = new EvokeData("token", "request");

        // The business controller, as the business observer builds it, starts the node pushed
        // before the root.
        BusinessBinaryTree<BusinessNode> tree = new BusinessBinaryTree<>(new BusinessNode(EvokeCode.USER_INFO, evoke));
        tree.push(Collections.singletonList(new BusinessNode(EvokeCode.ACCESS_EVOKE_RESULT, evoke)), false, null);
        Constructor<?> controller = Class.forName("com.fenretix.sdk.wepay.kernel.biz.BusinessControllerImpl")
                .getConstructor(BusinessBinaryTree.class);
        controller.setAccessible(true);
        controller.newInstance(tree);
        shadowOf(app.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WbxResultActivity.class.getName(), started.getComponent().getClassName());

        WbxResultActivity screen = Robolectric.buildActivity(WbxResultActivity.class, started).setup().get();
        // The node's extras reached the bundle delegate, and the service bound the screen's
        // callback: without it the screen would finish on resume.
        assertEquals(EvokeCode.ACCESS_EVOKE_RESULT, screen.getWbxBundle().getEvokeCode());
        assertFalse(screen.isFinishing());
        assertNotNull(screen.getSupportActionBar());
        assertSame(screen.findViewById(R.id.webox_toolbar_name), screen.getWbxSupportBar().getLabelTextView());

        screen.onBackPressed();
        shadowOf(app.getMainLooper()).idle();
        // The screen closes and the controller, told to go on, opens the screen of its next node.
        assertTrue(screen.isFinishing());
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
