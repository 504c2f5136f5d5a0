/*
 * Creates one BugReporter when the application starts, installs it as the default handler for
 * uncaught exceptions on threads without their own handler, and exposes it through getBugReporter.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app;

import jp.lorvevel.operation_board.sdk.app.BaseApplication;
import jp.lorvevel.ringtone.downloader.common.util.BugReporter;

public class TetsujinApplication extends BaseApplication {

    private BugReporter mBugReporter;

    @Override
    public void onCreate() {
        super.onCreate();
        mBugReporter = new BugReporter(this);
        Thread.setDefaultUncaughtExceptionHandler(mBugReporter);
    }

    public BugReporter getBugReporter() {
        return mBugReporter;
    }

    enum UpdateDate {
        START,

        /* 以下に更新日時を記入 */
        EMPTYUPDATE_140331, // ダミー(機能なし)
        ;
    }

}
