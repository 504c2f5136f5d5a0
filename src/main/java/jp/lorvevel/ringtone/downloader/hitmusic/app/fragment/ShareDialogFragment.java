/*
 * Shows the app-sharing dialog by handing the fragment manager a ShareDialog built on the host
 * Sherlock activity each time onCreateDialog runs; getInstance takes no arguments.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import jp.lorvevel.ringtone.downloader.hitmusic.app.dialog.ShareDialog;

/**
 * アプリ共有画面を出力するFragment。
 * 
 */
public class ShareDialogFragment extends SherlockDialogFragment {

    public static ShareDialogFragment getInstance() {
        return new ShareDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ShareDialog(getSherlockActivity());
    }

}
