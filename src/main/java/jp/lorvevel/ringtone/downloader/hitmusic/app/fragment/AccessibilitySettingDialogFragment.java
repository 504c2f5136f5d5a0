/*
 * Hosts an AccessibilitySettingDialog in a dialog fragment: getInstance makes a fragment with no
 * arguments, and onCreateDialog builds the dialog on the hosting Sherlock activity whenever the
 * fragment needs one.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import jp.lorvevel.ringtone.downloader.hitmusic.app.dialog.AccessibilitySettingDialog;

public class AccessibilitySettingDialogFragment extends SherlockDialogFragment {
	public static AccessibilitySettingDialogFragment getInstance(){
		return new AccessibilitySettingDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AccessibilitySettingDialog(getSherlockActivity());
	}
}
