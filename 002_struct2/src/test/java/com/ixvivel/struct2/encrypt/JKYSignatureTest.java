/*
 * Checks both signature builders against fixed digests. The params are inserted out of order, so
 * the expected values, noted beside each assertion as the hashed strings, show the pairs are
 * sorted first.
 */
package com.ixvivel.struct2.encrypt;

import static org.junit.Assert.assertEquals;

import com.ixvivel.struct2.http.core.AjaxParams;

import org.junit.Test;

public class JKYSignatureTest {

	/**
	 * Puts b before a so that only sorting can give the a-first strings the digests stand for.
	 */
	private static AjaxParams params() {
		AjaxParams params = new AjaxParams();
		params.put("b", "2");
		params.put("a", "1");
		return params;
	}

	@Test
	public void getSignatureIsLowerMd5OfSortedPairsAndSecret() {
		// md5("a=1&b=2&S")
		assertEquals("499d8a7fb2d5d01813e4e524a491e2dc", JKYSignature.getSignature("K", "S", params()));
	}

	@Test
	public void getSignature2IsUpperMd5OfKeySortedPairsAndSecret() {
		// md5("Ka1b2S")
		assertEquals("78574D4BFF9A66144F212D1062160F7A", JKYSignature.getSignature2("K", "S", params()));
	}
}
