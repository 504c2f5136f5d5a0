/*
 * A full-screen dialog on a transparent background invites the user to share the app on LINE. The
 * positive button formats a share text with the package name, marks sharing as done through
 * ShareManager, and opens a LINE message link with a view intent. The negative button only marks
 * sharing as done, and the neutral button and both close views just dismiss.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.util.ShareManager;

/**
 *アプリ共有ダイアログ
 */
public class ShareDialog extends Dialog implements View.OnClickListener {


	/** activity */
	private Activity mActivity;

	/**
	 * mActivity is used to read the share string and to start the link intent.
	 */
	public ShareDialog(SherlockFragmentActivity activity) {
		super(activity);
		this.mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_share);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		initViewComponent();
	}

	private void initViewComponent() {
		Button btn_positive = (Button)findViewById(R.id.btn_positive);
		btn_positive.setOnClickListener(this);
		// The layout's texts and sizes are overridden for all three buttons, each at 16 scaled
		// pixels.
		btn_positive.setText(R.string.dialog_share_positive);
		btn_positive.setTextSize(16);
		Button btn_negative = (Button)findViewById(R.id.btn_negative);
		btn_negative.setOnClickListener(this);
		btn_negative.setText(R.string.dialog_share_negative);
		btn_negative.setTextSize(16);
		Button btn_neutral = (Button)findViewById(R.id.btn_neutral);
		btn_neutral.setOnClickListener(this);
		btn_neutral.setText(R.string.dialog_share_neutral);
		btn_neutral.setTextSize(16);

		View btn_close = findViewById(R.id.close);
		btn_close.setOnClickListener(this);
		View btn_close_icon = findViewById(R.id.close_icon);
		btn_close_icon.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.close:
			dismiss();
			break;
		case R.id.close_icon:
			dismiss();
			break;
		//LINEで共有
		case R.id.btn_positive:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);

			// インテントへのデータ格納
			String stText = String.format(mActivity.getString(R.string.share_text_in_line_by_dialog), mActivity.getPackageName());
			// The shared flag is recorded before the intent starts, so it is set as soon as this
			// button is tapped.
			ShareManager.setSharedBetweenLINE(getContext());
			// The formatted text follows the msg/text/? prefix, and the view intent goes to
			// whichever app handles that link.
			intent.setData(Uri.parse("http://line.me/R/msg/text/?" + stText));

			// インテントの実行
			mActivity.startActivity(intent);
			dismiss();
			break;
		//今後表示しない選択時
		case R.id.btn_negative:
			//アプリ共有済みフラグをオンにしておく
			ShareManager.setSharedBetweenLINE(getContext());
			// This is the same flag as the positive path, so choosing not to show again counts as
			// having shared.
			dismiss();
			break;
		//閉じるのみ
		case R.id.btn_neutral:
			dismiss();
			break;
		}
	}
}
