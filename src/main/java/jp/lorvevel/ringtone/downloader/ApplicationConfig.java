/*
 * Holds one process-wide ApplicationConfig, created on the first getInstance call, plus the file
 * constants used when registering audio in the media store. Its params object is built lazily and
 * exposes the site_url setting.
 */
package jp.lorvevel.ringtone.downloader;

import android.content.Context;

import jp.lorvevel.operation_board.sdk.Config;
import jp.lorvevel.operation_board.sdk.ConfigParams;

public class ApplicationConfig extends Config<ApplicationConfig.HitMusicParams> {

	public static final String MUSIC_FILE_EXTENSION = "3gp"; 
	public static final String MUSIC_MIME_TYPE = "audio/mp4"; 

	private static ApplicationConfig mConfig;
	private HitMusicParams mParams;

	protected ApplicationConfig(Context context) {
		super(context);
	}

	/**
	 * The first context passed is kept for the life of the process; later calls return the same
	 * instance and ignore their argument.
	 */
	public static ApplicationConfig getInstance(Context context) {
		if (mConfig == null) {
			mConfig = new ApplicationConfig(context);
		}
		return mConfig;
	}


	@Override
	public HitMusicParams params() {
		if (mParams == null) {
			// Built once on first call and reused afterwards, using the context inherited from
			// Config.
			mParams = new HitMusicParams(mContext);
		}
		return mParams;
	}

	public class HitMusicParams extends ConfigParams {

		public HitMusicParams(Context context) {
			super(context, "config", "release");
			mContext = context;
		}

		public String site_url() { return get("site_url"); }
	}

}
