/*
 * Shows an AlarmChooseDialog in a dialog fragment whose arguments come from getInstance.
 * onCreateDialog hands back the dialog at once. An AsyncTask then runs addPackages off the main
 * thread and calls the dialog's createDialog on the main thread afterwards, so createDialog always
 * comes after addPackages. When the dialog reports that a ringtone was set, the fragment pops the
 * activity's back stack.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.hitmusic.app.dialog.AlarmChooseDialog;

public class AlarmChooseDialogFragment extends SherlockDialogFragment{
	
	public static AlarmChooseDialogFragment getInstance(Bundle bundle){
		AlarmChooseDialogFragment dialog = new AlarmChooseDialogFragment();
		dialog.setArguments(bundle);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return createDialog();
	}
	
	private AlarmChooseDialog createDialog(){
		SherlockFragmentActivity activity = this.getSherlockActivity();
		final AlarmChooseDialog dialog = new AlarmChooseDialog(activity){
			public void onRingtoneSetted(){
				// The activity is looked up when the callback fires, not taken from the one read
				// at creation.
				AlarmChooseDialogFragment.this.getSherlockActivity().getSupportFragmentManager().popBackStack();
			}
		};
		
		// collect the packages in the background, then build the dialog content
		AsyncTask<Void, Void, Void> runner = new AsyncTask<Void, Void, Void>(){

			@Override
			public Void doInBackground(Void... params) {
				Debug.logd("[alarm dialog] processing");
				dialog.addPackages();
				return null;
			}
			
			@Override
			public void onPostExecute(Void p){
				Debug.logd("[alarm dialog] post executed");
				dialog.createDialog();
			}
		};
		
		// The dialog returned below is the same object the task fills in later, so it is shown
		// before its content is built.
		runner.execute();
		
		return dialog;
	}
}
