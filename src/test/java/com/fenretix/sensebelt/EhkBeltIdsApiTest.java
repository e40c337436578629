package com.fenretix.sensebelt;

import static org.junit.Assert.assertEquals;

import com.sensetime.belt.BeltIdsApi;
import com.sensetime.belt.LabelId;
import com.sensetime.belt.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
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

    /** A SDK whose initialize answers the given codes, then OK. */
    @Implements(BeltIdsApi.class)
    public static class ShadowFlakyBeltIdsApi {
        static final Deque<Integer> answers = new ArrayDeque<>();
        static int attempts;

        @Implementation
        protected static int initialize(LabelId labelId, String appId, String apiKey, BeltIdsApi.Callback cb) {
            attempts++;
            return answers.isEmpty() ? 0 : answers.poll();
        }
    }

    @Test
    @Config(shadows = ShadowFlakyBeltIdsApi.class, instrumentedPackages = "com.sensetime.belt")
    public void failedInitializeIsRetriedThreeTimesAndFailsOnlyAfterTheLast() {
        EhkBeltIdsApi.INSTANCE.registerListener(listener);
        ShadowFlakyBeltIdsApi.attempts = 0;
        ShadowFlakyBeltIdsApi.answers.addAll(Arrays.asList(-65537, -65537, -65537));
        assertEquals(0, EhkBeltIdsApi.INSTANCE.initialize(LabelId.FACE, "token", "uuid", callback));
        assertEquals(4, ShadowFlakyBeltIdsApi.attempts);
        assertEquals(Arrays.asList(EhkBeltIdsUsageStatus.INITIALIZING, EhkBeltIdsUsageStatus.INIT_SUCCESS), heard);

        heard.clear();
        ShadowFlakyBeltIdsApi.attempts = 0;
        ShadowFlakyBeltIdsApi.answers.addAll(Arrays.asList(-65537, -65537, -65537, -65538));
        assertEquals(-65538, EhkBeltIdsApi.INSTANCE.initialize(LabelId.FACE, "token", "uuid", callback));
        assertEquals(4, ShadowFlakyBeltIdsApi.attempts);
        assertEquals(Arrays.asList(EhkBeltIdsUsageStatus.INITIALIZING, EhkBeltIdsUsageStatus.INIT_FAIL), heard);
        assertEquals(EhkBeltIdsUsageStatus.INIT_FAIL, EhkBeltIdsApi.INSTANCE.getUsageStatus());
    }
}
