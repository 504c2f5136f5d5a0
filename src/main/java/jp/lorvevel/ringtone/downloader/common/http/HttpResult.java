/*
 * Holds a status code and body text, taken either from a response or from an exception, and can
 * map the body to an object with Gson. Exceptions get status -1, which no HTTP status uses.
 */
package jp.lorvevel.ringtone.downloader.common.http;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class HttpResult {
    public final static int STATUS_ERROR_EXCEPTION = -1;
    private int status;
    private String body;

    /**
     * Consumes the entity fully, so the response content cannot be read again afterwards. A
     * response without an entity, such as a 204, leaves the body null.
     */
    public HttpResult(HttpResponse response) throws ParseException, IOException {
        status = response.getStatusLine().getStatusCode();
        body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity());
    }

    public HttpResult(int status, String body) {
        this.status = status;
        this.body = body;
    }
    public HttpResult(Exception e) {
        // The body is the exception message, a newline, then the stack frames in Arrays.toString
        // form; a null message shows as the text null.
        this(STATUS_ERROR_EXCEPTION, e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
    }

    /**
     * Only 200 counts as success, so a 201 or 204 result reports false.
     */
    public boolean isSuccess() {
        return status == HttpStatus.SC_OK;
    }

    /**
     * On an error result the body is exception text rather than JSON, so check isSuccess first.
     */
    public Object getParsedJson(Class<?> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(body, clazz);
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}
