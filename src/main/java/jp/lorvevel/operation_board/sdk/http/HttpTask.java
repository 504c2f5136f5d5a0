/*
 * Runs Http's GET and POST calls in AsyncTask background work and reports to a single listener on
 * the UI thread. onPrepare comes before the request, onProgress during streamed copies, and
 * onComplete with the result. Each public method starts a new task, and the Context argument is
 * not kept.
 */
package jp.lorvevel.operation_board.sdk.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.OutputStream;

public class HttpTask {
	public interface HttpTaskListener {
		public void onPrepare();
		public void onProgress(long finish, long total);
		public void onComplete(HttpResult result);
	}

	// リスナー
	private HttpTaskListener mListener;

	public HttpTask(Context context, HttpTaskListener listener) {
		mListener = listener;
	}

	public void get(Uri uri) {
		HttpGetTask task = new HttpGetTask();
		task.execute(uri);
	}

	public void get(Uri uri, OutputStream out) {
		HttpBaseTask task = new HttpGetTaskWithStream(out);
		task.execute(uri);
	}

	public void post(Uri uri) {
		HttpBaseTask task = new HttpPostTask();
		task.execute(uri);
	}

	public void post(Uri uri, OutputStream out) {
		HttpBaseTask task = new HttpPostTaskWithStream(out);
		task.execute(uri);
	}

	// ベースクラス
	abstract class HttpBaseTask extends AsyncTask<Uri, Long, HttpResult> {

		@Override
		protected void onPreExecute() {
			if(mListener != null) {
				mListener.onPrepare();
			}
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			if(mListener != null) {
				mListener.onComplete(result);
			}
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			if(mListener != null){
				// values[0] is the number of bytes written so far, and values[1] is the entity's
				// content length, which is negative when the server sends none.
				mListener.onProgress(values[0], values[1]);
			}
		}
	}

	// 通常HTTPリクエスト（GET）
	class HttpGetTask extends HttpBaseTask {

		@Override
		protected HttpResult doInBackground(Uri... uris) {
			// The string-returning Http.get lets a non-200 HttpStatusException escape. It is
			// caught here, so onComplete receives null instead of a result holding that status.
			HttpResult result = null;
			try {
				result = Http.get(uris[0]);
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	// 通常HTTPリクエスト（POST）
	class HttpPostTask extends HttpBaseTask {

		@Override
		protected HttpResult doInBackground(Uri... uris) {
			HttpResult result = null;
			try {
				result = Http.post(uris[0]);
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	// ストリーム付きHTTPリクエスト（GET）
	class HttpGetTaskWithStream extends HttpBaseTask {
		private OutputStream mOut;

		public HttpGetTaskWithStream(OutputStream out) {
			mOut = out;
		}

		@Override
		protected HttpResult doInBackground(Uri... uris) {
			// Http's stream variant catches HttpStatusException itself and returns a result
			// holding the status. So a non-200 reply reaches onComplete as a result, not as null.
			HttpResult result = null;
			try {
				result = Http.get(uris[0], new Http.HttpProgressListener() {
					@Override
					public void progress(long finish, long total) {
						// publishProgress carries each (finish, total) pair from the background
						// copy to onProgressUpdate on the UI thread.
						publishProgress(finish, total);
					}
				}, mOut);
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	// ストリーム付きHTTPリクエスト（POST）
	class HttpPostTaskWithStream extends HttpBaseTask {
		private OutputStream mOut;

		public HttpPostTaskWithStream(OutputStream out) {
			mOut = out;
		}

		@Override
		protected HttpResult doInBackground(Uri... uris) {
			// As with the streamed GET, the streamed POST reports a non-200 reply as a result with
			// that status and not as null. The output stream is closed either way.
			HttpResult result = null;
			try {
				result = Http.post(uris[0], new Http.HttpProgressListener() {
					@Override
					public void progress(long finish, long total) {
						publishProgress(finish, total);
					}
				}, mOut);
			} catch (HttpException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
