/*
 * A full-screen dialog on a transparent background asks the user to confirm using a track as a
 * ringtone, notification, alarm, LINE sound, or contact or group ringtone, or to clear a contact
 * or group ringtone. Callers set it up through chained setters (setMusicUri, setMusicTitle or
 * setMessage, setContactId, setResetFlag) before it is shown, and onCreate reads those fields to
 * build the buttons and the message. The positive button dispatches on mCategoryType. A track that
 * has an id or no uri goes through a background register task with a spinner, while a track with a
 * uri and no id is applied directly. Each successful path ends by calling the onRingtoneSetted
 * hook, or by opening the alarm chooser, and then dismissing.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.common.manager.RingtoneSetUpCountManager;
import jp.lorvevel.ringtone.downloader.common.media.ContactFileRegisterTask;
import jp.lorvevel.ringtone.downloader.common.media.ContactManager;
import jp.lorvevel.ringtone.downloader.common.media.LineRingtoneFileRegisterTask;
import jp.lorvevel.ringtone.downloader.common.media.MusicType;
import jp.lorvevel.ringtone.downloader.common.media.RingtoneFileRegisterTask;
import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.AlarmChooseDialogFragment;

/**
 *着信音設定ダイアログ
 */
public class SettingDialog extends Dialog implements View.OnClickListener {

	/** 着信音カテゴリー */
	private int mCategoryType;

	/** 楽曲 */
	private Music mMusic;

	/** activity */
	private SherlockFragmentActivity mActivity;

	/** 説明文 */
	private String mMessage;

	/** コンタクトID（個別着信音設定用） */
	private String mContactId;

	/** 設定解除用フラグ */
	private Boolean mResetFlag;

