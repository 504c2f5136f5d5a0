/*
 * Builds a view intent for a link and starts it from the given activity, chained as new
 * IntentUtil(activity).externalLink(link).startIt().
 */
package jp.lorvevel.ringtone.downloader.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * <p>Description: 新たなIntentをセットするための操作を補助するクラス </p>
 *
 */
public class IntentUtil {
    private Activity mActivity;
    private Intent mIntent;

    public IntentUtil(Activity activity) {
        super();
        mActivity = activity;
    }

    public IntentUtil externalLink(String link) {
        mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setData(Uri.parse(link));
        return this;
    }

    public IntentUtil externalLink(int link_resource_id) {
        // Resolves the string resource through the activity, then handles it like a link string.
        return externalLink(mActivity.getString(link_resource_id));
    }

    public void startIt() {
        // Does nothing unless externalLink was called first; if no app can handle the intent, a
        // toast is shown instead of a crash.
        if (mIntent != null) {
            try {
                mActivity.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(mActivity, "Activity not found", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
