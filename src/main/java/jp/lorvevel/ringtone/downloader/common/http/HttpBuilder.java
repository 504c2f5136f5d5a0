/*
 * Collects the parts of a request in a fluent builder, and its apply methods copy them onto an
 * Apache request and the client's parameters when a subclass's build runs. The constructor parses
 * the URL into uriBuilder. Headers, URL query pairs and form pairs wait in maps until build, and
 * each setter returns the builder for chaining.
 */
package jp.lorvevel.ringtone.downloader.common.http;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public abstract class HttpBuilder<T extends Http> {
    protected static final int DEFAULT_TIMEOUT = 30000;
    protected Uri.Builder uriBuilder;
    /**
     * These are keyed maps, so adding the same key twice keeps only the last value. HashMap also
     * gives no fixed order for the pairs on the wire.
     */
    protected Map<String, String> header;
    protected Map<String, String> pathQuery;
    protected Map<String, String> bodyQuery;
    protected String agent;
    /**
     * In milliseconds; applyTimeout replaces any value of zero or less with DEFAULT_TIMEOUT.
     */
    protected int timeout;
    protected boolean disableKeepAlive;
    public HttpBuilder(String url) {
        uriBuilder = Http.toUriBuilder(url);
        header = new HashMap<String, String>();
        pathQuery = new HashMap<String, String>();
        bodyQuery = new HashMap<String, String>();
        agent = null;
        timeout = DEFAULT_TIMEOUT;
        disableKeepAlive = false;
    }

    public HttpBuilder<T> setUserAgent(String agent) {
        this.agent = agent;
        return this;
    }
    public HttpBuilder<T> addHeader(String key, String value) {
        header.put(key, value);
        return this;
    }
    public HttpBuilder<T> addPathQuery(String key, String value) {
        pathQuery.put(key, value);
        return this;
    }
    public HttpBuilder<T> addBodyQuery(String key, String value) {
        bodyQuery.put(key, value);
        return this;
    }
    public HttpBuilder<T> setTimeout(int timeout){
        this.timeout = timeout;
        return this;
    }
    public HttpBuilder<T> setDisableKeepAlive(boolean disable){
        disableKeepAlive = disable;
        return this;
    }
    public abstract T build();
    protected void applyHeader(HttpUriRequest request) {
        for (Map.Entry<String, String> set : header.entrySet()) {
            request.addHeader(set.getKey(), set.getValue());
        }
    }
    /**
     * Appends to uriBuilder itself, so each further call adds the same pairs again; build should
     * run once per builder.
     */
    protected void applyPathQuery() {
        for (Map.Entry<String, String> set : pathQuery.entrySet()) {
            uriBuilder.appendQueryParameter(set.getKey(), set.getValue());
        }
    }
    /**
     * An empty map leaves the request with no entity. The pairs are sent as a UTF-8 form body; if
     * that charset were refused, only a stack trace is printed and the request goes without a
     * body.
     */
    protected void applyBodyQuery(HttpPost request) {
        if (!bodyQuery.isEmpty()) {
            List<NameValuePair> formParams = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> set : bodyQuery.entrySet()) {
                formParams.add(new BasicNameValuePair(set.getKey(), set.getValue()));
            }

            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams,"utf-8");
                request.setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    protected void applyUserAgent(HttpParams params){
        if(agent!=null){
            HttpProtocolParams.setUserAgent(params, agent);
        }
    }
    /**
     * Gives the socket read timeout and the connect timeout the same value. For example,
     * setTimeout(0) or setTimeout(-5) yields 30000 ms for both.
     */
    protected void applyTimeout(HttpParams params){
        if(timeout > 0){
            HttpConnectionParams.setSoTimeout(params, timeout);
            HttpConnectionParams.setConnectionTimeout(params, timeout);
        }else{
            HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);
            HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
        }
    }
    /**
     * Forces HTTP/1.0 and turns off Expect: 100-continue. Removing Keep-Alive only touches headers
     * already on the request, so this must run after applyHeader.
     */
    protected void applyDisableKeepAlive(HttpUriRequest request, HttpParams params){
        if(disableKeepAlive){
            params.setBooleanParameter("http.protocol.expect-continue", false);
            params.setParameter("http.protocol.version", HttpVersion.HTTP_1_0);
            request.removeHeaders("Keep-Alive");
        }
    }
    /**
     * uriをurlに変更するメソッド
     */
    public static String uri2url(Uri uri) {
        StringBuilder builder = new StringBuilder();
        // Rebuilds the text from its encoded parts, so an escaped separator in a value stays
        // escaped. Each of path, query and fragment is left out, with its separator, when it is
        // null.
        builder.append(uri.getScheme()).append("://");   //scheme : http
        builder.append(uri.getEncodedAuthority()); //authority : domain:port
        String path = uri.getEncodedPath();
        if (path != null) {
            builder.append(path);
        }
        String query = uri.getEncodedQuery();
        if (query != null) {
            builder.append("?");
            builder.append(query);
        }

        String fragment = uri.getEncodedFragment();
        if (fragment != null) {
            builder.append("#");
            builder.append(fragment);
        }
        return builder.toString();
    }
}
