/*
 * Wraps a Bundle so that maps of string maps can be stored as a String[] of encoded entries and
 * read back keyed by each entry's "name" value.
 */
package jp.lorvevel.operation_board.sdk;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BundleAccessor {
    private Bundle mArgs;
    public BundleAccessor (Bundle args) {
        // A null argument becomes an empty Bundle, so the getters below return empty results
        // instead of failing.
        if (args == null) {
            mArgs = new Bundle();
        }
        else {
            mArgs = args;
        }
    }
    public Bundle getBundle () { return mArgs; }
    public void setBundle (Bundle args) { mArgs = args; }
    
    public boolean isExistKey(String key) {
        return null != mArgs.get(key);
    }
    
    public BundleAccessor putStringHashes (String key, Map<String, HashMap<String, String>> maps) {
        String[] values = new String[maps.size()];
        int i = 0;
        // Outer map keys are dropped and only the inner maps are stored, so reading back requires
        // each inner map to hold a "name" entry.
        for (Map.Entry<String, HashMap<String, String>> entry: maps.entrySet()) {
            values[i++] = StringUtils.encodeStringHash(entry.getValue());
        }
        mArgs.putStringArray(key, values);
        return this;
    }
    
    public Map<String, HashMap<String, String>> getStringHashes (String key) {
        Map<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();
        String[] contents = mArgs.getStringArray(key);

        if (contents != null) {
            for (String content :contents) {
                HashMap<String, String> params = StringUtils.decodeStringHash(content);
                // Entries sharing a name collapse to the last one; an absent key yields an empty
                // map.
                map.put(params.get("name"), params);
            }
        }
        return map;
    }
    
    public String[] getEntries (String key) {
        Map<String, HashMap<String, String>> map = getStringHashes(key);
        Set<String> keySet = map.keySet();
        String[] keyArray = new String[keySet.size()];
        int i=0;
        for (String entry:keySet) {
            keyArray[i++] = entry;
        }
        return keyArray;
    }
}
