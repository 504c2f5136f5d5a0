/*
 * Holds a response's status code and body, where success means exactly 200, and getParsedJson
 * parses the body with Gson into the given class.
 */
package jp.lorvevel.operation_board.sdk.http;

import com.google.gson.Gson;

import org.apache.http.HttpStatus;

/**
 * httpリクエストの結果構造体
 */

public class HttpResult {
	public int status;
	public String body;

	public boolean isSuccess() {
		return status == HttpStatus.SC_OK;
	}

	public Object getParsedJson(Class<?> c) {
		Gson gson = new Gson();
		return gson.fromJson(body, c);
	}
}
