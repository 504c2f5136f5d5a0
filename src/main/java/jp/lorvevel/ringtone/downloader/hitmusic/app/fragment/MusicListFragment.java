/*
 * Lists the stored tracks from MusicManager, newest first after each load, and lets the user
 * re-sort, delete or pick one. MusicRetrieveTask loads and sorts off the UI thread, then on
 * completion swaps the result into mList and builds a new adapter over it; deleting a track starts
 * a fresh task the same way. Each of the three footer sort buttons keeps its own direction flag,
 * flips it on every click, sorts mList in place, refreshes the adapter and lights itself. A row
 * click either opens SettingDialogFragment for a contact ringtone or hands the track to the
 * registered ItemClickListener.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.operation_board.sdk.util.AlertDialogMaker;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.common.media.MusicType;
import jp.lorvevel.ringtone.downloader.common.util.IntentUtil;
import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.MainActivity;
import jp.lorvevel.ringtone.downloader.hitmusic.app.adapter.MusicListAdapter;

public class MusicListFragment extends SherlockListFragment {
    /**
     * Contact id passed through to SettingDialogFragment when the list is opened for a contact
     * ringtone.
     */
    public static final String KEY_CONTENT_ID = "content_user_id";
    /**
     * Holds a MusicType name; only group_ringtone and individual_ringtone change what a row click
     * does.
     */
    public static final String KEY_MUSIC_TYPE = "music_list_type";

    /**
     * Replaced whole by each finished load, never merged; the sort handlers reorder it in place,
     * and the row handlers index it by list position.
     */
    private List<Music> mList;
    private ArrayAdapter<Music> mMusicAdapter;
    /**
     * Holds only the latest load; a delete replaces it, so onDestroyView cancels the newest task.
     */
    private MusicRetrieveTask mRetrieveTask;

    /**
     * Optional; with none set, a row click outside the contact-ringtone case does nothing.
     */
    private ItemClickListener mListener;
    public interface ItemClickListener {
        void onClicked(Music music);
    }

    private enum HighlightState {
        none, download, title, artist
    }

    public static MusicListFragment getInstance(Bundle args) {
        MusicListFragment fragment = new MusicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A list still loading is not put in a view that is gone; onActivityCreated loads again.
        mRetrieveTask.cancel(false);
    }

    private void init() {
        initFooter();
        initExternalBanner();
        initItems();
        initActionbar();
    }

    private void initActionbar() {
         // actionbar setting
        final ActionBar actionbar = getSherlockActivity().getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(true);

        actionbar.setTitle(R.string.actionbar_list_title);
        actionbar.setIcon(R.drawable.logo);
    }

    private void initExternalBanner() {
        getActivity().findViewById(R.id.setmusiclist_square_searchmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View root) {
                new IntentUtil(getActivity()).externalLink(R.string.link_external_service).startIt();
            }
        });
    }

    private void initFooter() {
        // The footer is the activity's and shared with other screens, so the previous screen's
        // buttons are removed before the sort and search buttons are inflated.
        LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.footer);
        if (linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }
        View.inflate(getActivity(), R.layout.footer_music_list, linearLayout);

        initFooterButton(linearLayout, R.id.btn_sort_download, mClickSortDownload);
        initFooterButton(linearLayout, R.id.btn_sort_title, mClickSortTitle);
        initFooterButton(linearLayout, R.id.btn_sort_artist, mClickSortArtist);
        initFooterButton(linearLayout, R.id.btn_search_more, mClickSearchButton);
    }

    private void initFooterButton(View root, int btn_id, View.OnClickListener listener) {
        View btn = root.findViewById(btn_id);
        if (listener != null) {
            btn.setOnClickListener(listener);
        }
    }

    /**
     * The empty view sits in the activity layout, and the ListView shows it while the adapter has
     * no rows; its search button opens the same outside link as the footer. Each call creates a
     * new task, since an AsyncTask instance runs only once.
     */
    public void initItems() {
        ListView listview = getListView();
        listview.setEmptyView(getActivity().findViewById(android.R.id.empty));
        listview.setOnItemLongClickListener(mOnListItemLongClickListener);
        mRetrieveTask = new MusicRetrieveTask();
        mRetrieveTask.execute();

        getActivity().findViewById(R.id.empty_search_more).setOnClickListener(mTouchEmptyView);
    }

    private AdapterView.OnItemLongClickListener mOnListItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        // Index into the dialog_delete_music_item array; only the first entry deletes, and any
        // other choice does nothing.
        static final int POSITION_REMOVE = 0;

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            final Music music = mList.get(position);
            // The dialog is titled with the pressed track; returning true consumes the long press,
            // so no item click follows it.
            AlertDialogMaker.createStringListDialog(getActivity(), mList.get(position).title, R.array.dialog_delete_music_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case POSITION_REMOVE:
                            deleteMusic(position);
                            break;
                        default:
                            break;
                    }
                }
            }).show();
            return true;
        }
    };

    /**
     * Deletes through MusicManager, then reloads the whole list with a new task instead of
     * removing the row locally. Returns false when the list is null or empty or the entry is null,
     * and true once a reload has started.
     */
    private boolean deleteMusic(int pos) {
        boolean ret = false;
        if (mList != null && !mList.isEmpty()) {
            final Music data = mList.get(pos);
            if (data != null) {
                final MusicManager manager = MusicManager.getInstance(getActivity());
                manager.delete(data);
                mRetrieveTask = new MusicRetrieveTask();
                mRetrieveTask.execute();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Opened from a contact list: the song is offered as that group's or contact's ringtone.
        String type = getArguments().getString(KEY_MUSIC_TYPE);
        // Both contact types fill SettingDialogFragment's arguments with the ringtone manager
        // type, the track's title, artist and content uri and the contact id, then return without
        // calling the listener.
        if (MusicType.group_ringtone.toString().equals(type) || MusicType.individual_ringtone.toString().equals(type)) {
            Music music = mList.get(position);
            Bundle args = new Bundle();
            // valueOf takes the same string just matched against toString, to get that MusicType's
            // RingtoneManager type.
            args.putInt(SettingDialogFragment.KEY_MUSIC_CATEGORY_TYPE, MusicType.valueOf(type).getRingtoneManagerType());
            args.putString(SettingDialogFragment.KEY_MUSIC_TITLE, music.title);
            args.putString(SettingDialogFragment.KEY_MUSIC_ARTIST, music.artist);
            args.putString(SettingDialogFragment.KEY_MUSIC_URI, music.content_uri);
            args.putString(SettingDialogFragment.KEY_CONTACT_ID, getArguments().getString(KEY_CONTENT_ID));
            SettingDialogFragment.getInstance(args).show(getFragmentManager(), "setting_fragment_dialog");
            return;
        }
        if (mListener != null) {
            Debug.logd("id:" + position);
            Debug.logd("item:" + String.valueOf(mList.get(position)));
            mListener.onClicked(mList.get(position));
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Sets all three sort buttons on each call, so exactly one shows its lit image, or none for
     * HighlightState.none, and no earlier highlight stays lit.
     */
    private void changeHighlight(HighlightState state) {
        final View root = getActivity().findViewById(R.id.footer);
        final ImageView download = (ImageView) root.findViewById(R.id.btn_sort_download);
        final ImageView title = (ImageView) root.findViewById(R.id.btn_sort_title);
        final ImageView artist = (ImageView) root.findViewById(R.id.btn_sort_artist);
        final int download_normal = R.drawable.selector_btn_sort_download;
        final int title_normal = R.drawable.selector_btn_sort_title;
        final int artist_normal = R.drawable.selector_btn_sort_artist;
        final int download_highlight = R.drawable.btn_sort_download_on;
        final int title_highlight = R.drawable.btn_sort_title_on;
        final int artist_highlight = R.drawable.btn_sort_artist_on;

        if (state.equals(HighlightState.none)) {
            download.setImageResource(download_normal);
            title.setImageResource(title_normal);
            artist.setImageResource(artist_normal);
        } else if (state.equals(HighlightState.download)) {
            download.setImageResource(download_highlight);
            title.setImageResource(title_normal);
            artist.setImageResource(artist_normal);
        } else if (state.equals(HighlightState.title)) {
            download.setImageResource(download_normal);
            title.setImageResource(title_highlight);
            artist.setImageResource(artist_normal);
        } else if (state.equals(HighlightState.artist)) {
            download.setImageResource(download_normal);
            title.setImageResource(title_normal);
            artist.setImageResource(artist_highlight);
        }
    }

    /**
     * Sorting reorders mList in place, so the adapter built over it redraws only after this;
     * before the first load finishes the adapter is null and nothing happens.
     */
    private void updateData() {
        if (mMusicAdapter != null) {
            mMusicAdapter.notifyDataSetChanged();
        }
    }

    /*------ FooterButton Actions ------*/
    private View.OnClickListener mClickSortDownload = new View.OnClickListener() {

        // toggle sort state - even or odd times
        boolean isDesc = false;

        @Override
        public void onClick(View v) {
            // Each button keeps its own flag: the first click sets it true, the second false, and
            // so on, and other buttons never reset it. True puts created_at in natural order, so
            // the first click reverses the newest-first order of the load.
            isDesc = !isDesc;
            Collections.sort(mList, new DownloadComparator(isDesc));
            updateData();
            changeHighlight(HighlightState.download);
            MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_sorting_download));
        }
    };

    private View.OnClickListener mClickSortTitle = new View.OnClickListener() {

        // toggle sort state - even or odd times
        boolean isDesc = false;

        @Override
        public void onClick(View v) {
            // Same toggle for titles: the first click puts title (or title_kana) in natural string
            // order, and the second click reverses it.
            isDesc = !isDesc;
            Collections.sort(mList, new TitleComparator(isDesc));
            updateData();
            changeHighlight(HighlightState.title);
            MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_sorting_music));
        }
    };

    private View.OnClickListener mClickSortArtist = new View.OnClickListener() {

        // toggle sort state - even or odd times
        boolean isDesc = false;

        @Override
        public void onClick(View v) {
            // Same toggle for artists, keyed on artist_kana when both tracks have it.
            isDesc = !isDesc;
            Collections.sort(mList, new ArtistComparator(isDesc));
            updateData();
            changeHighlight(HighlightState.artist);
            MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_sorting_artist));
        }
    };

    /*
     * Search Intent
     * */
    private View.OnClickListener mClickSearchButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same outside link as the banner and the empty view; only the analytics event differs
            // from the empty view's.
            new IntentUtil(getActivity()).externalLink(R.string.link_external_service).startIt();
            MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_find_music));
        }
    };

    private View.OnClickListener mTouchEmptyView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new IntentUtil(getActivity()).externalLink(R.string.link_external_service).startIt();
            MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_top));
        }
    };

    /*------ Comparator (Sort) ------*/
    class ArtistComparator implements Comparator<Music> {

        /**
         * True keeps the key's natural order (m1 before m2 when m1's key is smaller); false swaps
         * the operands to reverse it.
         */
        private boolean isDesc = false;

        public ArtistComparator(boolean desc) {
            isDesc = desc;
        }

        @Override
        public int compare(Music m1, Music m2) {

            // artist_kana is used only when both tracks have it; otherwise the pair is compared by
            // artist. Example: with isDesc true, kana "a" against "b" gives a negative number, so
            // the first track sorts ahead.
            if (m1.artist_kana != null && m2.artist_kana != null) {
                return isDesc ? m1.artist_kana.compareTo(m2.artist_kana) : m2.artist_kana
                        .compareTo(m1.artist_kana);
            } else {
                return isDesc ? m1.artist.compareTo(m2.artist) : m2.artist.compareTo(m1.artist);
            }
        }
    }

    class TitleComparator implements Comparator<Music> {

        private boolean isDesc = false;

        public TitleComparator(boolean desc) {
            isDesc = desc;
        }

        @Override
        public int compare(Music m1, Music m2) {

            // Same rule as ArtistComparator, with title_kana and title.
            if (m1.title_kana != null && m2.title_kana != null) {
                return isDesc ? m1.title_kana.compareTo(m2.title_kana) : m2.title_kana
                        .compareTo(m1.title_kana);
            } else {
                return isDesc ? m1.title.compareTo(m2.title) : m2.title.compareTo(m1.title);
            }
        }
    }

    // desc, asc
    class DownloadComparator implements Comparator<Music> {

        private boolean isDesc = false;

        public DownloadComparator(boolean desc) {
            isDesc = desc;
        }

        @Override
        public int compare(Music m1, Music m2) {
            // With false, as MusicRetrieveTask uses it, m2 is compared to m1, so the larger
            // created_at comes first.
            return isDesc ? m1.created_at.compareTo(m2.created_at) : m2.created_at
                    .compareTo(m1.created_at);
        }
    }

    /*------ async task to retrieve and set member variable mList to collect music item from DB --*/
    class MusicRetrieveTask extends AsyncTask<Void, Void, Long> {
        /** Loaded off the UI thread; mList takes it on the UI thread, so rows never index a list
         * that their adapter does not show. */
        private List<Music> mLoaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the empty text while loading so it does not show before the result is known;
            // onPostExecute shows it again only when there are no rows.
            getActivity().findViewById(R.id.empty_text).setVisibility(View.INVISIBLE);
        }

        @Override
        protected Long doInBackground(Void... params) {
            final MusicManager manager = MusicManager.getInstance(getActivity());
            // Runs off the UI thread; sorting here means the UI thread only has to swap the list
            // in.
            mLoaded = manager.all();

            // sort Music item list with DESC createdAt
            Collections.sort(mLoaded, new DownloadComparator(false));
            return (long) mLoaded.size();
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            mList = mLoaded;

            // A new adapter for each load, since mList is a new list object every time.
            mMusicAdapter = new MusicListAdapter(getActivity(), R.layout.fragment_music_list_item, mList);
            setListAdapter(mMusicAdapter);

            // The empty text is shown again here for a null or empty result, after onPreExecute
            // hid it.
            if (mList == null || mList.isEmpty()) {
                getActivity().findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            }
        }
    }
}
