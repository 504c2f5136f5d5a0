/*
 * Wraps one prepared Apache HttpClient request together with the client that sends it, and offers
 * two ways to run it. request() buffers the whole response into an HttpResult, while
 * request(Callback, OutputStream) streams a 200 body into the caller's stream and reports
 * progress. The builders create instances through toUriBuilder and the constructor, and each call
 * executes the same stored request again. Protocol and I/O errors are never thrown to the caller;
 * they become HttpResult objects with the error status.
 */
package jp.lorvevel.ringtone.downloader.common.http;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

import jp.lorvevel.operation_board.sdk.Debug;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class Http {
    /**
     * Chunk size in bytes for each read while streaming, and onProgress fires once per chunk. A
     * 25000-byte body, for example, needs at least three reads, since each read returns at most
     * 10240 bytes.
     */
    private static final int BUF_SIZE = 10240;
    protected HttpUriRequest mRequest;
    protected HttpClient mClient;

    public Http(HttpUriRequest request, HttpClient client) {
        mRequest = request;
        mClient = client;
    }

    /**
     * Used by HttpBuilder's constructor. A URL that already carries a query keeps it, and pairs
     * appended later go after it.
     */
    public static Uri.Builder toUriBuilder(String url) {
        Uri uri = Uri.parse(url);
        return toUriBuilder(uri);
    }

    /**
     * Copies scheme, authority (user info and port included), path, query and fragment into a
     * fresh builder so query parameters can be appended later. The parts are copied still encoded,
     * so separators such as ':', '&' and '=' keep their meaning.
     */
    private static Uri.Builder toUriBuilder(Uri uri) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedAuthority(uri.getEncodedAuthority())
            .scheme(uri.getScheme())
            .encodedPath(uri.getEncodedPath())
            .encodedQuery(uri.getEncodedQuery())
            .encodedFragment(uri.getEncodedFragment());
        return builder;
    }

    public HttpUriRequest getRequest() {
        return mRequest;
    }

    public HttpClient getClient() {
        return mClient;
    }

    /**
     * Buffers the full response. An I/O failure while HttpResult reads the body is caught too and
     * becomes an error result. Any HTTP status counts as a response here, so callers check
     * isSuccess.
     */
    public HttpResult request() {
        dumpRequestInfo(mRequest);
        HttpResult result = null;
        try {
            Log.d("TAG","request..");
            HttpResponse response = mClient.execute(mRequest);
            Log.d("TAG","resposne success?");
            result = new HttpResult(response);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = new HttpResult(e);
        } catch (IOException e) {
            e.printStackTrace();
            result = new HttpResult(e);
        }

        return result;
    }

    /**
     * Streams the body into out instead of buffering it. On success onEnd receives null; on a
     * status other than 200 it receives that response's result, and nothing is written to out; on
     * an I/O failure it receives an error result. out is closed in every case.
     */
    public void request(Callback callback, OutputStream out) {

        HttpResult result = null;
        // Replaces a null callback with one that ignores every event, so the calls below need no
        // null checks.
        if (callback == null) {
            callback = new Callback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(long total, long maxLength) {

                }

                @Override
                public void onEnd(HttpResult result) {

                }
            };
        }
        callback.onStart();
        DataInputStream dis = null;
        try {

            HttpResponse response = mClient.execute(mRequest);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                // An error page is no download: it becomes the result, not the file.
                result = new HttpResult(response);
            } else {
                HttpEntity entity = response.getEntity();
                // Negative when the server sends no length, so onProgress can receive a maxLength
                // below zero and a percentage must guard against it.
                long maxLength = entity.getContentLength();
                dis = new DataInputStream(entity.getContent());

                // Closing dos flushes the buffer and closes out as well.
                DataOutputStream dos = new DataOutputStream(
                        new BufferedOutputStream(out));
                byte[] buf = new byte[BUF_SIZE];
                if (dos != null) {
                    long total = 0;
                    while (true) {
                        // A read may return fewer bytes than BUF_SIZE, and only that many are
                        // written.
                        long len = dis.read(buf);
                        if (-1 == len) break;
                        total += len;
                        dos.write(buf, 0, (int)len);
                        callback.onProgress(total,  maxLength);
                    }
                    dos.close();
                }
                dis.close();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = new HttpResult(e);
        } catch (IOException e) {
            e.printStackTrace();
            result = new HttpResult(e);
        } finally {
            // Runs on every path, including the non-200 branch where dis was never opened, so out
            // is closed even when nothing was written to it.
            try {
                if (dis != null) {
                    dis.close();
                }
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after the streams are closed; result stays null only when the whole body was
        // copied.
        callback.onEnd(result);
    }

    /**
     * Logs the URL, each header as name and value, and each header element's parameters indented
     * by one space. If the URI cannot become a java.net.URL, the stack trace is printed and the
     * headers are still dumped.
     */
    public void dumpRequestInfo(HttpUriRequest request) {
        Debug.logd("------------------REQUEST-------------------");
        try {
            Debug.logd("url: %s", request.getURI().toURL().toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Header[] headers = request.getAllHeaders();
        if (headers != null) {
            for (Header h : headers) {
                Debug.logd(h.getName() + ": " + h.getValue());
                HeaderElement[] elems = h.getElements();
                for (HeaderElement e : elems) {
                    NameValuePair[] params = e.getParameters();
                    for (NameValuePair p : params) {
                        Debug.logd(" " + p.getName() + ": " + p.getValue());
                    }
                }
            }
        }
        Debug.logd("--------------------------------------------");
    }
    /**
     * Calls come in this order: onStart once before sending, onProgress after each chunk with the
     * running byte count, and onEnd once at the end.
     */
    public static interface Callback {
        public void onStart();
        public void onProgress(long total, long maxLength);
        public void onEnd(HttpResult result);
    }
}
