/*
 * Lists the music currently set for five types, one row each, through a list adapter. onStart sets
 * up the action bar and the external link square, then starts a LoadMusicListTask. The task's
 * callback asks MusicManager for each type's current setting and replaces the adapter with newly
 * built SelectedMusicItem rows. changeList opens a MusicListFragment for a type on the back stack,
 * and the home item pops back to the previous screen. setTitleArtist and getLINEVersion apply the
 * same coveredVersion check as SelectMusicTypeFragment, keyed by the row's type.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.common.media.MusicType;
import jp.lorvevel.ringtone.downloader.common.task.LoadMusicListTask;
import jp.lorvevel.ringtone.downloader.common.util.IntentUtil;
import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.app.adapter.SelectedMusicListAdapter;
import jp.lorvevel.ringtone.downloader.hitmusic.app.item.SelectedMusicItem;

/**
 * 選曲対象一覧を表示するフラグメント
 *
 */
public class SetMusicListFragment extends SherlockListFragment implements LoadMusicListTask.OnPreparedListener {
  /**
   * Recreated on each onStart and cancelled in onStop.
   */
  private LoadMusicListTask mLoadMusicListTask;
  private SelectedMusicListAdapter mAdapter;
  /**
   * Rebuilt on each prepared callback, in the order of the musicType array there.
   */
  private List<SelectedMusicItem> mList;
  
  private static float coveredVersion = 4.1f;
  
  
  public static SetMusicListFragment getInstance(Bundle args) {
    SetMusicListFragment fragment = new SetMusicListFragment();
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Lets onOptionsItemSelected receive the home item enabled in initActionBar.
    setHasOptionsMenu(true);
  }
  
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
    View root = null;
    
    // Without a container, nothing is inflated and null is returned. The layout is inflated with
    // no parent, so it takes no layout params from container.
    if (null != container) {
      root = inflater.inflate(R.layout.fragment_setmusiclist, null, false);
    }
    
    return root;
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    
    Debug.logd("[setMusicList fragment] onOptionsItemSelected");
    
    switch (item.getItemId()) {
      
      // Up pops this screen off the back stack; unlike SelectMusicTypeFragment, it does not change
      // the banner.
      case android.R.id.home:
        getActivity().getSupportFragmentManager().popBackStack();
        break;
      default:
        ret = super.onOptionsItemSelected(item);
        break;
    }
    
