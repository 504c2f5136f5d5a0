package jp.lorvevel.operation_board.sdk.http;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.lorvevel.operation_board.sdk.Debug;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * httpリクエストステータス取得
 * ステータスはHttpResultから取得
 */
public class Http {
	/**
	 * Goes into the "MF/%s" prefix built by setContextUserAgent.
	 */
	public static final String USER_AGENT_VERSION = "1.0";
	/**
	 * Read each time a client is created, so a change only affects requests started afterwards.
	 */
	private static String USER_AGENT = "MF DownloaderAgent";

	/**
	 * Used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 10 * 1000;
	private static final int BUF_SIZE = 4 * 1024;

	public interface HttpProgressListener {
		public void progress(long finish, long total);
	}

	/**
	 * 汎用get.リクエストのレスポンスがStringで返るバージョン
	 * @param uri
	 * @return
	 */
	public static HttpResult get(Uri uri) {
		Debug.logd("get uri: %s", uri.toString());
		HttpGet method = new HttpGet(uri.toString());
		return Http.methodWithString(method);
	}

	public static HttpResult get(Uri uri, String[][] headers) {
		Debug.logd("get uri: %s", uri.toString());
		HttpGet method = new HttpGet(uri.toString());
		applyHeader(method, headers);
		return Http.methodWithString(method);
	}

	/**
	 * 汎用get.リクエストのレスポンスがストリームに書き出されるバージョン
	 * @param uri
	 * @param listener
	 * @param out
	 * @return
	 */
	public static HttpResult get(Uri uri, HttpProgressListener listener, OutputStream out) {
		Debug.logd("get uri: %s", uri.toString());
		HttpGet method = new HttpGet(uri.toString());
		return methodWithStream(method, listener, out);
	}

	/**
	 * 汎用post.リクエストのレスポンスがStringで返るバージョン
	 * @param uri
	 * @return
	 */
	public static HttpResult post(Uri uri) {
		Debug.logd("post uri:" + uri.toString());
		HttpPost method = parsePostMethod(uri);
		return Http.methodWithString(method);
	}

	/**
	 * 汎用post.リクエストのレスポンスがStringで返るバージョン
	 * @param uri
	 * @return
	 */
	public static HttpResult post(Uri uri, String[][] header) {
		Debug.logd("post uri:" + uri.toString());
		HttpPost method = parsePostMethod(uri);
		applyHeader(method, header);
		return Http.methodWithString(method);
	}

	/**
	 * 汎用post.リクエストのレスポンスがストリームに書き出されるバージョン
	 * @param uri
	 * @param listener
	 * @param out
	 * @return
	 */
	public static HttpResult post(Uri uri, HttpProgressListener listener, OutputStream out) {
		Debug.logd("post uri:" + uri.toString());
		HttpPost method = parsePostMethod(uri);
		return Http.methodWithStream(method, listener, out);
	}

