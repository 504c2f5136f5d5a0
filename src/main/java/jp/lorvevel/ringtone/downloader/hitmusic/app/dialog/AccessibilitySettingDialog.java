/*
 * Shows a full-screen, untitled dialog from the shared setting layout, with its message and button
 * labels filled in from code. The positive button opens the system accessibility settings, and
 * every clickable view then dismisses the dialog.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import jp.lorvevel.ringtone.downloader.hitmusic.R;

/**
 * アクセシビリティ設定案内ダイアログ
 * Asks the user to switch the app's accessibility service on, which plays the LINE sounds.
 */
public class AccessibilitySettingDialog extends Dialog implements View.OnClickListener {

	/** activity */
	private Activity mActivity;

	public AccessibilitySettingDialog(SherlockFragmentActivity activity) {
		super(activity);
		this.mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// The window feature must be requested before setContentView, or the request throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_setting);
		// A transparent window background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		initViewComponent();
	}

	private void initViewComponent() {
		((TextView) findViewById(R.id.message)).setText(R.string.dialog_accessibility_message);
		Button btn_positive = (Button) findViewById(R.id.btn_positive);
		btn_positive.setOnClickListener(this);
		btn_positive.setText(R.string.dialog_accessibility_positive);
		Button btn_negative = (Button) findViewById(R.id.btn_negative);
		btn_negative.setOnClickListener(this);
		btn_negative.setText(R.string.close);

		// Both close views and the negative button share this listener, and only the positive id
		// does anything before dismissal.
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.close_icon).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		//ユーザー補助設定を開く
		if (view.getId() == R.id.btn_positive) {
			mActivity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
		}
		// Dismissal follows every click, including the positive one, so returning from settings
		// finds the dialog already closed.
		dismiss();
	}
}
