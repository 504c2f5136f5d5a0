/*
 * Abstract holder of a Context whose subclasses supply their typed ConfigParams through params().
 */
package jp.lorvevel.operation_board.sdk;

import android.content.Context;

public abstract class Config <T extends ConfigParams> {
    protected Context mContext;
    
    protected Config (Context context) {
        mContext = context;
    }

    abstract public T params();
}
