/*
 * Captures the calling app's package name and version from the package manager when it is
 * constructed, so that BaseInfo can serialize them as JSON.
 */
package jp.lorvevel.ringtone.downloader.common.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

/**
 * The reporting app's package and version.
 */
public class AppInfo extends BaseInfo {
    @SerializedName("package_name")
    private String packageName;
    @SerializedName("version_code")
    private int versionCode;
    @SerializedName("version_name")
    private String versionName;

    public AppInfo(Context context) {
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
