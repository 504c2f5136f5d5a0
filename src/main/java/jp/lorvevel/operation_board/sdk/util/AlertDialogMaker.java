/*
 * Builds preconfigured AlertDialog.Builder objects for OK prompts, error and HTTP-status messages,
 * and string-list pickers, and leaves it to callers to call show() or create() on the returned
 * builder. The int-resource overloads resolve their text through the context and delegate to the
 * String versions. getFinishListener supplies a button handler that closes the owning activity.
 * Error dialogs are non-cancelable, so the only way out is the positive button and its listener.
 */
package jp.lorvevel.operation_board.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.operation_board.sdk.R;

import org.apache.http.HttpStatus;

public class AlertDialogMaker {

	/**
	 * Returns a listener that ignores which button was pressed and finishes the given activity.
	 * The activity is captured, so it stays referenced for as long as the listener is.
	 */
	public static OnClickListener getFinishListener(final Activity context) {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.finish();
			}
		};
		return listener;
	}
	
    public static AlertDialog.Builder createOkDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder build = new  AlertDialog.Builder(context);
        // The message goes into the title, not the body, so this dialog shows only a title line
        // and an OK button.
        build.setTitle(msg);
        build.setPositiveButton(R.string.__opbsdk_alert_dialog_maker_ok, listener);
        return build;
    }

    public static AlertDialog.Builder createOkDialog(Activity context, int msg_id) { 
    	// Pairs the resource text with getFinishListener, so pressing OK closes this activity.
    	return createOkDialog(context, context.getResources().getString(msg_id), getFinishListener(context));
    }

	public static AlertDialog.Builder createErrorDialog(Context context, String message, final OnClickListener ok_listener) {
		AlertDialog.Builder adb = new  AlertDialog.Builder(context);
		adb.setTitle(R.string.__opbsdk_alert_dialog_maker_error_dialog_title);
		adb.setMessage(message);
		// Back presses and outside taps cannot dismiss it, so the OK listener is the only exit
		// path.
		adb.setCancelable(false);
		adb.setPositiveButton(R.string.__opbsdk_alert_dialog_maker_ok, ok_listener);
		return adb;
	}
	
	public static AlertDialog.Builder createErrorDialog(Context context, int message_id, final OnClickListener ok_listener) {
		String message = context.getResources().getString(message_id); 
		
		return createErrorDialog(context, message, ok_listener);
	}

	public static AlertDialog.Builder createServerErrorDialog(Context context, int message_id, int error_status, final OnClickListener ok_listener) {
		// Prefixes the status code to the resource text; for example, status 503 with the text
		// "Unavailable" gives "[503] Unavailable".
		String message = String.format("[%d] %s", error_status, context.getResources().getString(message_id));

		AlertDialog.Builder adb = new  AlertDialog.Builder(context);
		adb.setTitle(R.string.__opbsdk_alert_dialog_maker_error_dialog_title);
		adb.setMessage(message);
		adb.setCancelable(false);
		adb.setPositiveButton(R.string.__opbsdk_alert_dialog_maker_ok, ok_listener);
		return adb;		
	}
	
	/**
	 * Maps an HTTP status to a message resource: 401, 503, 500 and 408 each get a specific text,
	 * and any other code gets the unknown-error text. For 200 no dialog is built and null is
	 * returned, so callers must check the result before calling show().
	 */
	public static AlertDialog.Builder createServerErrorDialog(Context context, int error_status, final OnClickListener ok_listener) {
		AlertDialog.Builder adb = null;

		switch (error_status) {
		case HttpStatus.SC_OK:
			Debug.logd("warning!: return null");
			break;
		case HttpStatus.SC_UNAUTHORIZED:
			adb = createServerErrorDialog(context, R.string.__opbsdk_alert_dialog_maker_error_unauthorized, error_status, ok_listener);
			break;
		case HttpStatus.SC_SERVICE_UNAVAILABLE:
			adb = createServerErrorDialog(context, R.string.__opbsdk_alert_dialog_maker_error_unavailable, error_status, ok_listener);
			break;
		case HttpStatus.SC_INTERNAL_SERVER_ERROR:
			adb = createServerErrorDialog(context, R.string.__opbsdk_alert_dialog_maker_error_server_error, error_status, ok_listener);
			break;
		case HttpStatus.SC_REQUEST_TIMEOUT:
			adb = createServerErrorDialog(context, R.string.__opbsdk_alert_dialog_maker_error_timeout, error_status, ok_listener);
			break;
		default:
			adb = createServerErrorDialog(context, R.string.__opbsdk_alert_dialog_maker_error_unknown, error_status, ok_listener);
		}
		return adb;
	}

	public static AlertDialog.Builder createStringListDialog(Context context, String title, int array_string_id, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder build = new  AlertDialog.Builder(context);
		build.setTitle(title);
		// Items come from a string-array resource, and the listener receives the tapped item's
		// index as which.
		build.setItems(array_string_id, listener);
		return build;
	}
}
