/*
 * Binds a list of SelectedMusicItem entries to rows showing a song's title and artist, plus a
 * heading image and icon chosen by the item's MusicType. Rows are reused through a ViewHolder kept
 * in the view's tag, and every row is disabled, so the list is for display only.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.lorvevel.ringtone.downloader.common.media.MusicType;
import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.app.item.SelectedMusicItem;

public class SelectedMusicListAdapter extends ArrayAdapter<SelectedMusicItem> {
	/**
	 * Same list passed to the superclass; getView reads items from it by position.
	 */
	List<SelectedMusicItem> mList;
	private LayoutInflater mInflater;
	
	public SelectedMusicListAdapter(Context context, int textViewResourceId, List<SelectedMusicItem> items) {
		super(context, textViewResourceId, items);
		mList = items;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		View view = convertView;
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// its tag, which avoids repeated findViewById calls.
		if (view == null) {
			view = mInflater.inflate(R.layout.fragment_setmusiclist_item, parent, false);
			
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.artist = (TextView) view.findViewById(R.id.artist);
			holder.ttl = (ImageView) view.findViewById(R.id.ttl);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		SelectedMusicItem myData = mList.get(position);
		
		if (myData.music != null) {
			holder.title.setText(myData.music.title);
			holder.artist.setText(myData.music.artist);
		} else {
			// A recycled row must not keep the previous item's song.
			holder.title.setText("");
			holder.artist.setText("");
		}
		// Each of the five known types sets the heading image and the icon together as a pair.
		if(myData.type.equals(MusicType.ringtone)){
			holder.ttl.setImageResource(R.drawable.ttl_setmusiclist_default_ringtone);
			holder.icon.setImageResource(R.drawable.ic_setmusiclist_default_ringtone);
		}else if(myData.type.equals(MusicType.notification)){
			holder.ttl.setImageResource(R.drawable.ttl_setmusiclist_default_notification);
			holder.icon.setImageResource(R.drawable.ic_setmusiclist_default_notification);
		}else if(myData.type.equals(MusicType.line_ringtone)){
			holder.ttl.setImageResource(R.drawable.ttl_setmusiclist_line_ringtone);
			holder.icon.setImageResource(R.drawable.ic_setmusiclist_line_ringtone);
		}else if(myData.type.equals(MusicType.line_notification)){
			holder.ttl.setImageResource(R.drawable.ttl_setmusiclist_line_notification);
			holder.icon.setImageResource(R.drawable.ic_setmusiclist_line_notification);
		}else if(myData.type.equals(MusicType.alarm)){
			holder.ttl.setImageResource(R.drawable.ttl_setmusiclist_alarm);
			holder.icon.setImageResource(R.drawable.ic_setmusiclist_alarm);
		}
		
		// Backgrounds alternate by position, so row 0 gets the even drawable and row 3 the odd
		// one; it is set on every call because a recycled row may carry the other parity.
		if (position % 2 == 0) {
			view.setBackgroundResource(R.drawable.bg_fragment_music_list_item_even);
		} else {
			view.setBackgroundResource(R.drawable.bg_fragment_music_list_item_odd);
		}
		
		return view;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	/**
	 * Caches the four child views of one row.
	 */
	static class ViewHolder {
		TextView title;
		TextView artist;
		ImageView ttl;
		ImageView icon;
	}
	
}
