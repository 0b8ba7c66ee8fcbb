/*
 * String helpers plus request signing. A JSON body or a key/value list is turned into key-sorted
 * key=value pairs joined by '&', signed with HMAC-SHA1 using the app key from HGSDK, and
 * hex-encoded in lowercase. The JSON overload only collects the pairs and delegates to the list
 * overload. A parse failure, an empty list, a missing key or a crypto error each yield an empty
 * string instead of an exception.
 */
package com.quadavio.sdk.utils;

import android.util.Log;
import android.util.Pair;

import com.quadavio.sdk.HGSDK;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class TextUtils {

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    private static Charset CHAR_SET_UTF8 = Charset.forName("utf-8");
    public static boolean isNullOrEmpty(String str)
    {
        return (str == null || str.length() == 0);
    }

    public static String formatSafe(final String temp, final Object... args) {
        String rslt = temp;

        try {
            // Falls back to the unformatted template when String.format throws, for example when a
            // %d specifier is given a String argument.
            rslt = String.format(temp, args);
        }catch (Exception e) {
            rslt = temp;
        }

        return rslt;
    }

    public static String genRequestSign(final JSONObject body)
    {
        List<Pair<String, String>> paramList = new ArrayList<>();

        try {
            Iterator<String> iter = body.keys();
            while (iter.hasNext()) {
                String key = iter.next();

                String value = body.getString(key);
                if (value == null)
                    value = "";

                paramList.add(new Pair<>(key, value));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return genRequestSign(paramList);
    }

    public static String genRequestSign(final List<Pair<String, String>> paramList)
    {
        String sign = "";

        // A null or empty list skips signing, and the empty string is returned.
        if (paramList != null && paramList.size() != 0) {
            String key = HGSDK.getInstance().getAppKey();

            if(key == null || key.length() == 0) {
                Log.e("HGSDK", "No request signing key provided");
                sign = "";
            }else{
                // sort params
                Collections.sort(paramList, new Comparator<Pair<String, String>>() {
                    // Sorting by key in String.compareTo order makes the signature independent of
                    // insertion order; for example, pairs b=2 and a=1 become the text a=1&b=2. The
                    // caller's list is sorted in place.
                    @Override
                    public int compare(Pair<String, String> a, Pair<String, String> b) {
                        return a.first.compareTo(b.first);
                    }
                });


                // concatenate string
                StringBuilder sb = new StringBuilder();
                for (Pair<String, String> item : paramList) {
                    if (sb.length() != 0)
                        sb.append('&');
                    sb.append(item.first).append('=').append(item.second);
                }

                if(HGSDK.getInstance().isDebug())
                    Log.d("HGSDK", "trying to sign:" + sb.toString());

                // generate hmac-sha1
                try {
                    // The key and the message are both encoded as UTF-8 before the MAC is
                    // computed.
                    SecretKeySpec signKey = new SecretKeySpec(key.getBytes(CHAR_SET_UTF8), HMAC_SHA1_ALGORITHM);

                    // get an hmac_sha1 Mac instance and initialize with the signing key
                    Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
                    mac.init(signKey);

                    // compute the hmac on input data bytes
                    byte[] rawHmac = mac.doFinal(sb.toString().getBytes(CHAR_SET_UTF8));

                    // HMAC-SHA1 yields 20 bytes, so the sign is 40 lowercase hex characters.
                    sign = bytesToHex(rawHmac);

                } catch (Exception e) {
                    e.printStackTrace();
                    sign = "";
                }
            }
        }

        return sign;
    }

    /**
     * Two nulls compare equal, and a null a sorts before any b.
     */
    private static int compareStringOrdinal(String a, String b) {
        if( a == null && b == null)
            return 0;
        if(a == null)
            return -1;
        return a.compareTo(b);
    }

    private final static char[] HEX_ARRAY = "0123456789abcdef".toCharArray();
    private static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for(int j = 0; j < bytes.length; ++j) {
            // Masking with 0xff maps a negative byte into 0 to 255; for example, byte -1 becomes
            // 255, whose high and low nibbles are both 15, giving "ff".
            int v = bytes[j] & 0x0ff;

            hexChars[j*2] = HEX_ARRAY[v >>> 4];
            hexChars[j*2 + 1] = HEX_ARRAY[v & 0x0f];
        }
        return new String(hexChars);
    }
}
