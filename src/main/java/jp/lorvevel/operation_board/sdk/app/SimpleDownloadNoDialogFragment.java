/*
 * Downloads one URL into an app-private file with no UI. It takes the same arguments as the dialog
 * variant, checks them the same way, opens the output file the same way, and starts the download
 * once in onStart. init sets the Http user agent from the activity and then builds the HttpTask.
 * Each task callback is sent to a protected handleOn hook, so subclasses can add their own display
 * or handling. By default progress is only logged and completion goes to the optional listener.
 */
package jp.lorvevel.operation_board.sdk.app;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.operation_board.sdk.http.Http;
import jp.lorvevel.operation_board.sdk.http.HttpResult;
import jp.lorvevel.operation_board.sdk.http.HttpTask;

public class SimpleDownloadNoDialogFragment extends SherlockFragment {
    public static final String DOWNLOAD_URL = "download_url";
    public static final String DOWNLOAD_FILENAME = "download_file";
    public static final String DOWNLOAD_TITLE = "title";

    protected HttpTask mHttpTask;
    protected DownloadDialogListener mListener;
    /**
     * Limits start to one run per fragment instance.
     */
    private boolean mStarted;

    public interface DownloadDialogListener {
	public void onFailed();

	public void onComplete(HttpResult hres);
    }

    public static SimpleDownloadNoDialogFragment newInstance(Bundle args) {
	SimpleDownloadNoDialogFragment f = new SimpleDownloadNoDialogFragment();
	f.setArguments(args);

	return f;
    }

    public boolean validateOK(Bundle args) {
	if ((args.containsKey(DOWNLOAD_FILENAME) && args
		.containsKey(DOWNLOAD_URL)) && args.containsKey(DOWNLOAD_TITLE)) {
	    return true;
	} else {
	    return false;
	}
    }

    protected void init() {
	// Configured before the HttpTask is constructed.
	Http.setContextUserAgent(getActivity());
	mHttpTask = new HttpTask(getActivity(), createHttpTaskListener());
    }

    /**
     * Each callback only forwards to a protected hook, so subclasses override the hooks rather
     * than replacing this listener.
     */
    protected HttpTask.HttpTaskListener createHttpTaskListener() {
	return new HttpTask.HttpTaskListener() {
	    @Override
	    public void onPrepare() {
		handleOnPrepare();
	    }

	    @Override
	    public void onComplete(HttpResult hres) {
		handleOnComplete(hres);
	    }

	    @Override
	    public void onProgress(long progress, long total) {
		handleOnProgress(progress, total);
	    }
	};
    }

    protected void handleOnPrepare() {
	Debug.logd("onPrepare.");
    }

    protected void handleOnProgress(long progress, long total) {
	// Only logged by default; for example 300 of 1200 gives 25.0.
	double prog = 100. * progress / total;
	Debug.logd("progress.." + prog);
    }

    /**
     * Completion is forwarded only when a listener is set; otherwise only the log line is written.
     */
    protected void handleOnComplete(HttpResult hres) {
	Debug.logd("onComplete");
	if (mListener != null) {
	    mListener.onComplete(hres);
	}
    }
    private Uri getDownloadUri() {
	String urlStr = getArguments().getString(DOWNLOAD_URL);
	Debug.logd("url:" + urlStr);
	return Uri.parse(urlStr);
    }

    protected FileOutputStream getOutputStream(Bundle args)
	    throws FileNotFoundException {
	// Reads the filename from getArguments(), not from the args parameter; MODE_PRIVATE overwrites
	// any existing file.
	String filename = getArguments().getString(DOWNLOAD_FILENAME);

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
		// true means the request was handed to HttpTask; the result comes later through
		// handleOnComplete.
		mHttpTask.get(getDownloadUri(), os);
		result = true;
	    } catch (FileNotFoundException e) {
		e.printStackTrace();
		// With no dialog to close, failure is only reported to the listener, if one is set.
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

    private String id2str(int id) {
	return getActivity().getString(id);
    }

    public void setDownloadDialogListener(DownloadDialogListener listener) {
	mListener = listener;
    }
}
