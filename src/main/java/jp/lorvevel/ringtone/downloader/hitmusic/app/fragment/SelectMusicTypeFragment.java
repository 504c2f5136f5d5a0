/*
 * Shows two squares for the music type category given in the arguments: either the default
 * ringtone and notification pair, or the line_ringtone and line_notification pair. Tapping a
 * square opens SettingDialogFragment. onCreateView picks the layout for the category. onStart then
 * sets up the action bar, banner, squares and footer through views found on the activity, and
 * starts a LoadMusicListTask. The task's callback fills each square with the title and artist
 * currently set for its type. Tapping a square logs an analytics event, looks up the music named
 * by the MainActivity.KEY_MUSIC_URI argument and passes it to the dialog with that square's type.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.common.media.MusicType;
import jp.lorvevel.ringtone.downloader.common.media.MusicTypeCategory;
import jp.lorvevel.ringtone.downloader.common.task.LoadMusicListTask;
import jp.lorvevel.ringtone.downloader.common.util.IntentUtil;
import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.MainActivity;
import jp.lorvevel.ringtone.downloader.hitmusic.media.ApplicationMusicTypeCategory;

/**
 * 選曲対象を決定するためのフラグメント
 */
public class SelectMusicTypeFragment extends SherlockFragment implements LoadMusicListTask.OnPreparedListener {
  public final static String KEY_MUSIC_TYPE = "music_list_type";
  /**
   * Argument key whose value must be a MusicTypeCategory constant name. getMusicTypeCategory and
   * initActionBar parse it with valueOf, which throws if the text matches no constant.
   */
  public final static String KEY_MUSIC_TYPE_CATEGORY = "music_list_type_category";
  private Music mMusic;

  /**
   * A new task is created on every onStart and cancelled in onStop, so this is null until the
   * first onStart.
   */
  private LoadMusicListTask mLoadMusicListTask;

  /**
   * Threshold compared with the result of getLINEVersion: a parsed version of 4.0 is below it and
   * 4.1 is not. A missing package counts as 0, so line types are then treated as unsupported.
   */
  private static float coveredVersion = 4.1f;

