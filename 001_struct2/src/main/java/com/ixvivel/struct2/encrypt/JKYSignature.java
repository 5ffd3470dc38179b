/*
 * Builds a 16-character request signature from a client ID, client secret and request parameters.
 * The first overload hashes the client ID and secret into a base string and copies parameter names
 * and values into an array and a map. It passes them to the second overload, which mixes in the
 * "os" and "version" values and every other sorted parameter value.
 */
package com.ixvivel.struct2.encrypt;

import android.annotation.SuppressLint;

import com.ixvivel.struct2.http.core.AjaxParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 为请求参数生成签名
 */
public class JKYSignature {

    @SuppressLint("DefaultLocale")
    public static String getSignature(final String clientId, final String clientSec, final AjaxParams params) {
        String kStr = JKYMD5Util.getMD5(clientId + clientSec).toLowerCase();
        List<BasicNameValuePair> paramsList = params.getParamsList();
        int size = paramsList.size();
        String[] keys = new String[size];
        // A duplicated parameter name appears twice in keys, but the map keeps only its last
        // value, so that value can be appended at both positions.
        Map<String, String> keyAValue = new HashMap<String, String>();
        BasicNameValuePair temp = null;
        for (int i = 0; i < size; i++) {
            temp = paramsList.get(i);
            keys[i] = temp.getName();
            keyAValue.put(keys[i], temp.getValue());
        }
        Arrays.sort(keys);
        return getSignature(kStr, keys, keyAValue);
    }

    /**
     * 根据参数生成签名
     *
     * @param kStr 基础串
     * @param keys 参数名
     * @param keyAValue 参数值
     * @return 签名，出错时返回空串
     */
    @SuppressLint("DefaultLocale")
    public static String getSignature(final String kStr, final String[] keys, Map<String, String> keyAValue) {
        try {
            Arrays.sort(keys);
            String os = keyAValue.get("os"), version = keyAValue.get("version"), k = version, c = "@";
            // The parity of version picks both the layout of the key string and which sorted
            // positions contribute values; a missing or non-numeric version throws here and the
            // method returns an empty string.
            int t = Integer.valueOf(k) % 2, count = keys.length;
            String s = "";
            StringBuilder str = new StringBuilder();
            // For example version "3" gives t = 1, so k becomes kStr + os + "3" + "@" and the
            // values at indices 1, 3, 5 are joined; version "4" gives "@" + kStr + os + "4" and
            // indices 0, 2, 4.
            if (t == 1) {
                k = kStr + os + k + c;
            } else {
                k = c + kStr + os + k;
            }
            k = JKYMD5Util.getMD5(k).substring(0, 8);
            for (int i = 0; i < count; i++) {
                if (i % 2 == t) {
                    str.append(keyAValue.get(keys[i]));
                }
            }
            s = str.toString();
            // The result is the first 8 characters of the key digest followed by characters 16 to
            // 23 of the digest of the joined values.
            s = JKYMD5Util.getMD5(s).substring(16, 24);
            k += s;
            return k.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
