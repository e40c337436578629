package com.fenretix.sdk.wepay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Editable;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WbxNumberKeyboardTest {
    private static class Recorder implements WbxNumberKeyboard.OnPasswordKeyChangeListener {
        final List<String> keys = new ArrayList<>();
        LinkedList<String> encoded;
        int forbidden;

        @Override
        public void onKeyChange(@NonNull Editable editable, @NonNull CharSequence raw, @NonNull CharSequence key, @NonNull LinkedList<String> encodedInputValue) {
            keys.add(raw.toString());
            encoded = new LinkedList<>(encodedInputValue);
        }

        @Override
        public void onInputForbiddenAttempt() {
            forbidden++;
        }
    }

    private Recorder type(String secret, String keys) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WbxNumberKeyboard keyboard = new WbxNumberKeyboard(activity);
        Recorder recorder = new Recorder();
        keyboard.setSecret(secret);
        keyboard.setOnKeyChangeListener(recorder);
        for (String key : keys.split(",")) {
            keyboard.onKey(key);
        }
        return recorder;
    }

    @Test
    public void eachDigitIsHandedOnEncodedUnderTheWalletSecret() {
        Recorder first = type("wallet-1", "1,2,DEL,2,3,4,5,6");
        // The delete is passed on with an empty key and drops the last encoded digit.
        assertEquals("", first.keys.get(2));
        assertEquals(6, first.encoded.size());
        assertEquals(first.encoded, type("wallet-1", "1,2,3,4,5,6").encoded);
        assertNotEquals(first.encoded, type("wallet-2", "1,2,3,4,5,6").encoded);
        // A seventh digit is not taken.
        assertEquals(6, type("wallet-1", "1,2,3,4,5,6,7").encoded.size());
    }

    @Test
    public void aKeyWhileInputIsNotAllowedIsReportedAsForbidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WbxNumberKeyboard keyboard = new WbxNumberKeyboard(activity);
        Recorder recorder = new Recorder();
        keyboard.setOnKeyChangeListener(recorder);
        keyboard.setAllowInput(() -> false);
        keyboard.onKey("1");
        assertEquals(1, recorder.forbidden);
        assertTrue(recorder.keys.isEmpty());
    }
}
