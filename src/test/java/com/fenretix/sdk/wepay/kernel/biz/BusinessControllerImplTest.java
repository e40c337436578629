package com.fenretix.sdk.wepay.kernel.biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenretix.sdk.wepay.kernel.biz.bo.EvokeData;
import com.fenretix.sdk.wepay.kernel.installer.WbxInstaller;
import com.fenretix.utils.EhkInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusinessControllerImplTest {
    private final List<EvokeCode> started = new ArrayList<>();

    @Before
    public void install() {
        EhkInstaller.install(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(WbxInstaller.class);
    }

    /** A node whose service only notes that its business started. */
    private BusinessNode node(EvokeCode code) {
        BusinessNode node = new BusinessNode(code, new EvokeData("token", "request"));
        node.bizService = new RegisterBaseService() {
            @Override
            public RegisterBaseService register(BusinessController businessController, BusinessNode businessNode) {
                started.add(businessNode.getEvokeCode());
                return this;
            }
        };
        return node;
    }

    @Test
    public void steppingBackWithoutRegistryOverASkippedNodeStartsNothing() {
        BusinessControllerImpl controller = new BusinessControllerImpl(Arrays.asList(
                node(EvokeCode.USER_INFO), node(EvokeCode.AUTH_IDCARD_PIC), node(EvokeCode.ACCESS_EVOKE_RESULT)));
        controller.nextBusiness(null);
        controller.nextBusiness(null);
        controller.setSkipNode(EvokeCode.AUTH_IDCARD_PIC);
        controller.prevBusiness(false, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(EvokeCode.USER_INFO, EvokeCode.AUTH_IDCARD_PIC, EvokeCode.ACCESS_EVOKE_RESULT), started);
        // the cursor moved back over the skipped node to the first one
        assertEquals(EvokeCode.USER_INFO, controller.iterator.peek().getEvokeCode());
    }
}
