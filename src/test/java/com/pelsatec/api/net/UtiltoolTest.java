package com.pelsatec.api.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtiltoolTest {

    @Test
    public void passwordIsAesCbcWithZeroIvAsLowerHex() throws Exception {
        // AES-128 of "secret" under the key "0123456789abcdef", CBC, zero IV, PKCS#7 padding,
        // computed with: printf secret | openssl enc -aes-128-cbc -K 30313233343536373839616263646566 -iv 0 | xxd -p
        assertEquals("88da3ee1113b9c49e9937dfc0981a173", Utiltool.encrypt("secret", "0123456789abcdef"));
    }
}
