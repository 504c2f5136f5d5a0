/*
 * Download dialog that shows progress as five star images on top of DownloadDialogFragment's
 * handling. The stars start empty when the view is built and are reset in onStart. On each
 * progress callback the superclass runs first, then updateStar fills stars in proportion to
 * current over max. showWriting swaps the message text and shows or hides the progress indicator.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.lorvevel.operation_board.sdk.http.HttpResult;
import jp.lorvevel.ringtone.downloader.hitmusic.R;

public class CoolDownloadDialogFragment extends DownloadDialogFragment {
	private static final int[] STAR_IDS = new int[]{
		R.id.star_1,
		R.id.star_2,
		R.id.star_3,
		R.id.star_4,
		R.id.star_5
	};
	
	public static CoolDownloadDialogFragment getInstance(Bundle bundle){		
		CoolDownloadDialogFragment fragment = new CoolDownloadDialogFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_cool_download_dialog, container, false);
		initContent(root);
		return root;
	}
	
	@Override
	protected void handleOnProgress(long current, long max){
		super.handleOnProgress(current,max);
		updateStar(current,max);
	}
	
	@Override
	protected void handleOnComplete(HttpResult result){
		super.handleOnComplete(result);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Zero out of 100 leaves all five stars empty.
		updateStar(0, 100);
	}
	
	private void initContent(View root){
		for(int i = 0; i < STAR_IDS.length; i++){
			((ImageView)root.findViewById(STAR_IDS[i])).setImageResource(R.drawable.loading_star_empty);
		}
	}
	
	/**
	 * Shows the given message; isShow shows the writing indicator, false hides it.
	 */
	public void showWriting(int resourceId, boolean isShow){
		((TextView)getView().findViewById(R.id.message)).setText(resourceId);
		getView().findViewById(R.id.progress).setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	// fills the stars in proportion to the download progress
	public void updateStar(long current, long max){
		int size = STAR_IDS.length;
		// Integer division rounds down, so a star fills only when its whole fifth is reached.
		// Example: 59 of 100 gives 5*59/100 = 2 yellow stars, and 100 of 100 gives 5. max must not
		// be zero.
		int yellows = (int)((size * current) / max);
		
		int i;
		for(i = 0; i < yellows; i++){
			((ImageView)this.getView().findViewById(STAR_IDS[i])).setImageResource(R.drawable.loading_star_yellow);
		}
		for(i = yellows; i < size; i++){
			((ImageView)this.getView().findViewById(STAR_IDS[i])).setImageResource(R.drawable.loading_star_empty);
		}
	}
}
