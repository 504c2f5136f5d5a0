/*
 * Captures the app's package name, version code and version name, plus a nested snapshot of the
 * same device fields that BuildInfo holds. The public field names serve directly as the serialized
 * keys.
 */
package jp.lorvevel.ringtone.downloader.common.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class ContextUserAgentInfo extends BaseInfo {

    public UserAgentBuild build;

    public String package_name;
    public int version_code;
    public String version_name;

    public ContextUserAgentInfo(Context context) {
        build = new UserAgentBuild();

        package_name = context.getPackageName();
        try {
            PackageInfo packageInfo;
            packageInfo = context.getPackageManager().getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
            version_code = packageInfo.versionCode;
            version_name = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class rather than a static one, so each instance belongs to an outer
     * ContextUserAgentInfo. Its values are read from Build at construction.
     */
    public class UserAgentBuild {
        public int sdk_int;
        public String release;
        public String model;
        public String id;

        public UserAgentBuild(){
            this.sdk_int = Build.VERSION.SDK_INT;
            this.release = Build.VERSION.RELEASE;
            this.model = Build.MODEL;
            this.id = Build.ID;
        }
    }

}
