/*
 * Adapts a list of Music rows for a list view, recycling row views and striping them by position.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.hitmusic.R;

/**
 * Rows of the music list: title and artist, in the given row layout.
 */
public class MusicListAdapter extends ArrayAdapter<Music> {
	private int mResource;
	private LayoutInflater mInflater;

	public MusicListAdapter(Context context, int textViewResourceId, List<Music> items) {
		super(context, textViewResourceId, items);
		// The id passed to super is also kept here as the row layout that getView inflates.
		mResource = textViewResourceId;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			// A row is inflated only when no recycled view is offered. attachToRoot is false
			// because the list adds the row itself, and the holder spares repeated findViewById
			// calls.
			view = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.artist = (TextView) view.findViewById(R.id.artist);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Music music = getItem(position);
		holder.title.setText(music.title);
		holder.artist.setText(music.artist);

		// Rows alternate by position, so row 0 gets the even background and row 1 the odd one. The
		// background is set on every call because a recycled view keeps its last one.
		if (position % 2 == 0) {
			view.setBackgroundResource(R.drawable.bg_fragment_music_list_item_even);
		} else {
			view.setBackgroundResource(R.drawable.bg_fragment_music_list_item_odd);
		}
		return view;
	}

	static class ViewHolder {
		TextView title;
		TextView artist;
	}
}
