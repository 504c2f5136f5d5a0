/*
 * Serves as the base activity for the app's screens: it records the genre name on creation,
 * reports start and stop to the analytics tracker, and runs a start-up check chain that subclasses
 * begin by calling initCheck. The chain clears a bug report, checks external storage, and runs a
 * database check behind a spinner. It then either sends a pending bug report or calls init, the
 * hook subclasses override. One mDialog field holds whichever dialog is showing, and each show
 * method first dismisses the previous one so only one stays visible.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.task.DBCheckTask;
import jp.lorvevel.ringtone.downloader.common.util.BugReporter;
import jp.lorvevel.ringtone.downloader.common.util.MusicGenre;
import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.app.TetsujinApplication;
import jp.lorvevel.ringtone.downloader.hitmusic.reporter.ReporterBugTask;
import jp.lorvevel.ringtone.downloader.hitmusic.reporter.ReporterDbCheckTask;
import jp.lorvevel.operation_board.sdk.util.AlertDialogMaker;

public class TetsujinActivity extends SherlockFragmentActivity {
	/**
	 * Shared by every show method and by dismissDialog, so a new dialog replaces the one before
	 * it.
	 */
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MusicGenre.set(getApplicationContext().getString(R.string.genre_name));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	protected void initCheck(){
		Debug.logd("[sma] initcheck");
		BugReporter reporter = new BugReporter(this.getApplicationContext());
		reporter.clearReport();
		
		initCheckSD();
	}
	
	protected void initCheckSD(){
		Debug.logd("[sma] init check sd");
		// When storage is not mounted, checkSDCardStateOK has already shown an error dialog whose
		// button finishes the activity, and the chain stops here.
		if (checkSDCardStateOK()) {
			DBCheckTask task = new DBCheckTask(this);
			// The database check reports through callbacks: onStart raises the spinner, and onEnd
			// removes it and picks the next step by success.
			task.run(new DBCheckTask.Callback() {
				public void onStart() {
					showWaitDialog();
				}
				public void onStartPassed() { }
				public void onEnd(boolean isSuccess) {
					dismissDialog();
					if (isSuccess) {
						initCheckBugReport();
					} else {
						showDbBroken();
					}
				}
			} , true);
		}
	}
	
	protected void initCheckBugReport(){
		Debug.logd("[sma] init check bugreport");
		BugReporter reporter = app().getBugReporter();
		reporter.clearReport();
		Debug.logd("[sma] report exist %b", reporter.existReport());
		// A pending report is handed to ReporterBugTask; init runs only when there is none.
		if (reporter.existReport()) {
			ReporterBugTask task = new ReporterBugTask(this, reporter);
			task.execute();
		} else {
			init();
		}
	}
	
	/**
	 * Empty hook; subclasses put their screen setup here so it runs only after the checks pass.
	 */
	protected void init(){
		
	}
	
	protected void showErrorDialog(int message_id){
		dismissDialog();
		mDialog = AlertDialogMaker.createErrorDialog(this, message_id,
				AlertDialogMaker.getFinishListener(this)).create();
		mDialog.show();
	}
	
	protected void showWaitDialog(){
		dismissDialog();
		ProgressDialog dialog = new ProgressDialog(this);
		mDialog = dialog;
		dialog.setMessage(getString(R.string.dialog_please_wait));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();
	}
	
	protected void dismissDialog(){
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
	
	protected void showDbBroken(){
		dismissDialog();
		// Unlike showErrorDialog, the button here starts ReporterDbCheckTask rather than finishing
		// the activity.
		mDialog = AlertDialogMaker.createErrorDialog(this, R.string.dialog_error_database_broken,
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog();
						ReporterDbCheckTask task = new ReporterDbCheckTask(TetsujinActivity.this);
						task.execute();
					}
				}).create();
		mDialog.show();
	}
	
	public boolean checkSDCardStateOK() {
		boolean stateOK = true;
		if (! isSDCardMounted()) {
			showErrorDialog(getSDCardUnmountMessageId());
			stateOK = false;
		}
		return stateOK;
	}
	
	protected int getSDCardUnmountMessageId() {
		return R.string.error_sdcard_unmounted_download;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean isSDCardMounted() {
		// From API 11 on, emulated storage counts as mounted whatever the state string says; older
		// versions rely on the state alone.
		return (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) ? (Environment.isExternalStorageEmulated() || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) :
				(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
	}
	
	public TetsujinApplication app(){
		return (TetsujinApplication)this.getApplication();
	}
	
	public static void trackEvent(Context context, String event) {
		Debug.logd("---------trackEvent--------->>[%s]", event);
        EasyTracker easyTracker = EasyTracker.getInstance(context);
		// Every event goes under category "click" and action "btn_click", with the given string as
		// label and no value.
		easyTracker.send(MapBuilder.createEvent("click", "btn_click", event, null)
	      .build()
	     );
    }
}
