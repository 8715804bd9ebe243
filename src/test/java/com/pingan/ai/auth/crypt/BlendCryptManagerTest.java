/*
 * Checks that decrypt gives back encrypt's text only when it gets encrypt's appKey and packageName
 * joined, and that it throws for any other key text.
 */
package com.pingan.ai.auth.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BlendCryptManagerTest {

    @Test
    public void decryptGivesBackWhatEncryptMadeOnlyWithItsKey() throws Exception {
        BlendCryptManager crypt = BlendCryptManager.getInstance(RuntimeEnvironment.getApplication());
        String encrypted = crypt.encrypt("machine code", "app-key", "com.pingan.ai.auth");

        // The decrypt key is the two encrypt arguments joined with no separator.
        assertEquals("machine code", crypt.decrypt("app-keycom.pingan.ai.auth", encrypted));
        // Under another key text the GCM tag check fails, so decrypt throws.
        assertThrows(Exception.class, () -> crypt.decrypt("other-keycom.pingan.ai.auth", encrypted));
    }
}