	/**
	 * uriからHttpPostオブジェクトを作成
	 * @param uri
	 * @return
	 */
	private static HttpPost parsePostMethod(Uri uri) {
		HttpPost request = new HttpPost(uri.toString());

		if (uri.getEncodedQuery() != null) {
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			// Each pair is split at the first "=" only. For example, "a=b=c&flag" gives a=("b=c")
			// and flag=(""). The query is split while still encoded, so an encoded "&" or "=" stays
			// inside its value, and each part is decoded afterwards. The query also stays in the
			// request URL.
			String[] keyvalues = uri.getEncodedQuery().split("&");
			for (String s : keyvalues) {
				String[] param = s.split("=", 2);
				formparams.add(new BasicNameValuePair(Uri.decode(param[0]), param.length > 1 ? Uri.decode(param[1]) : ""));
			}
			try {
				// If the encoding is unsupported, the POST is sent without a body.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "utf-8");
				request.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return request;
	}

	/**
	 * httpクライアントを取得
	 * @return
	 */
	private static HttpClient getClient() {
		DefaultHttpClient client = new DefaultHttpClient();

		HttpParams params = client.getParams();
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);

		// ユーザーエージェント(日本語が含まれないこと)
		HttpProtocolParams.setUserAgent(params, USER_AGENT);

		return client;
	}

	/**
	 * ステータスの解析
	 * 格納
	 * @param result
	 * @param response
	 * @return
	 */
	private static HttpResult parseStatus(HttpResult result, HttpResponse response) {
		// Any status other than 200 throws, even other 2xx codes. result.status is already set, so
		// a caller that catches the exception still holds the code.
		int status_code = response.getStatusLine().getStatusCode();
		result.status = response.getStatusLine().getStatusCode();
		Debug.logd("status:" + result.status);
		if (status_code != HttpStatus.SC_OK) {
			throw new HttpStatusException(status_code);
		}
		return result;
	}

	/**
	 * レスポンスをstringに
	 * ヘッダーのdumpはDebug.enableDebugLog()の時のみ
	 * @param method
	 */
	private static HttpResult methodWithString(HttpUriRequest method) {
		// A new client is made per call. On an IOException, even one while reading the body after
		// a 200, the result has status 0 and body null. A non-200 HttpStatusException is not caught
		// here and reaches the caller.
		HttpClient client = getClient();
		HttpResult result = new HttpResult();

		if (Debug.enableDebugLog()) {
			Debug.logd("REQUEST HEADER");
			dumpHeaders(method.getAllHeaders());
		}
		try {
			HttpResponse response = client.execute(method);
			result = parseStatus(result, response);
			// With no charset in the response's Content-Type, EntityUtils decodes as ISO-8859-1.
			result.body = EntityUtils.toString(response.getEntity());
			if (Debug.enableDebugLog()) {
				Debug.logd("RESPONSE HEADER");
				dumpHeaders(response.getAllHeaders());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			result.status = 0;
		} finally {
			client.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * レスポンスをストリームに
	 * @param method
	 * @param listener
	 * @param out
	 */
	private static HttpResult methodWithStream(HttpUriRequest method,
			HttpProgressListener listener, OutputStream out) {
		// A no-op listener lets the copy loop call progress without null checks.
		if (listener == null) {
			listener = new HttpProgressListener() {
				@Override
				public void progress(long finish, long total) {
				}
			};
		}
		HttpClient client = getClient();
		HttpResult result = new HttpResult();

		if (Debug.enableDebugLog()) {
			Debug.logd("REQUEST HEADER");
			dumpHeaders(method.getAllHeaders());
		}

		DataInputStream dis = null;
		try {
			Debug.logd("start execute");
			HttpResponse response = client.execute(method);
			Debug.logd("passed execute");
			result = parseStatus(result, response);

			if (Debug.enableDebugLog()) {
				Debug.logd("RESPONSE HEADER");
				dumpHeaders(response.getAllHeaders());
			}

			// This is -1 when the length is unknown, and it is passed to the listener as total
			// unchanged.
			long maxLength = response.getEntity().getContentLength();
			HttpEntity entity = response.getEntity();
			dis = new DataInputStream(entity.getContent());
			// Closing dos also closes the caller's stream, which is closed on failure too.
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(out));

			byte[] buf = new byte[BUF_SIZE];
			long len;
			if (dos != null) {
				long total = 0;
				for (;;) {
					len = dis.read(buf);
					if (-1l == len) {
						break;
					}
					// total is the running byte count. progress fires after every read of up to
					// BUF_SIZE bytes.
					total += len;
					dos.write(buf, 0, (int) len);
					listener.progress(total, maxLength);
				}
				dos.close();
			}
			dis.close();

		} catch (HttpStatusException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A copy cut short is no success, even after a 200.
			result.status = 0;
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			client.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * ヘッダーのdump
	 * 区切り線で囲まれた間にname/valueが列記される
	 *
	 * @param headers
	 */
	private static void dumpHeaders(Header[] headers) {
		Debug.logd("-------------HEADERS--------------");
		// Each header line is followed by its elements' parameters, indented by one space.
		for (Header h : headers) {
			Debug.logd(h.getName() + ": " + h.getValue());
			HeaderElement[] elements = h.getElements();
			for (HeaderElement e : elements) {
				NameValuePair[] parameters = e.getParameters();
				for (NameValuePair p : parameters) {
					Debug.logd(" " + p.getName() + ": " + p.getValue());
				}
			}
		}
		Debug.logd("----------------------------------");
	}

	/**
	 * ユーザーエージェントセット.文字列でセット.
	 * @param agent
	 */
	public static void setUserAgent(String agent) {
		// A later setContextUserAgent call replaces this value.
		USER_AGENT = agent;
	}

	public static String getUserAgent() {
		return USER_AGENT;
	}

	/**
	 * ヘッダーセット
	 * @param request
	 * @param headers
	 */
	private static void applyHeader(HttpRequest request, String[][] headers) {
		// A null array is ignored, and entries without exactly two strings are skipped. addHeader
		// appends, so repeated names are all sent.
		if(headers != null) {
			for (String[] pair : headers) {
				if(pair.length == 2) {
					request.addHeader(pair[0], pair[1]);
				}
			}
		}
	}

	/**
	 * User Agentをコンテキストから生成
	 *
	 * @param context
	 */
	public static void setContextUserAgent(Context context) {
		Gson gson = new Gson();
		String agentJson = gson.toJson(new ContextUserAgent(context));
		// The result looks like: MF/1.0 {"build":{"sdk_int":...},"package_name":...}.
		USER_AGENT = String.format("MF/%s %s", USER_AGENT_VERSION, agentJson);
	}
}
