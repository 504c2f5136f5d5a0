/*
 * Creates an indeterminate spinner ProgressDialog whose message comes from a string resource, and
 * returns it unshown.
 */
package jp.lorvevel.operation_board.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogMaker {

	/**
	 * リソースと紐づいたメッセージを持つProgressDialogを作成する
	 */
	public static ProgressDialog createWaitDialog(Context context, int message_id) {
		ProgressDialog progress_dialog = new ProgressDialog(context);
		// Spinner style shows no numeric progress, so callers never need setProgress.
		progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress_dialog.setMessage(context.getString(message_id));
		return progress_dialog;
	}
}
