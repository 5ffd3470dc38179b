/*
 * Checks that JKYSignature.getSignature picks its key and value layout by whether the version
 * parameter is odd or even, and returns an empty string when version is not a number.
 */
package com.ixvivel.struct2.encrypt;

import static org.junit.Assert.assertEquals;

import com.ixvivel.struct2.http.core.AjaxParams;

import org.junit.Test;

public class JKYSignatureTest {

    /**
     * b is added before a, so the expected signatures only match if the values are taken in sorted
     * order and not in insertion order.
     */
    private static AjaxParams params(String version) {
        AjaxParams params = new AjaxParams();
        params.put("version", version);
        params.put("os", "android");
        params.put("b", "y");
        params.put("a", "x");
        return params;
    }

    @Test
    public void oddAndEvenVersionsTakeTheirOwnKeyAndValues() {
        // odd: md5(md5("idsec") + "android3@")[0,8) + md5("y3")[16,24), values at odd sorted positions
        assertEquals("9de22de5e980b599", JKYSignature.getSignature("id", "sec", params("3")));
        // even: md5("@" + md5("idsec") + "android4")[0,8) + md5("xandroid")[16,24)
        assertEquals("f70ffcd3f68c42af", JKYSignature.getSignature("id", "sec", params("4")));
    }

    @Test
    public void versionThatIsNoNumberGivesEmptySignature() {
        // "v1" cannot be parsed as a number, so no signature is built at all.
        assertEquals("", JKYSignature.getSignature("id", "sec", params("v1")));
    }
}
