/*
 * Turns string arrays and string-to-string maps into one flat text and back, with all four public
 * methods sharing the private encode, decode and split helpers. Encoders append encode(item) and
 * then "&" for each element, and decoders split on "&" and decode each piece, so a text must be
 * decoded by the same form of method that encoded it.
 */
package jp.lorvevel.operation_board.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reversible text forms of string arrays and string hashes, for keeping them in one preference
 * value or one Bundle string. Every element is URL-encoded and followed by "&", so "" is the empty
 * array and any character survives a round trip; null is written as "~", which URL encoding never
 * leaves bare. A hash entry is written as key=value.
 */
public class StringUtils {
    private static final String SEPARATOR = "&";
    private static final String PAIR = "=";
    private static final String CHARSET = "UTF-8";
    private static final String NULL = "~";

    /**
     * Element order is kept: {"a b", null, "x&y"} becomes "a+b&~&x%26y&", because URLEncoder
     * writes a space as "+" and "&" as "%26".
     */
    public static String encodeStringArray(String[] values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            builder.append(encode(value)).append(SEPARATOR);
        }
        return builder.toString();
    }

    public static String[] decodeStringArray(String text) {
        List<String> values = new ArrayList<String>();
        for (String item : split(text)) {
            values.add(decode(item));
        }
        return values.toArray(new String[0]);
    }

    /**
     * Entries come out in the map's own iteration order, and {"k": "v=1"} becomes "k=v%3D1&",
     * because "=" inside a key or value is encoded too.
     */
    public static String encodeStringHash(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.append(encode(entry.getKey())).append(PAIR).append(encode(entry.getValue())).append(SEPARATOR);
        }
        return builder.toString();
    }

    public static HashMap<String, String> decodeStringHash(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String item : split(text)) {
            // The limit of 2 splits at the first "=" only, and since encode never leaves a bare
            // "=", that is always where the key ends.
            String[] pair = item.split(PAIR, 2);
            map.put(decode(pair[0]), decode(pair[1]));
        }
        return map;
    }

    /**
     * Null and "" both give no items, and the final "&" leaves no empty last piece because
     * String.split drops trailing empty strings.
     */
    private static String[] split(String text) {
        return (text == null || text.length() == 0) ? new String[0] : text.split(SEPARATOR);
    }

    private static String encode(String value) {
        if (value == null) {
            return NULL;
        }
        try {
            return URLEncoder.encode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        if (NULL.equals(value)) {
            return null;
        }
        try {
            return URLDecoder.decode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
