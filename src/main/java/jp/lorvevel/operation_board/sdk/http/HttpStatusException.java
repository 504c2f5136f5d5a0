/*
 * Http.parseStatus throws this for any status other than 200, with the code in its message.
 */
package jp.lorvevel.operation_board.sdk.http;

public class HttpStatusException extends HttpException {

	private static final long serialVersionUID = -5716900090040660801L;

	public HttpStatusException(int status_code) {
		super("http status error: " + status_code);
	}
}