  /**
   * Creates the fragment with the given arguments. They must hold KEY_MUSIC_TYPE_CATEGORY as a
   * MusicTypeCategory constant name, and MainActivity.KEY_MUSIC_URI for changeMusicList.
   */
  public static SelectMusicTypeFragment getInstance(Bundle args) {
    SelectMusicTypeFragment fragment = new SelectMusicTypeFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so that onOptionsItemSelected receives the home (up) item enabled in initActionBar.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {
    // The layout comes from ApplicationMusicTypeCategory for the argument category. For the two
    // handled categories, initContent later expects smt_square_ringtone and
    // smt_square_notification to exist in it.
    ApplicationMusicTypeCategory appMusicTypeCategory
        = new ApplicationMusicTypeCategory(getMusicTypeCategory());

    return inflater.inflate(appMusicTypeCategory.getLayout(), container, false);
  }

  @Override
  public void onStart() {

    Debug.logd("[toplist] onStart");
    super.onStart();
    // init runs here, after the view has been created and attached, because every init step looks
    // up views through the activity rather than through this fragment's root.
    init();

    mLoadMusicListTask = new LoadMusicListTask(getActivity().getApplicationContext());
    mLoadMusicListTask.setOnPreparedListener(this);
    mLoadMusicListTask.execute();
  }

  @Override
  public void onStop() {
    super.onStop();
    // A list still loading is not handed to a screen that is gone; onStart loads it again.
    mLoadMusicListTask.cancel(false);
  }

  @Override
  public void onPreparedMusicList(List<Music> list) {
    // The list argument is not read; current settings are queried from MusicManager instead.
    // curMusic and musicType are parallel arrays, so indexes 0 to 3 map to ringtone, notification,
    // line_ringtone and line_notification, and the branches below depend on that order.
    Music[] curMusic = {null, null, null, null};
    MusicType[] musicType = new MusicType[] {
        MusicType.ringtone,
        MusicType.notification,
        MusicType.line_ringtone,
        MusicType.line_notification
    };

    Debug.logd("[toplist] onprepared");

    MusicManager manager = MusicManager.getInstance(getActivity().getApplicationContext());

    for (int i = 0; i < curMusic.length; i++) {
      curMusic[i] = manager.getCurrentSettings(musicType[i]);
    }

    // The default category shows slots 0 and 1, and line_ringtone shows slots 2 and 3. Any other
    // category leaves the text of both squares unchanged.
    if (getMusicTypeCategory().equals(MusicTypeCategory.default_ringtone)) {
      setTitleArtist(getActivity().findViewById(R.id.smt_square_ringtone), curMusic[0]);
      setTitleArtist(getActivity().findViewById(R.id.smt_square_notification), curMusic[1]);
    } else if (getMusicTypeCategory().equals(MusicTypeCategory.line_ringtone)) {
      setTitleArtist(getActivity().findViewById(R.id.smt_square_ringtone), curMusic[2]);
      // 通知音
      setTitleArtist(getActivity().findViewById(R.id.smt_square_notification), curMusic[3]);
    }
  }

  /**
   * Adds no menu items of its own.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    switch (item.getItemId()) {
      // Up returns to the previous back stack entry and shows the footer banner again. True is
      // returned, while other ids return whatever the superclass returns.
      case android.R.id.home:
        getActivity().getSupportFragmentManager().popBackStack();
        showBanner(true);
        break;
      default:
        ret = super.onOptionsItemSelected(item);
        break;
    }
    return ret;
  }

  /**
   * Hides the banner with GONE rather than INVISIBLE, so it takes no layout space.
   */
  private void showBanner(boolean visible) {
    View footer = getSherlockActivity().findViewById(R.id.footer_banner);
    if (visible) {
      footer.setVisibility(View.VISIBLE);
    } else {
      footer.setVisibility(View.GONE);
    }
  }

  private void init() {
    initActionBar();
    initExternalBanner();
    initContent();
    initFooter();
  }

  private void initFooter() {
    // Clears whatever child views the activity's footer container holds when this screen starts.
    LinearLayout footer = (LinearLayout) getActivity().findViewById(R.id.footer);
    if (footer.getChildCount() > 0) {
      footer.removeAllViews();
    }
  }

  private void initActionBar() {
    ActionBar actionbar = getSherlockActivity().getSupportActionBar();

    actionbar.setDisplayShowTitleEnabled(true);
    actionbar.setDisplayShowHomeEnabled(true);
    actionbar.setDisplayUseLogoEnabled(false);
    actionbar.setDisplayHomeAsUpEnabled(true);

    // Any category other than the two handled ones keeps the default title actionbar_top_title.
    MusicTypeCategory typeCategory
        = MusicTypeCategory.valueOf(getArguments().getString(KEY_MUSIC_TYPE_CATEGORY));
    int title_id = R.string.actionbar_top_title;
    if (typeCategory.equals(MusicTypeCategory.default_ringtone)) {
      title_id = R.string.square_default_ringtone;
    } else if (typeCategory.equals(MusicTypeCategory.line_ringtone)) {
      title_id = R.string.square_line_ringtone;
    }
    actionbar.setTitle(title_id);
    actionbar.setIcon(R.drawable.logo);
  }

  private void initExternalBanner() {
    View searchmore = getActivity().findViewById(R.id.footer_banner);
    searchmore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View root) {
        // The tap is logged as an analytics event before the external link is opened through
        // IntentUtil.
        MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_more_ringtone_button));
        new IntentUtil(getActivity()).externalLink(R.string.link_external_service).startIt();
      }
    });
  }

  private void initContent() {
    // Each square gets its icon, its title image and the music type it sets. Only the line
    // category's squares can be disabled by the version check in setIconTitleLink.
    if (getMusicTypeCategory().equals(MusicTypeCategory.default_ringtone)) {
      View ringtoneView = getActivity().findViewById(R.id.smt_square_ringtone);
      setIconTitleLink(ringtoneView, R.drawable.ic_setmusiclist_default_ringtone,
          R.drawable.ttl_setmusictype_default_ringtone, MusicType.ringtone);

      View notificationView = getActivity().findViewById(R.id.smt_square_notification);
      setIconTitleLink(notificationView, R.drawable.ic_setmusiclist_default_notification,
          R.drawable.ttl_setmusictype_default_notification, MusicType.notification);
    } else if (getMusicTypeCategory().equals(MusicTypeCategory.line_ringtone)) {
      View ringtoneView = getActivity().findViewById(R.id.smt_square_ringtone);
      setIconTitleLink(ringtoneView, R.drawable.ic_setmusiclist_line_ringtone,
          R.drawable.ttl_setmusictype_line_ringtone, MusicType.line_ringtone);

      View notificationView = getActivity().findViewById(R.id.smt_square_notification);
      setIconTitleLink(notificationView, R.drawable.ic_setmusiclist_line_notification,
          R.drawable.ttl_setmusictype_line_notification, MusicType.line_notification);
    }
  }

  private void setTitleArtist(View root, Music music) {

    if (null == music) {
      Debug.logd("[select_music_type] null music");
    } else {
      Debug.logd("[select_music_type] %s", music.getUri());
    }

    String title = "";
    String artist = "";

    // The unsupported text is chosen by the fragment's category, not by the square. Both line
    // squares therefore show it when the version is too low, even if a music is set, and the
    // artist stays empty.
    if (getLINEVersion() < coveredVersion && getMusicTypeCategory().equals(MusicTypeCategory.line_ringtone)) {
      title = "対応していません";

    } else if (null != music) {
      // With a supported version and no current setting, title and artist both stay empty.
      title = music.title;
      artist = music.artist;
    }

    // A null root, meaning the square id was not found, skips the view update entirely.
    if (null != root) {
      TextView titleView = (TextView) root.findViewById(R.id.title);
      titleView.setText(title);
      TextView artistView = (TextView) root.findViewById(R.id.artist);

      // An empty artist is shown as a single space instead of empty text. Visibility is forced to
      // VISIBLE only when an artist exists.
      if (artist.equals("")) {
        artistView.setText(" ");
      } else {
        artistView.setVisibility(View.VISIBLE);
        artistView.setText(artist);
      }

    }
  }

  private void setIconTitleLink(View root, int icon, int ttl, final MusicType type, View.OnClickListener listener) {
    ImageView iconView = (ImageView) root.findViewById(R.id.icon);
    iconView.setImageResource(icon);

    ImageView ttlView = (ImageView) root.findViewById(R.id.ttl);
    ttlView.setImageResource(ttl);

    // For line types below coveredVersion no listener is attached, so the square ignores taps and
    // the screen's warning text is filled in instead.
    if (getLINEVersion() < coveredVersion
        && (type.equals(MusicType.line_ringtone) || type.equals(MusicType.line_notification))) {
      setWarningTitle();
    } else {
      root.setOnClickListener(listener);
    }
  }

  private void setIconTitleLink(View root, int icon, int ttl, final MusicType type) {
    // Wraps changeMusicList in a listener that first logs the analytics event matching type. A
    // type with no branch logs nothing but still opens the dialog.
    setIconTitleLink(root, icon, ttl, type, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (MusicType.ringtone.equals(type)) {
          MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_set_call));
        } else if (MusicType.notification.equals(type)) {
          MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_set_notification));
        } else if (MusicType.alarm.equals(type)) {
          MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_set_alarm));
        } else if (MusicType.line_ringtone.equals(type)) {
          MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_set_line_call));
        } else if (MusicType.line_notification.equals(type)) {
          MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_set_line_talk));
        }

        changeMusicList(type);
      }
    });
  }

  private void setWarningTitle() {
    // smt_warning_text is a single view for the whole screen, so both line squares write the same
    // text into it.
    TextView t = (TextView) getActivity().findViewById(R.id.smt_warning_text);
    t.setText(getString(R.string.warning_title));
  }

  private void changeMusicList(MusicType type) {
    // The music offered for setting is the one named by the MainActivity.KEY_MUSIC_URI argument,
    // not the current setting shown in the square; type chooses which setting it becomes.
    String content_uri = getArguments().getString(MainActivity.KEY_MUSIC_URI);
    Music music = MusicManager.getInstance(getActivity().getApplicationContext()).selectMusic(content_uri);
    showSettingDialog(music, type);
  }

  private void showSettingDialog(Music music, MusicType type) {
    Bundle args = new Bundle();
    args.putString(SettingDialogFragment.KEY_MUSIC_TITLE, music.title);
    args.putString(SettingDialogFragment.KEY_MUSIC_ARTIST, music.artist);
    // A music without an id is sent as Music.MUSIC_ID_NONE.
    args.putInt(SettingDialogFragment.KEY_MUSIC_RAW_ID, music.hasId()? music.id.intValue(): Music.MUSIC_ID_NONE);
    // SettingDialogFragment reads this int with -1 as the missing default and compares it with
    // MusicType.line_ringtone_type and line_notification_type.
    args.putInt(SettingDialogFragment.KEY_MUSIC_CATEGORY_TYPE, type.getRingtoneManagerType());
    // The uri is optional; without it, the dialog receives a null uri string.
    if (music.hasUri()) {
      args.putString(SettingDialogFragment.KEY_MUSIC_URI, music.getUri().toString());
    }

    SettingDialogFragment fragment = SettingDialogFragment.getInstance(args);

    // Shown on the activity's fragment manager under the tag setting_fragment_dialog, which the
    // accessibility dialog in SettingDialogFragment also uses.
    fragment.show(getSherlockActivity().getSupportFragmentManager(), "setting_fragment_dialog");
  }

  /**
   * Parsed from the arguments on every call rather than cached, so it fails as described at
   * KEY_MUSIC_TYPE_CATEGORY whenever that argument is bad.
   */
  private MusicTypeCategory getMusicTypeCategory() {
    return MusicTypeCategory.valueOf(getArguments().getString(KEY_MUSIC_TYPE_CATEGORY));
  }

  /**
   * Scans the installed applications for LINE_PACKAGE_NAME and parses the first three characters
   * of its versionName: 4.1.2 gives 4.1f and 4.0.9 gives 4.0f. If the package is not installed,
   * the result stays 0f.
   */
  private Float getLINEVersion() {
    Float ver = 0f;

    final String LINE_PACKAGE_NAME = "jp.naver.line.android";

    List<ApplicationInfo> installed = getActivity().getPackageManager().getInstalledApplications(0);

    for (ApplicationInfo info : installed) {
      // A package removed between the listing and getPackageInfo raises NameNotFoundException,
      // which is printed while the scan continues.
      try {
        if (info.packageName.equals(LINE_PACKAGE_NAME)) {
          PackageInfo packageInfo = getActivity().getPackageManager()
              .getPackageInfo(info.packageName, 0);
          ver = Float.parseFloat(packageInfo.versionName.substring(0, 3));
          break;
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
    }

    return ver;
  }

}
