/*
 * Builds a GET request. Query pairs go into the URL first and the URL text is logged. Then
 * headers, user agent, timeouts and keep-alive settings are applied to a new DefaultHttpClient
 * made for this request alone.
 */
package jp.lorvevel.ringtone.downloader.common.http;

import jp.lorvevel.operation_board.sdk.Debug;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class HttpGetBuilder extends HttpBuilder<Http> {
    public HttpGetBuilder(String url) {
        super(url);
    }

    @Override
    public Http build() {
        applyPathQuery();
        String url = uri2url(uriBuilder.build());
        //debug
        Debug.logd("url:%s",url);
        HttpGet request = new HttpGet(url);

        applyHeader(request);
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        applyUserAgent(params);
        applyTimeout(params);
        applyDisableKeepAlive(request,params);
        return new Http(request, client);
    }

}
