/*
 * Builds a SettingDialog from the fragment's arguments and pops the back stack once the dialog
 * reports that a setting was applied. createDialog reads title, artist, raw id, uri and category
 * type. When a category type is present, it wraps them in a Music for setMusicUri, and it also
 * passes the contact id and reset flag. For the two line category types, it also consults
 * RingtoneSetUpCountManager. When AccessibilityManager then reports a boot count of zero or less,
 * it shows an AccessibilitySettingDialogFragment.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.manager.AccessibilityManager;
import jp.lorvevel.ringtone.downloader.common.manager.RingtoneSetUpCountManager;
import jp.lorvevel.ringtone.downloader.common.media.MusicType;
import jp.lorvevel.ringtone.downloader.hitmusic.app.dialog.SettingDialog;

public class SettingDialogFragment extends SherlockDialogFragment {

  public final static String KEY_MUSIC_TITLE = "music_title";
  public final static String KEY_MUSIC_ARTIST = "music_artist";
  public final static String KEY_MUSIC_RAW_ID = "music_raw_id";
  /**
   * Holds the int from MusicType.getRingtoneManagerType; createDialog reads -1 when it is missing.
   */
  public final static String KEY_MUSIC_CATEGORY_TYPE = "category_type";
  //電話帳用interface
  public static final String KEY_CONTACT_TYPE = "contact_type";
  public static final String KEY_CONTACT_RESETFLG = "contact_resetflg";
  public static final String KEY_CONTACT_ID = "contact_id";

  /**
   * Optional; when absent, the Music is built with a null uri string.
   */
  public static final String KEY_MUSIC_URI = "uri";
  
  private ContactListFragment.ContactExpandableListAdapter mAdapter;
  private ExpandableListView mListview;

  public static SettingDialogFragment getInstance(Bundle args) {
    SettingDialogFragment fragment = new SettingDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

     // The dialog is built anew from the arguments each time the fragment asks for one.
     return createDialog();
  }

  private SettingDialog createDialog() {
    SherlockFragmentActivity activity = getSherlockActivity();
    Bundle args = getArguments();
    // -1 marks a missing category: no music is then set on the dialog, but setMusicTitle still
    // receives -1.
    final int categoryType = args.getInt(KEY_MUSIC_CATEGORY_TYPE, -1);
    String uri_str = args.getString(KEY_MUSIC_URI);
    String title = args.getString(KEY_MUSIC_TITLE);
    String artist = args.getString(KEY_MUSIC_ARTIST);
    // A missing raw id reads as 0, not as Music.MUSIC_ID_NONE.
    int rawId = args.getInt(KEY_MUSIC_RAW_ID);
    
    //電話帳用設定
    String contactType = args.getString(KEY_CONTACT_TYPE);
    // A missing reset flag reads as false.
    Boolean resetFlg = args.getBoolean(KEY_CONTACT_RESETFLG);

    Debug.logd("[createDialog]-[categoryType : %s]", categoryType);
    Debug.logd("[createDialog]-[uri_str : %s]", uri_str);
    Debug.logd("[createDialog]-[title : %s]",title);
    Debug.logd("[createDialog]-[artist : %s]",artist);
    Debug.logd("[createDialog]-[rawId : %s]", rawId);
    Debug.logd("[createDialog]-[contactType : %s]", contactType);

    SettingDialog dialog = new SettingDialog(activity) {
      @Override
      public void onRingtoneSetted() {
        // The extra count and accessibility steps run only for the two LINE category types. The
        // back stack is popped for every type.
        if (MusicType.line_ringtone_type == categoryType
            || MusicType.line_notification_type == categoryType) {
          RingtoneSetUpCountManager.getSetUpCountOfLineNotification(getContext());
          // The accessibility guide is shown only while the boot count is zero or below.
          if (0 >= AccessibilityManager.getBootAccessibilityCount(getContext())) {
            showAccessibilitySettingDialog();
          }
        }
        // The pop runs at once, before this callback returns.
        getSherlockActivity().getSupportFragmentManager().popBackStackImmediate();
      }
    };
    if (-1 != categoryType) {
      Uri uri = null;
      if (null != uri_str) {
        uri = Uri.parse(uri_str);
      }

      // The raw id is stored as decimal text, so 12 becomes "12".
      Music music = new Music(Integer.toString(rawId), title, "", artist, "", "", uri_str);
      //uriを外部に直接持っているので、マネージャーを介さずセットする。
      music.content_uri = uri_str;
      dialog.setMusicUri(categoryType, music);
    }
    
    dialog.setMusicTitle(title, categoryType);

    dialog.setContactId(args.getString(KEY_CONTACT_ID));

    //リセット設定
    dialog.setResetFlag(resetFlg);

    return dialog;
  }
  //各種設定後、アクセシビリティ案内ダイアログの表示
  private void showAccessibilitySettingDialog() {
    AccessibilitySettingDialogFragment fragment = AccessibilitySettingDialogFragment.getInstance();

    // Uses the same tag as the setting dialog shown from SelectMusicTypeFragment.
    fragment.show(getSherlockActivity().getSupportFragmentManager(), "setting_fragment_dialog");
  }
  
  
  /**
   * Stores the adapter handed in by a contact screen.
   */
  public void setContactAdapter(ContactListFragment.ContactExpandableListAdapter adapter) {
    this.mAdapter = adapter;
  }
  
  public void setContactListView(ExpandableListView listView) {
    this.mListview = listView;
  }
  
}
