/*
 * Builds the top screen. It inflates its layout, then, once the activity exists, clears the
 * footer, sets the action bar title and logo, and wires three buttons. Two buttons log an
 * analytics event and ask the host MainActivity to open the ringtone list or the selected-ringtone
 * list. The third opens an external link and then logs a separate event. The list menu group is
 * hidden while this screen is shown.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import jp.lorvevel.ringtone.downloader.common.util.IntentUtil;
import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.app.activity.MainActivity;

/**
 * コンテンツ：トップ画面
 * 
 */
public class TopListFragment extends SherlockFragment {

    /**
     * Get instance
     * 
     * @param bundle
     * @return this fragment
     */
    public static TopListFragment getInstance(Bundle bundle) {
        TopListFragment fragment = new TopListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework never calls onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment, so the list menu group would stay visible.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_top_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init finds its views through the activity rather than through this fragment's view, so
        // it runs here, after the inflated layout is attached and the activity is created.
        init();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides every item in menu_group_list while the top screen is showing.
        menu.setGroupVisible(R.id.menu_group_list, false);
    }

    private void init() {
        initFooter();
        initActionBar();
        initSelectRingtone();
        initRingtoneSetting();
        initJumpWebsite();
    }

    /** ActionBarを初期化する。 */
    private void initActionBar() {
        ActionBar actionbar = getSherlockActivity().getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setTitle(R.string.actionbar_top_title);
        actionbar.setIcon(R.drawable.logo_top);
    }

    private void initFooter() {
        // Any views left in the footer container are removed, so the top screen shows an empty
        // footer.
        LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.footer);
        if (linearLayout.getChildCount() > 0) {
            linearLayout.removeAllViews();
        }

    }

    private void initSelectRingtone() {
        getActivity().findViewById(R.id.top_select_ringtone).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Logs the top analytics event before switching screens; the cast needs
                        // the host to be MainActivity, otherwise a ClassCastException is thrown on
                        // click.
                        MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_top));
                        ((MainActivity) getActivity()).initList(false);
                    }
                });
    }

    private void initRingtoneSetting() {
        getActivity().findViewById(R.id.top_show_selected_ringtone).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same pattern as the select button, but opens the selected-ringtone list
                        // instead.
                        MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_top));
                        ((MainActivity) getActivity()).initSelectedList(false);
                    }
                });
    }


    private void initJumpWebsite() {
        getActivity().findViewById(R.id.top_search_other_ringtone).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the external link first, then logs the find-music event rather
                        // than the top one.
                        new IntentUtil(getActivity()).externalLink(R.string.link_external_service).startIt();
                        MainActivity.trackEvent(getActivity(), getResources().getString(R.string.analytics_find_music));
                    }
                });
    }


}
