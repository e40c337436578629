package com.fenretix.sensebelt;

import static org.junit.Assert.assertEquals;

import com.sensetime.belt.BeltIdsApi;
import com.sensetime.belt.LabelId;
import com.sensetime.belt.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EhkBeltIdsApiTest {

    private final List<EhkBeltIdsUsageStatus> heard = new ArrayList<>();
    private final EhkBeltIdsUsageStatusListener listener = new EhkBeltIdsUsageStatusListener() {
        @Override
        public void onBeltIdsStartInitialize(EhkBeltIdsUsageStatus status) {
            heard.add(status);
        }

        @Override
        public void onBeltIdsStartRelease(EhkBeltIdsUsageStatus status) {
            heard.add(status);
        }
    };
    private final BeltIdsApi.Callback callback = new BeltIdsApi.Callback() {
        @Override
        public void onComplete(int code, String message) {
        }

        @Override
        public void onUpdate(int code, Message message) {
        }
    };

    @After
    public void unregister() {
        EhkBeltIdsApi.INSTANCE.unregisterListener(listener);
        BeltIdsApi.release();
    }

    @Test
    public void initializeThenReleaseBroadcastsEachStatusToRegisteredListeners() {
        EhkBeltIdsApi.INSTANCE.registerListener(listener);
        assertEquals(0, EhkBeltIdsApi.INSTANCE.initialize(LabelId.FACE, "token", "uuid", callback));
        assertEquals(EhkBeltIdsUsageStatus.INIT_SUCCESS, EhkBeltIdsApi.INSTANCE.getUsageStatus());
        EhkBeltIdsApi.INSTANCE.release();
        assertEquals(Arrays.asList(EhkBeltIdsUsageStatus.INITIALIZING, EhkBeltIdsUsageStatus.INIT_SUCCESS,
                EhkBeltIdsUsageStatus.RELEASING, EhkBeltIdsUsageStatus.RELEASE_COMPLETE), heard);
        assertEquals(EhkBeltIdsUsageStatus.RELEASE_COMPLETE, EhkBeltIdsApi.INSTANCE.getUsageStatus());

        EhkBeltIdsApi.INSTANCE.unregisterListener(listener);
        EhkBeltIdsApi.INSTANCE.initialize(LabelId.FACE, "token", "uuid", callback);
        assertEquals(4, heard.size());
    }

    @Test
    public void refusedInitializeIsRetriedAndFailsOnceWithTheLastCode() {
        EhkBeltIdsApi.INSTANCE.registerListener(listener);
        // the SDK refuses a missing token (INVALID_ARGUMENT) on every attempt
        assertEquals(-2, EhkBeltIdsApi.INSTANCE.initialize(LabelId.FACE, null, "uuid", callback));
        assertEquals(Arrays.asList(EhkBeltIdsUsageStatus.INITIALIZING, EhkBeltIdsUsageStatus.INIT_FAIL), heard);
    }
}