	/**
	 * The activity is kept as well as the dialog context because the register tasks use its
	 * application context, the alarm path uses its support fragment manager, and the progress
	 * spinner is built on it.
	 */
	public SettingDialog(SherlockFragmentActivity activity) {
		super(activity);
		this.mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or the window throws at runtime.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_setting);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Views exist only after setContentView, so initViewComponent must run after it.
		initViewComponent();
	}

	private void initViewComponent() {
		Button btn_positive = (Button)findViewById(R.id.btn_positive);
		btn_positive.setOnClickListener(this);
		Button btn_negative = (Button)findViewById(R.id.btn_negative);
		btn_negative.setOnClickListener(this);

		// mResetFlag is a Boolean that is unboxed here, so setResetFlag must be called before the
		// dialog is first shown or this line throws a NullPointerException.
		if (mResetFlag) {
			btn_positive.setText(R.string.dialog_reset_set);
			btn_negative.setText(R.string.dialog_reset_unset);
		}

		View btn_close = findViewById(R.id.close);
		btn_close.setOnClickListener(this);
		View btn_close_icon = findViewById(R.id.close_icon);
		btn_close_icon.setOnClickListener(this);

		// With no message set, the message view keeps whatever text the layout gives it.
		if (mMessage != null) {
			TextView messageView = (TextView) findViewById(R.id.message);
			messageView.setText(mMessage);
		}
	}

	@Override
	public void onClick(View view) {
		// Both close views and the negative button only dismiss. All of the work is under the
		// positive button.
		switch (view.getId()) {
		case R.id.close:
			dismiss();
			break;
		case R.id.close_icon:
			dismiss();
			break;
		// The MusicType codes are this app's own categories. Any other value reaches
		// setDefaultRingtone and is used there as a RingtoneManager type.
		case R.id.btn_positive:
			//LINE着メロ設定
			if (mCategoryType == MusicType.line_ringtone_type) {
				// Each MusicType int code is mapped to its enum value, which setLineRingtone
				// passes to the register task and uses as the preference key and for the count-up.
				setLineRingtone(MusicType.line_ringtone);
			//LINE通知音設定
			} else if (mCategoryType == MusicType.line_notification_type) {
				setLineRingtone(MusicType.line_notification);
			//グループ着信音設定
			} else if (mCategoryType == MusicType.group_ringtone_type) {
				// Group and individual ringtones both go through setCustomRingtone, which also
				// relies on mContactId.
				setCustomRingtone(MusicType.group_ringtone);
			//個別着信音設定
			} else if (mCategoryType == MusicType.individual_ringtone_type) {
				setCustomRingtone(MusicType.individual_ringtone);
			//グループ着信音設定解除
			} else if (mCategoryType == MusicType.reset_group_ringtone_type) {
				//空のUriをセット
				ContactManager.getInstance(getContext()).setCustomRingtoneGroup(mContactId, Uri.parse(""));
				//DB内の着信音情報も空文字で上書き
				ContactManager.getInstance(getContext()).updateGroupCustomRingtone(Integer.parseInt(mContactId), "", "");
				//SharedPreferenceへ格納
				SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
				// Clearing writes empty values to the contact provider, the database row and the
				// GROUP_CR preference for this group. Integer.parseInt means mContactId must be
				// numeric here.
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(ContactManager.GROUP_CR+mContactId, "");
				//編集確定
				editor.commit();
				// commit is synchronous, so an override of the hook that reads this key already
				// sees the cleared value.
				onRingtoneSetted();
				//ダイアログ閉じる
				dismiss();
			//個別着信音設定解除
			} else if (mCategoryType == MusicType.reset_individual_ringtone_type) {
				//空のUriをセット
				ContactManager.getInstance(getContext()).setCustomRingtone(Long.parseLong(mContactId), Uri.parse(""));
				//DB内の着信音情報も空文字で上書き
				ContactManager.getInstance(getContext()).updateContactCustomRingtone(Integer.parseInt(mContactId), "", "");
				//SharedPreferenceへ格納
				SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// The flag is set back to false, the opposite of the true that setCustomRingtone
				// writes under the same key.
				editor.putBoolean(ContactManager.CONTACT_CR_SETFLG+mContactId, false);
				//編集確定
				editor.commit();
				onRingtoneSetted();
				//ダイアログ閉じる
				dismiss();
			//着メロ・着うただったら
			} else {
				setDefaultRingtone();
			}
			break;
		case R.id.btn_negative:
			dismiss();
			break;
		}
	}

	/**
	 * 着メロ・着うた設定をする
	 */
	private void setDefaultRingtone() {
		// A category of 0, which is the field's default when setMusicUri was never called, or a
		// null track shows the can't-set toast. No dismiss follows, so the dialog stays open.
		if (mCategoryType == 0 || mMusic == null) {
			Toast.makeText(getContext(), R.string.dialog_cant_setted, Toast.LENGTH_SHORT).show();
			return;
		}
		Debug.logd("[setting dialog] category: %d", mCategoryType);
		//mediastoreに既に登録されている場合＝既にダウンロード済みのとき
		if (mMusic.hasId() || mMusic.getUri() == null) {
			//ファイル登録処理
			MusicManager manager = MusicManager.getInstance(mActivity.getApplicationContext());
			// Only the track's id, title and artist and the category reach the task. mCategoryType
			// is read again in onPostExecute, so it should not change while the task runs.
			RingtoneFileRegisterTask task = new RingtoneFileRegisterTask(mActivity.getApplicationContext(), manager, mMusic.id, mMusic.title, mMusic.artist, mCategoryType) {

				private ProgressDialog progress;

				@Override
				public void onPreExecute() {
					// The spinner is built on the activity, shown before the task starts, and
					// closed in onPostExecute before the dialog is dismissed.
					progress = new ProgressDialog(mActivity);
					progress.setMessage(mActivity.getString(R.string.dialog_please_wait));
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.show();
				}

				@Override
				public void onPostExecute(Integer resultCode) {
					Toast.makeText(mActivity, R.string.dialog_setted, Toast.LENGTH_SHORT).show();
					progress.dismiss();
					//アラームだったら音声選択起動
					if (SettingDialog.this.mCategoryType == RingtoneManager.TYPE_ALARM) {
						// For the alarm category, the alarm chooser fragment opens with an empty
						// argument bundle instead of the onRingtoneSetted hook being called.
						Debug.logd("[setting dialog] alarm launch");
						FragmentManager manager = mActivity.getSupportFragmentManager();
						Bundle args = new Bundle();
						AlarmChooseDialogFragment newFragment = AlarmChooseDialogFragment.getInstance(args);
						newFragment.show(manager, "alarm choose dialog");
					} else {
						onRingtoneSetted();
					}
					dismiss();
				}
			};
			task.execute();
		//ダウンロード済みでないとき
		} else {
			// The system default is set directly from the track's uri. mCategoryType is the
			// RingtoneManager type here, e.g. TYPE_RINGTONE (1) sets the phone ringtone and
			// TYPE_ALARM (4) the alarm. The write needs the system-settings write permission.
			RingtoneManager.setActualDefaultRingtoneUri(getContext(), mCategoryType, mMusic.getUri());
			Toast.makeText(getContext(), R.string.dialog_setted, Toast.LENGTH_SHORT).show();
			//アラームだったら音声選択起動
			if (mCategoryType == RingtoneManager.TYPE_ALARM) {
				Debug.logd("[setting dialog] alarm launch");
				FragmentManager manager = mActivity.getSupportFragmentManager();
				Bundle args = new Bundle();
				AlarmChooseDialogFragment newFragment = AlarmChooseDialogFragment.getInstance(args);
				newFragment.show(manager, "alarm choose dialog");
			} else {
				onRingtoneSetted();
			}
			dismiss();
		}
	}

	/**
	 * LINE着メロ・LINE通知音設定をする
	 */
	public void setLineRingtone(MusicType musicType) {
		// Only a null track is rejected here, since the LINE type comes from the musicType
		// argument rather than from mCategoryType.
		if (mMusic == null) {
			Toast.makeText(getContext(), R.string.dialog_cant_setted, Toast.LENGTH_SHORT).show();
			return;
		}
		//既にダウンロード済みの場合
		if (mMusic.hasId() || mMusic.getUri() == null) {
			//ファイル登録処理
			MusicManager manager = MusicManager.getInstance(mActivity.getApplicationContext());
			// The LINE task takes the MusicType enum rather than an int category.
			LineRingtoneFileRegisterTask task = new LineRingtoneFileRegisterTask(mActivity.getApplicationContext(), manager, mMusic.id, mMusic.title, mMusic.artist, musicType) {

				private ProgressDialog progress;

				@Override
				public void onPreExecute() {
					progress = new ProgressDialog(mActivity);
					progress.setMessage(mActivity.getString(R.string.dialog_please_wait));
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.show();
				}

				@Override
				public void onPostExecute(Integer resultCode) {
					Toast.makeText(mActivity, R.string.dialog_setted, Toast.LENGTH_SHORT).show();
					progress.dismiss();
					// The LINE path has no alarm case, so the hook is always called on completion.
					onRingtoneSetted();
					dismiss();
				}
			};
			// setUpCountUp is called right after execute, not from onPostExecute, so the count
			// does not wait for registration to finish.
			task.execute();
			//DL数アップ処理を呼ぶ
			setUpCountUp(musicType);
		//まだダウンロード前
		} else {
			// The application context is used for the preferences, while the toast uses the
			// dialog's own context.
			Context context = mActivity.getApplicationContext();
			Toast.makeText(getContext(), R.string.dialog_setted, Toast.LENGTH_SHORT).show();
			//SharedPreferenceへ格納
			SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// No register task runs for a track that is not yet downloaded. Its uri path is stored
			// under musicType.toString() instead.
			editor.putString(musicType.toString(), mMusic.getUri().getPath());
			//編集確定
			editor.commit();
			//DLカウントアップ
			setUpCountUp(musicType);
			onRingtoneSetted();
			dismiss();
		}
	}

	/**
	 * 着信音が設定（解除）されたときに呼び出す
	 */
	public void onRingtoneSetted() {

	}

	/**
	 * LINE着信音（通知音）に設定された場合はDLカウントアップ処理を呼び出す
	 */
	private void setUpCountUp(MusicType musicType) {
		//LINE着メロが設定された場合
		if(musicType.equals(MusicType.line_ringtone)){
			// Any other MusicType value is ignored, so only the two LINE types are counted.
			RingtoneSetUpCountManager.setUpCountUpOfLineRingtone(getContext());
		//LINE通知音が設定された場合
		}else if(musicType.equals(MusicType.line_notification)){
			RingtoneSetUpCountManager.setUpCountUpOfLineNotification(getContext());
		}
	}

	/**
	 * グループ着信音（個別着信音）に設定された場合の処理を呼び出す
	 */
	private void setCustomRingtone(MusicType musicType) {
		//個別着信音設定時は個別着信音を設定した状態を保持するSharedPreferenceをtrueに変更しておく
		if(mCategoryType==MusicType.individual_ringtone_type){
			// The flag under CONTACT_CR_SETFLG plus the contact id is committed before the
			// category and track checks below. So it becomes true whenever this method runs for
			// the individual category.
			SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(ContactManager.CONTACT_CR_SETFLG+mContactId, true);
			editor.commit();
		}
		// Unlike setDefaultRingtone, a 0 category or null track returns with no toast, and the
		// dialog stays open.
		if (mCategoryType == 0 || mMusic == null) {
			return;
		}
		Debug.logd("[setting dialog] category: %d", mCategoryType);
		//mediastoreに既に登録されている場合＝既にダウンロード済みのとき
		if (mMusic.hasId() || mMusic.getUri() == null) {
			//ファイル登録処理
			MusicManager manager = MusicManager.getInstance(mActivity.getApplicationContext());
			// This task also receives the category and mContactId, so one task type covers both
			// group and individual ringtones.
			ContactFileRegisterTask task = new ContactFileRegisterTask(mActivity.getApplicationContext(), manager, mMusic.id, mMusic.title, mMusic.artist, mCategoryType, mContactId) {

				private ProgressDialog progress;

				@Override
				public void onPreExecute() {
					progress = new ProgressDialog(mActivity);
					progress.setMessage(mActivity.getString(R.string.dialog_please_wait));
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progress.show();
				}

				@Override
				public void onPostExecute(Integer resultCode) {
					Toast.makeText(mActivity, R.string.dialog_setted, Toast.LENGTH_SHORT).show();
					progress.dismiss();
					onRingtoneSetted();
					dismiss();
				}
			};
			task.execute();
		//ダウンロード済みでないとき
		} else {
			Toast.makeText(getContext(), R.string.dialog_setted, Toast.LENGTH_SHORT).show();
				Debug.logd("[setting dialog] alarm launch");
				// Group ids are passed as strings, while individual ids are parsed to long, so
				// mContactId must be numeric for individual_ringtone_type.
				if (mCategoryType == MusicType.group_ringtone_type) {
					// The group path updates only the provider and the GROUP_CR title preference.
					// Unlike the individual branch, it writes no database row.
					ContactManager.getInstance(getContext()).setCustomRingtoneGroup(mContactId, mMusic.getUri());
					// The group row shows the title kept under GROUP_CR plus the group id.
					getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).edit()
							.putString(ContactManager.GROUP_CR + mContactId, mMusic.title).commit();
				} else if (mCategoryType == MusicType.individual_ringtone_type) {
					ContactManager.getInstance(getContext()).setCustomRingtone(Long.parseLong(mContactId), mMusic.getUri());
					// The provider gets the track's uri, while the database row gets its
					// content_uri and title. The CONTACT_CR_SETFLG flag was already set at the top
					// of this method.
					ContactManager.getInstance(getContext()).updateContactCustomRingtone(Integer.parseInt(mContactId), mMusic.content_uri, mMusic.title);
				}
				onRingtoneSetted();
				dismiss();
		}
	}

	/**
	 * 説明文をセットする
	 * @param message 説明文
	 */
	public SettingDialog setMessage(String message) {
		this.mMessage = message;
		// Returning this lets the setters be chained before show().
		return this;
	}

	/**
	 * カテゴリーと楽曲をセットする
	 * @param categoryType 着信音カテゴリー
	 * @param music 楽曲
	 */
	public SettingDialog setMusicUri(int categoryType, Music music) {
		// categoryType may be a RingtoneManager type or a MusicType code, and the positive button
		// dispatches on it.
		this.mCategoryType = categoryType;
		this.mMusic = music;
		return this;
	}

	/**
	 * コンタクトIDをセットする
	 * @param contactId コンタクトID
	 */
	public SettingDialog setContactId(String contactId) {
		// Every path except setting a group ringtone parses this id as a number.
		this.mContactId = contactId;
		return this;
	}

	/**
	 * 楽曲タイトルとカテゴリータイプから説明文をセットする
	 */
	public SettingDialog setMusicTitle(String title, int type) {
		// Each type picks a format string whose placeholder takes the title, e.g.
		// TYPE_NOTIFICATION with title "A" formats dialog_setting_message_notification with "A".
		// Any type not listed, including TYPE_ALARM, gets the alarm text.
		String message = "";
		if (type == RingtoneManager.TYPE_RINGTONE) {
			message = String.format(getContext().getString(R.string.dialog_setting_message_ringtone), title);
		} else if (type == RingtoneManager.TYPE_NOTIFICATION) {
			message = String.format(getContext().getString(R.string.dialog_setting_message_notification), title);
		} else if (type == MusicType.line_ringtone_type) {
			message = String.format(getContext().getString(R.string.dialog_setting_message_line_ringtone), title);
		} else if (type == MusicType.line_notification_type) {
			message = String.format(getContext().getString(R.string.dialog_setting_message_line_notification), title);
		}else if (type == MusicType.group_ringtone_type) {
			message = String.format(getContext().getString(R.string.dialog_setting_message_group_ringtone), title);
		}else if (type == MusicType.individual_ringtone_type) {
			message = String.format(getContext().getString(R.string.dialog_setting_message_individual_ringtone), title);
		}else if (type == MusicType.reset_group_ringtone_type) {
			message = String.format(getContext().getString(R.string.dialog_setting_message_reset_group_ringtone), title);
		}else if (type == MusicType.reset_individual_ringtone_type) {
			message = String.format(getContext().getString(R.string.dialog_setting_message_reset_individual_ringtone), title);
		} else {
			message = String.format(getContext().getString(R.string.dialog_setting_message_alarm), title);
		}
		// mMessage reaches the view only in initViewComponent, so this must run before the dialog
		// is first shown.
		setMessage(message);
		return this;
	}

	/**
	 * 解除初期化用設定
	 */
	public SettingDialog setResetFlag(Boolean flg) {
		// True changes only the two button labels. What the positive button does still follows
		// mCategoryType.
		this.mResetFlag = flg;
		return this;
	}

}
