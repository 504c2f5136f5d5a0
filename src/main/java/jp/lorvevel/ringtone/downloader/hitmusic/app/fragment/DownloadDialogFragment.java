package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.operation_board.sdk.app.SimpleDownloadNoDialogFragment;

public class DownloadDialogFragment extends SimpleDownloadNoDialogFragment {
	public static DownloadDialogFragment getInstance(Bundle bundle){		
		DownloadDialogFragment fragment = new DownloadDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Writes to the path in the DOWNLOAD_FILENAME argument. Missing parent directories are created
	 * first, and an existing file is overwritten because the stream is not opened for appending.
	 */
	@Override
	protected FileOutputStream getOutputStream(Bundle bundle)
			throws FileNotFoundException {
		String filepath = bundle.getString(DOWNLOAD_FILENAME);
		File writeFile = new File(filepath);
		if(!writeFile.getParentFile().exists()){
			Debug.logd("mkdirs: " + writeFile.getParent());
			// The result of mkdirs is not checked. If the directory is still missing, the
			// FileOutputStream constructor throws FileNotFoundException.
			writeFile.getParentFile().mkdirs();
		}
		
		return new FileOutputStream(filepath);
	}
}
