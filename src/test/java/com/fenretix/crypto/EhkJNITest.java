package com.fenretix.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EhkJNITest {

    @Test
    public void aes256RoundTripsUnderItsKeyOnly() {
        String key = EhkJNI.aes256GenerateKey();
        String cipher = EhkJNI.aes256Encrypt(key, "paths:/su");
        assertNotEquals("paths:/su", cipher);
        assertEquals("paths:/su", EhkJNI.aes256Decrypt(key, cipher));
        assertNull(EhkJNI.aes256Decrypt(EhkJNI.aes256GenerateKey(), cipher));
    }

    @Test
    public void aesWithTextKeyRoundTripsAndRejectsOtherKey() {
        String cipher = EhkJNI.aesEncrypt("123456789batch01", "6229001122334455");
        assertEquals("6229001122334455", EhkJNI.aesDecrypt("123456789batch01", cipher));
        assertNull(EhkJNI.aesDecrypt("123456789batch02", cipher));
    }

    @Test
    public void hmacIsStableHexPerInput() {
        String a = EhkJNI.hmac("merchant-1");
        assertEquals(a, EhkJNI.hmac("merchant-1"));
        assertNotEquals(a, EhkJNI.hmac("merchant-2"));
        assertTrue(a.matches("[0-9a-f]{64}"));
    }
}