    return ret;
  }

  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    Debug.logd("[setMusicList] onStart");
    
    // init looks up its views through the activity, so it has to run after the view is attached.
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

  private void initActionBar() {
    ActionBar actionbar = getSherlockActivity().getSupportActionBar();
    actionbar.setDisplayShowTitleEnabled(true);
    actionbar.setDisplayShowHomeEnabled(true);
    actionbar.setDisplayUseLogoEnabled(false);
    actionbar.setDisplayHomeAsUpEnabled(true);
    actionbar.setTitle(R.string.setmusiclist_title);
    actionbar.setIcon(R.drawable.logo);

  }

  @Override
  public void onPreparedMusicList(List<Music> list) {
    // The list argument is not read. musicType fixes both which five types are queried and the row
    // order: ringtone, notification, line_ringtone, line_notification, alarm.
    Music[] curMusic = {null, null, null, null, null};
    MusicType[] musicType = new MusicType[] {
        MusicType.ringtone,
        MusicType.notification,
        MusicType.line_ringtone,
        MusicType.line_notification,
        MusicType.alarm
    };
    
    Debug.logd("[setMusicList] onprepared");
    
    MusicManager manager = MusicManager.getInstance(getActivity().getApplicationContext());
    
    for (int i = 0; i < curMusic.length; i++  ) {
      curMusic[i] = manager.getCurrentSettings(musicType[i]);
    }
    
    mList = new ArrayList<SelectedMusicItem>();
    
    // Each row pairs a type with whatever getCurrentSettings returns for it.
    for(MusicType type : musicType) {
      SelectedMusicItem item = new SelectedMusicItem();
      item.type = type;
      item.music = manager.getCurrentSettings(type);
      mList.add(item);
    }
    
    // A new adapter replaces the old one on every callback, so each start shows the settings as
    // they are now.
    mAdapter
    = new SelectedMusicListAdapter(getActivity(), R.layout.fragment_music_list_item, mList);
    setListAdapter(mAdapter);
}
  
  private void init() {
    initContent();
    initActionBar();
    initExternalBanner();
  }
  
  private void initExternalBanner() {
    // The external link square is found by id in the activity layout. Clicking it opens
    // link_external_service without logging an analytics event.
    View searchmore = getActivity().findViewById(R.id.setmusiclist_square_searchmore);
    searchmore.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View root) {
        new IntentUtil(getActivity()).externalLink(R.string.link_external_service).startIt();
      }
    });
  }
  
  
  private void initContent() {
  }
  
  /**
   * Fills one square's icon and title image and sets the background of its
   * main_square_setmusiclist child.
   */
  private void setIconTitleLink(View root, int icon_id, int ttl_id, int background_id, MusicType type, View.OnClickListener listener) {
    //アイコン
    ImageView iconView = (ImageView) root.findViewById(R.id.icon);
    iconView.setImageResource(icon_id);

    //題字
    ImageView ttlView = (ImageView) root.findViewById(R.id.ttl);
    ttlView.setImageResource(ttl_id);
    
    //背景
    View bg = root.findViewById(R.id.main_square_setmusiclist);
    bg.setBackgroundResource(background_id);
  }

  //各項目の表示、処理
  private void setIconTitleLink(View root, int icon_id, int ttl_id, int background_id, final MusicType type) {
    // Supplies a listener that opens the music list for type.
    setIconTitleLink(root, icon_id, ttl_id, background_id, type, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        changeList(type);
      }
    });
  }

  /**
   * Replaces the content container with a MusicListFragment, passing the type as its toString text
   * under KEY_MUSIC_TYPE. The transaction is added to the back stack, so the home item returns
   * here.
   */
  private void changeList(MusicType type) {
    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
    ft.addToBackStack(null);

    Bundle args = new Bundle();
    args.putString(MusicListFragment.KEY_MUSIC_TYPE, type.toString());

    MusicListFragment fragment = MusicListFragment.getInstance(args);
    ft.replace(R.id.content, fragment);
    ft.commit();
  }
  
  //現在設定されている曲のタイトル、アーティストを表示
  private void setTitleArtist(View root, Music music, MusicType type) {
    
    if (null == music) {
      Debug.logd("[setMusicList] null music");
    } else {
      Debug.logd("[setMusicList] %s", music.getUri());
    }
    
    String title = "";
    String artist = "";

    // The check is on the row's type, so only the two line rows show the unsupported text. This
    // happens when the version is below coveredVersion or the package is absent.
    if (getLINEVersion() < coveredVersion &&
        (type.equals(MusicType.line_ringtone) || type.equals(MusicType.line_notification))) {
      title = "対応していません";
      
    } else if (null != music) {
      title = music.title;
      artist = music.artist;

    }
    
    if (null != root) {
      //title
      TextView titleView = (TextView) root.findViewById(R.id.title);
      titleView.setText(title);
      
      //artist
      TextView artistView = (TextView) root.findViewById(R.id.artist);
      
      // An empty artist becomes a single space; visibility is set to VISIBLE only when there is an
      // artist.
      if (artist.equals("")) {
        artistView.setText(" ");
      } else {
        artistView.setVisibility(View.VISIBLE);
        artistView.setText(artist);
      }
    }
  }

  /**
   * Same scan as in SelectMusicTypeFragment: the first three characters of versionName are parsed,
   * for example 4.1.0 becomes 4.1f, and 0f is returned when the package is not installed.
   */
  private Float getLINEVersion() {
    Float ver = 0f;

    final String LINE_PACKAGE_NAME = "jp.naver.line.android";

    List<ApplicationInfo> installed = getActivity().getPackageManager().getInstalledApplications(0);

    for (ApplicationInfo info : installed) {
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
