/*
 * Builds a POST the same way as the GET builder, plus the form body from addBodyQuery. Keep-alive
 * settings are not applied here, so setDisableKeepAlive does not change these requests.
 */
package jp.lorvevel.ringtone.downloader.common.http;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class HttpPostBuilder extends HttpBuilder<Http> {
    public HttpPostBuilder(String url) {
        super(url);
    }

    @Override
    public Http build() {
        applyPathQuery();
        String url = uri2url(uriBuilder.build());
        HttpPost request = new HttpPost(url);

        applyHeader(request);
        applyBodyQuery(request);
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        applyUserAgent(params);
        applyTimeout(params);
        return new Http(request, client);
    }

}
