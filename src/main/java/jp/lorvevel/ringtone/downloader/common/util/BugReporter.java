/*
 * Logs crash details for uncaught exceptions, then hands each crash on to the handler that was the
 * default when this reporter was built, if there was one. initReport supplies a ReportBugInfo as
 * the report for the Reporter base.
 */
package jp.lorvevel.ringtone.downloader.common.util;

import android.content.Context;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.info.ReportBugInfo;

public class BugReporter extends Reporter implements Thread.UncaughtExceptionHandler{
	/** The handler that was the default when this one was made; it still ends the crashed app. */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Debug.loge("[report] a uncaughtException");
		// Logs three traces: the exception's own, the thread running this handler, and the thread
		// that crashed.
		Debug.logd(logStacktrace(ex.getStackTrace()));
		Debug.logd(logStacktrace(Thread.currentThread().getStackTrace()));
		Debug.logd(logStacktrace(thread.getStackTrace()));
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	public BugReporter(Context applicationContext) {
		super(applicationContext);
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}


	@Override
	protected void initReport(Context context) {
		setReport(new ReportBugInfo(context));
	}

    /**
     * スタックトレースをデバッグログ用の文字列にする
     * @param trace
     */
    private String logStacktrace(StackTraceElement[] trace) {
    	// Each frame becomes one line such as "[MF]    Foo.bar#42"; an empty trace gives an empty
    	// string.
    	StringBuilder buffer = new StringBuilder();
    	
    	for(StackTraceElement e: trace) {
    		buffer.append("[MF]").append("    ")
    		.append(e.getClassName())
    		.append(".")
    		.append(e.getMethodName())
    		.append("#")
    		.append(e.getLineNumber())
    		.append("\n");
    	}
    	
    	return buffer.toString();
    }
}
