/*
 * Shows the bundled help page from the app's assets in a WebView with JavaScript enabled, under an
 * action bar with up enabled. onCreateView inflates the layout, keeps the WebView, clears the
 * activity's footer and sets up the action bar. The page loads later, in onActivityCreated, and
 * only when the WebView was found.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.hitmusic.R;

public class HelpFragment extends SherlockFragment {
	private static final String URL = "file:///android_asset/html/index.html";
	public WebView mWebView;

	public static HelpFragment getInstance(Bundle bundle){		
		HelpFragment fragment = new HelpFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_help, container, false);
		init(root);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		Debug.logd("onActivityCreated,webview:" + mWebView);
		if(mWebView != null){
			mWebView.loadUrl(URL);
		}
	}
	
	private void init(View root){
		initContent(root);
		initFooter();
		initActionBar();
		
	}
	private void initActionBar(){
		ActionBar actionbar = getSherlockActivity().getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayUseLogoEnabled(false);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.actionbar_title_help);
		actionbar.setIcon(R.drawable.logo);
	}

	private void initContent(View root){
		mWebView = (WebView) root.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
		Debug.logd("initContent,webview:" + mWebView);
	}
	
	/**
	 * Looks up the title and paragraph views inside the given section view and sets their text
	 * from the resource ids.
	 */
	private void initSection(View section, int title_id, int paragraph_id){
		TextView title = (TextView) section.findViewById(R.id.title);
		title.setText(title_id);
		TextView paragraph = (TextView) section.findViewById(R.id.paragraph);
		paragraph.setText(paragraph_id);
	}
	
	private void initFooter(){
		// The footer is in the activity's layout, not in this fragment's view, so its children are
		// removed while help is shown; if the activity has no footer view, this throws.
		LinearLayout linearLayout = (LinearLayout)getActivity().findViewById(R.id.footer);
		if(linearLayout.getChildCount() > 0){
			linearLayout.removeAllViews();
		}
	}
}
