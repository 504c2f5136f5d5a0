/*
 * Downloads one URL into an app-private file while showing a horizontal progress dialog that
 * cannot be cancelled. newInstance supplies the arguments. onCreate builds the HttpTask with its
 * listener, onCreateDialog makes the ProgressDialog, and onStart launches the download once. The
 * task's progress callbacks set the dialog's maximum and current value. On completion the dialog
 * is dismissed and the HttpResult is passed to the optional DownloadDialogListener. Missing
 * arguments, or a file that cannot be opened, report onFailed instead.
 */
package jp.lorvevel.operation_board.sdk.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.operation_board.sdk.http.HttpResult;
import jp.lorvevel.operation_board.sdk.http.HttpTask;

public class SimpleDownloadDialogFragment extends SherlockDialogFragment {
    /**
     * All three argument keys must be present for validateOK to pass.
     */
    public static final String DOWNLOAD_URL = "download_url";
    public static final String DOWNLOAD_FILENAME = "download_file";
    public static final String DOWNLOAD_TITLE = "title";

    protected HttpTask mHttpTask;
    protected DownloadDialogListener mListener;
    private ProgressDialog mDialog;
    /**
     * Limits start to one run per fragment instance.
     */
    private boolean mStarted;

    public interface DownloadDialogListener {
	public void onFailed();

	public void onComplete(HttpResult hres);
    }

    public static SimpleDownloadDialogFragment newInstance(Bundle args) {
	SimpleDownloadDialogFragment f = new SimpleDownloadDialogFragment();
	f.setArguments(args);

	return f;
    }

    public boolean validateOK(Bundle args) {
	// Checks only that each key is present; a key mapped to null still passes.
	if ((args.containsKey(DOWNLOAD_FILENAME) && args
		.containsKey(DOWNLOAD_URL)) && args.containsKey(DOWNLOAD_TITLE)) {
	    return true;
	} else {
	    return false;
	}
    }

    protected void init() {
	mHttpTask = new HttpTask(getActivity(), createHttpTaskListener());
    }

    protected HttpTask.HttpTaskListener createHttpTaskListener() {
	return new HttpTask.HttpTaskListener() {
	    @Override
	    public void onPrepare() {
		Debug.logd("onPrepare.");
	    }

	    @Override
	    public void onComplete(HttpResult hres) {
		Debug.logd("onComplete");
		mDialog.dismiss();
		if (mListener != null) {
		    mListener.onComplete(hres);
		}
	    }

	    @Override
	    public void onProgress(long progress, long total) {
		// The percentage is only logged; for example 512 of 2048 gives 25.0.
		double prog = 100. * progress / total;
		Debug.logd("progress.." + prog);
		// The dialog takes ints, so byte counts above Integer.MAX_VALUE wrap when cast.
		mDialog.setMax((int) total);
		mDialog.setProgress((int) progress);
	    }
	};
    }

    private Uri getDownloadUri() {
	String urlStr = getArguments().getString(DOWNLOAD_URL);
	Debug.logd("url:" + urlStr);
	return Uri.parse(urlStr);
    }

    protected FileOutputStream getOutputStream(Bundle args)
	    throws FileNotFoundException {
	// The filename comes from getArguments(), not from the args parameter.
	String filename = getArguments().getString(DOWNLOAD_FILENAME);

	// MODE_PRIVATE creates the file, or overwrites an existing one, in the app's internal storage.
	return this.getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
    }

    protected boolean start() {
	boolean result = false;
	Debug.logd("start!");
	if (validateOK(getArguments()) == false) {
	    if (mListener != null) {
		mListener.onFailed();
	    }
	} else {
	    Debug.logd("validation passed");
	    OutputStream os;
	    try {
		os = getOutputStream(getArguments());
		// The stream is handed to HttpTask. true means the request was issued, not that it
		// finished; the outcome arrives through the listener.
		mHttpTask.get(getDownloadUri(), os);
		result = true;
	    } catch (FileNotFoundException e) {
		e.printStackTrace();
		// mDialog was created in onCreateDialog, which runs before onStart calls start.
		mDialog.dismiss();
		if (mListener != null) {
		    mListener.onFailed();
		}
	    }
	}

	return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	init();
    }

    @Override
    public void onStart() {
	super.onStart();
	// Once per fragment: coming back to the activity must not download again.
	if (!mStarted) {
	    mStarted = true;
	    start();
	}
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	return createProgressDialog();
    }

    private ProgressDialog createProgressDialog() {
	mDialog = new ProgressDialog(getActivity());

	mDialog.setTitle("download");
	mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	// Cannot be cancelled, so the dialog is closed only by the completion and failure paths.
	mDialog.setCancelable(false);

	return mDialog;
    }

    private String id2str(int id) {
	return getActivity().getString(id);
    }

    /**
     * Optional; with no listener set, completion and failure are only logged or silently dropped.
     */
    public void setDownloadDialogListener(DownloadDialogListener listener) {
	mListener = listener;
    }

}
