/*
 * Keeps configuration in default SharedPreferences under two key spaces, each built from
 * StringUtils.encodeStringArray of its parts. Pointer keys hold the currently selected value for a
 * root key. Database keys hold the set of known root values plus each child value under (root key,
 * root value, child key). init fills the database from a parsed Bundle, set or initDefaultValue
 * choose a root value, and getChild resolves a child through that selection.
 */
package jp.lorvevel.operation_board.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PreferenceAccessor {
    public static final String KEY_DATABASE    = "__preference_database_";
    public static final String KEY_POINTER     = "__preference_pointer_";
    private Context            mContext;
    private SharedPreferences  mPref;

    public PreferenceAccessor (Context context) {
        mContext = context;
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);        
    }

    public SharedPreferences getPref () { return mPref; }
    
    public void init(String rootKey, BundleAccessor acc) {
        String[] entries = acc.getEntries(rootKey);
        pushDB(rootKey, entries);

        Map<String, HashMap<String, String>> map = acc.getStringHashes(rootKey);
        // Each entry is a key of map, since both are decoded from the same Bundle; every field of
        // the entry is stored, with one commit per child.
        for (String rootValue : entries) {
            HashMap<String, String> values = map.get(rootValue);
            for (String childKey : values.keySet()) {
                String saveKey = databaseKey(rootKey, rootValue, childKey);
                mPref.edit().putString(saveKey, values.get(childKey)).commit();
            }
        }
    }

    // save (root_key) data. database key will not be initialized.
    public void initDefaultValue (String rootKey, String rootValue) {
        if (get(rootKey, null) == null) {
            set(rootKey, rootValue);
        }
    }

    public void pushDB(String rootKey, String ... newEntries) {
        // Merges stored and new root values as a set: stored {a, b} plus {b, c} yields a, b and c
        // in no fixed order, so duplicates vanish and order is not kept.
        String[] currentEntries = pullDB(rootKey);
        String[] entries = jointValues(currentEntries, newEntries);
        String value = StringUtils.encodeStringArray(entries);
        mPref.edit().putString(databaseKey(rootKey), value).commit();
    }
    
    public String[] pullDB(String rootKey) {
        String defaultValue = mPref.getString(databaseKey(rootKey), "");
        return StringUtils.decodeStringArray(defaultValue);
    }

    public boolean hasKey(String rootKey) {
        // True once pushDB has run for rootKey, even if no entries were added; the selection
        // pointer is not consulted.
        String value = mPref.getString(databaseKey(rootKey), null);
        return value != null;
    }
    
    private String[] jointValues (String[] arr1, String[] arr2) {
        HashSet<String> set = new HashSet<String>();
        if (arr1 != null && arr1.length > 0) {
            for (String t :arr1) {
                set.add(t);
            }
        }
        if (arr2 != null && arr2.length > 0) {
            for (String t :arr2) {
                set.add(t);
            }
        }
        return set.toArray(new String[0]);
    }
    
    private String databaseKey(String ... keys) {
        String key = StringUtils.encodeStringArray(keys);
        return KEY_DATABASE + key;
    }
    
    private String pointerKey(String ... keys) {
        String key = StringUtils.encodeStringArray(keys);
        return KEY_POINTER + key;
    }
    
    public void set (String keys, String value) {
        // The single key is encoded as a one-element array under a prefix separate from database
        // keys.
        mPref.edit().putString(pointerKey(keys), value).commit();
    }
    
    public String get (String keys, String defaultValue) {
        return mPref.getString(pointerKey(keys), defaultValue);
    }
    public String getChild (String rootKey, String childKey, String defaultValue) {
        String value = defaultValue;
        // Without a selection the default is returned; with one, the child is read from the (root
        // key, selected value, child key) database slot, falling back to the default when that
        // slot was never written.
        String rootValue = get(rootKey, null);
        if (rootValue != null) {
            String childValue = mPref.getString(databaseKey(rootKey, rootValue, childKey), defaultValue);
            value = childValue;
        }
        return value;
    }
}
