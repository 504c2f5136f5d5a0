/*
 * Hosts the app's screens as fragments swapped into R.id.content, picks the first screen from an
 * optional launch bundle, and switches screens from the action bar menu. init reads the bundle
 * stored under KEY_INTENT_BUNDLE; its KEY_ACTION_TYPE selects the list, detail, help or
 * selected-list screen, and otherwise the top list. Every screen method builds its transaction
 * through setupFragmentTransaction, which decides whether the change is pushed on the back stack.
 * The home button pops that stack and falls back to the top list when the stack is empty.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.media.Contact;
import jp.lorvevel.ringtone.downloader.common.media.ContactManager;
import jp.lorvevel.ringtone.downloader.common.media.ContactType;
import jp.lorvevel.ringtone.downloader.common.media.MusicTypeCategory;
import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.ContactListFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.HelpFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.MusicDetailFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.MusicListFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.SelectMusicTypeFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.SetMusicListFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.ShareDialogFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.app.fragment.TopListFragment;
import jp.lorvevel.ringtone.downloader.hitmusic.util.MakeShortcut;

public class MainActivity extends TetsujinActivity {

    /**
     * Values of KEY_ACTION_TYPE dispatched in init; 0 is also what a bundle without that key
     * yields.
     */
    public static final int ACTION_TYPE_LIST = 0; // リスト 
    public static final int ACTION_TYPE_DETAIL = 1; // 詳細
    public static final int ACTION_TYPE_HELP = 2; // ヘルプ
    public static final int ACTION_TYPE_SELECTED_LIST = 3; // 選択済みリスト

    public static final String KEY_ACTION_TYPE = "action_type";
    public static final String KEY_INTENT_BUNDLE = "intent_bundle";
    public static final String KEY_DETAIL_ID = "dettail_id";
    public static final String KEY_MUSIC_URI = "music_uri";

    /**
     * Looked up in setupFragmentTransaction; a fragment carrying this tag is removed before a new
     * screen is pushed.
     */
    private static final String FRAGMENT_TAG = "tag";

    private List<Contact> mContactList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Debug.logd("[main_activity] onCreate");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_master_layout);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setIcon(R.drawable.logo);
        getSupportActionBar().setHomeButtonEnabled(true);

        initCheck();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the string resource for the unmounted SD card error on this screen.
     */
    @Override
    protected int getSDCardUnmountMessageId() {
        return R.string.error_sdcard_unmounted_showapp;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // True tells the menu framework the item was handled; only ids not listed below fall
        // through to false.
        boolean isExit = true;
        switch(menuitem.getItemId()) {
            case android.R.id.home :
                // Example: after launch (count 0) and one menu jump to the list (count 1), home
                // pops back to the top list; at count 0 it pushes a fresh top list instead.
                if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    initTop(false);
                }
                break;
            case R.id.menu_list:
                initList(false);
                trackEvent(getApplicationContext(), getResources().getString(R.string.analytics_music_list));
                break;
            case R.id.menu_help:
                initHelp(false);
                trackEvent(getApplicationContext(), getResources().getString(R.string.analytics_help));
                break;
            case R.id.menu_group_ringtone:
                initContactList(ContactType.group);
                break;
            case R.id.menu_individual_ringtone:
                initContactList(ContactType.individual);
                break;
            case R.id.menu_share:
                ShareDialogFragment.getInstance().show(getSupportFragmentManager(), "share_dialog");
                break;
            case R.id.menu_close:
                // finish only schedules the close, so the event below is still tracked.
                finish();
                trackEvent(getApplicationContext(), getResources().getString(R.string.analytics_quit));
                break;
            default:
                isExit = false;
        }
        return isExit;
    }

    @Override
    protected void init() {
        super.init();
        ContactManager.getInstance(getApplicationContext()).prepareInBackground();

        Bundle b = getIntent().getBundleExtra(KEY_INTENT_BUNDLE);

        // The shortcut is made on the first launch that finds none; later launches skip this.
        if (!MakeShortcut.isMadeAppShortCut(getApplicationContext())) {
            MakeShortcut.makeAppShortCut(getApplicationContext());
        }

        // First screens pass true, so they are not pushed on the back stack and Back from them
        // leaves the activity.
        if (b == null) {
            initTop(true);
        } else {
            // getInt returns 0 for a missing key, so a bundle without KEY_ACTION_TYPE opens the
            // list screen, not the top list; a missing KEY_DETAIL_ID likewise yields id 0.
            switch (b.getInt(KEY_ACTION_TYPE)) {
                case ACTION_TYPE_LIST:
                    initList(true);

                    break;
                case ACTION_TYPE_DETAIL:
                    int id = b.getInt(KEY_DETAIL_ID);
                    // No file path is passed here, so the detail screen gets only the id, as
                    // DownloaderActivity sends it.
                    initDetail(true, id, null);
                    break;

                case ACTION_TYPE_HELP:
                    initHelp(true);
                    break;
                case ACTION_TYPE_SELECTED_LIST:
                    initSelectedList(true);
                    break;
                default:
                    initTop(true);
                    break;
            }
        }

    }

    public void initTop(boolean isFirstFragment) {
        FragmentTransaction ft = setupFragmentTransaction(isFirstFragment);
        Bundle args = new Bundle();
        TopListFragment fragment = TopListFragment.getInstance(args);
        ft.replace(R.id.content, fragment).commit();
    }

    public void initList(boolean isFirstFragment) {
        FragmentTransaction ft = setupFragmentTransaction(isFirstFragment);
        Bundle args = new Bundle();
        MusicListFragment fragment = MusicListFragment.getInstance(args);
        fragment.setItemClickListener(mClickListener);

        ft.replace(R.id.content, fragment).commit();
    }

    private MusicListFragment.ItemClickListener mClickListener = new MusicListFragment.ItemClickListener() {
        @Override
        public void onClicked(Music music) {
            // Music without an id goes out as MUSIC_ID_NONE together with its file path, so the
            // detail screen still has the file.
            initDetail(false, music.hasId() ? music.id : Music.MUSIC_ID_NONE, music.filepath);
        }
    };

    public void initDetail(boolean isFirstFragment, int id, String filePath) {
        FragmentTransaction ft = setupFragmentTransaction(isFirstFragment);
        Bundle args = new Bundle();
        args.putInt(MusicDetailFragment.MUSIC_ID, id);
        args.putString(MusicDetailFragment.MUSIC_FILE_PATH, filePath);
        MusicDetailFragment fragment = MusicDetailFragment.getInstance(args);

        ft.replace(R.id.content, fragment).commit();
    }

    public void initHelp(boolean isFirstFragment) {
        FragmentTransaction ft = setupFragmentTransaction(isFirstFragment);
        Bundle args = new Bundle();
        HelpFragment fragment = HelpFragment.getInstance(args);

        ft.replace(R.id.content, fragment).commit();
    }

    /**
     * Always pushed on the back stack; the type travels as its enum name, for example group or
     * individual.
     */
    public void initContactList(ContactType type) {
        FragmentTransaction ft = setupFragmentTransaction(false);
        Bundle args = new Bundle();
        args.putString(ContactListFragment.KEY_CONTACT_TYPE, type.toString());
        ft.replace(R.id.content, ContactListFragment.getInstance(args)).commit();
    }

    public void initSelectedList(boolean isFirstFragment) {
        FragmentTransaction ft = setupFragmentTransaction(isFirstFragment);

        Bundle args = new Bundle();
        SetMusicListFragment fragment = SetMusicListFragment.getInstance(args);

        ft.replace(R.id.content, fragment).commit();
    }

    /**
     * Differs from initSelectMusicTypeApplication only in the category, default_ringtone here and
     * line_ringtone there; both pass musicUri under KEY_MUSIC_URI.
     */
    public void initSelectMusicTypeDefault(boolean isFirstFragment, String musicUri) {
        FragmentTransaction ft = setupFragmentTransaction(isFirstFragment);
        Bundle args = new Bundle();
        args.putString(SelectMusicTypeFragment.KEY_MUSIC_TYPE_CATEGORY, MusicTypeCategory.default_ringtone.toString());
        args.putString(KEY_MUSIC_URI, musicUri);
        SelectMusicTypeFragment fragment = SelectMusicTypeFragment.getInstance(args);

        ft.replace(R.id.content,fragment).commit();
    }

    public void initSelectMusicTypeApplication(boolean isFirstFragment, String musicUri) {
        FragmentTransaction ft = setupFragmentTransaction(isFirstFragment);
        Bundle args = new Bundle();
        args.putString(SelectMusicTypeFragment.KEY_MUSIC_TYPE_CATEGORY, MusicTypeCategory.line_ringtone.toString());
        args.putString(KEY_MUSIC_URI, musicUri);
        SelectMusicTypeFragment fragment = SelectMusicTypeFragment.getInstance(args);

        ft.replace(R.id.content,fragment).commit();
    }

    /**
     * With isFirstFragment true, it returns a plain transaction, so the fragment becomes the base
     * screen with no back entry. With false, it also removes any fragment tagged FRAGMENT_TAG and
     * records the change on the back stack, so Back or home restores the previous screen.
     */
    private FragmentTransaction setupFragmentTransaction(boolean isFirstFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Debug.logd("fragment count:" + fm.getBackStackEntryCount());
        if (isFirstFragment == false) {
            Fragment fr = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (fr != null) {
                ft.remove(fr);
            }
            ft.addToBackStack(null);
        }

        return ft;
    }

}
