/*
 * Exposes one configuration group named rootKey. Construction parses the "config.xml" asset and
 * copies that group's entries into default SharedPreferences. get then reads a child value of
 * whichever root value is currently selected.
 */
package jp.lorvevel.operation_board.sdk;

import android.content.Context;
import android.os.Bundle;

public class ConfigParams {
    protected Context mContext;
    protected String  mRootKey;
    protected PreferenceAccessor mPrefAcc;
        
    public ConfigParams (Context context, String rootKey) {
        init(context, rootKey);
    }
    
    public ConfigParams (Context context, String rootKey, String defaultRootValue) {
        init(context, rootKey);
        // The selection is set only when none is stored yet, so an earlier choice survives.
        mPrefAcc.initDefaultValue(rootKey, defaultRootValue);
    }
    
    protected void init(Context context, String rootKey) {
        mContext = context;
        mRootKey = rootKey;
        // A missing or unparsable asset gives null, which BundleAccessor turns into an empty
        // Bundle, so no entries are added.
        Bundle args = new ApplicationXmlParser(context).parse("config.xml");
        BundleAccessor acc = new BundleAccessor(args);
        mPrefAcc = new PreferenceAccessor(context);
        mPrefAcc.init(rootKey, acc);
    }
    
    public String getRootKey() {
        return mRootKey;
    }
    
    public String getRootValue() {
        return mPrefAcc.get(mRootKey, null);
    }

    public String get(String key) {
        return mPrefAcc.getChild(mRootKey, key, null);
    }
    
    public boolean enable_debuglog() {
        return mPrefAcc.getPref().getBoolean(Debug.KEY_ENABLE_DEBUGLOG, false);
    }
}
