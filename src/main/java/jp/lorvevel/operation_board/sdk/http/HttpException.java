/*
 * An unchecked base for this package's HTTP errors, so callers such as HttpTask can catch it
 * without declaring it.
 */
package jp.lorvevel.operation_board.sdk.http;

public class HttpException extends RuntimeException {
	private static final long serialVersionUID = 5221053038253341044L;

	/**
	 * コンストラクタ
	 * <pre>・HttpExceptionインスタンスの生成</pre>
	 * @param msg
	 */
	public HttpException(String msg) {
		super(msg);
	}
}
