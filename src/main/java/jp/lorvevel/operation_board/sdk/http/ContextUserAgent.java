/*
 * Gathers the app's package name and version and the device's build fields into public fields.
 * Http.setContextUserAgent turns the object into JSON with Gson, nesting the build fields under
 * "build", and puts that JSON into the User-Agent string.
 */
package jp.lorvevel.operation_board.sdk.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * User-Agent用Android環境情報
 * JSONに変換され、MF/#{USER_AGENT_VERSION} #{JSON}
 * のように展開される。
 */
public class ContextUserAgent {

	public UserAgentBuild build;
	public String package_name;
	public int version_code;
	public String version_name;

	public ContextUserAgent(Context context) {
		build = new UserAgentBuild();

		package_name = context.getPackageName();
		PackageInfo pi;
		try {
			pi = context.getPackageManager().getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
			version_code = pi.versionCode;
			version_name = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, version_code stays 0 and version_name stays null, and
			// the object is still built.
			e.printStackTrace();
		}
	}

	public class UserAgentBuild {
		public int sdk_int;
		public String release;
		public String model;
		public String id;

		public UserAgentBuild() {
			sdk_int = Build.VERSION.SDK_INT;
			release = Build.VERSION.RELEASE;
			model = Build.MODEL;
			id = Build.ID;
		}
	}
}
