/*
 * Shows a full-screen, untitled dialog listing installed launcher apps whose labels suggest a
 * clock or alarm, and launches the one the user taps. Callers fill mChooserItemList through
 * addPackages, which scans launcher activities, or through add, which appends one entry. Once the
 * dialog is shown, createDialog binds the list to the ListView and hides the progress view.
 * Tapping an entry starts that package's launch intent and dismisses the dialog, while the close
 * button also pops the activity's fragment back stack.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import jp.lorvevel.ringtone.downloader.hitmusic.R;

public class AlarmChooseDialog extends Dialog implements View.OnClickListener {
	/**
	 * Substrings matched against each lowercased app label in addPackages; the Latin entries are
	 * in lower case so that match ignores case.
	 */
	final static String[] CLOCK_ALARM_NAMES = { "alarm", "アラーム", "目覚まし", "めざまし", "clock", "時計" };
	
	protected ArrayList<ChooserItem> mChooserItemList;
	protected ChooserListAdapter mChooserListAdapter;
	protected ListView mChooserListView;
	/**
	 * Needed both for its fragment manager when closing and as the context for starting the chosen
	 * app.
	 */
	protected SherlockFragmentActivity mSherlockActivity;
	protected PackageManager mPackageManager;
	
	public class ChooserItem {
		public String appName;
		public String packageName;
		public Drawable icon;
	}
	
	public AlarmChooseDialog(SherlockFragmentActivity sherlockActivity) {
		super(sherlockActivity);
		
		mSherlockActivity = sherlockActivity;
		mPackageManager = mSherlockActivity.getPackageManager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestFeature has to come before setContentView, or the window rejects it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_alarm_choose);
		// Leaves only the layout's own background visible around the dialog content.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		init();
	}
	
	protected void init() {
		initComponent();
	}
	
	protected void initComponent() {
		findViewById(R.id.close).setOnClickListener(this);
	}
	
	/**
	 * Does nothing while the list is null, leaving the progress view up. It looks up views in the
	 * layout set by onCreate, so it is called after the dialog is shown. It returns this for
	 * chaining.
	 */
	public AlarmChooseDialog createDialog() {
		if(mChooserItemList != null) {
			mChooserListAdapter = new ChooserListAdapter(mSherlockActivity, R.layout.dialog_alarm_choose_item, mChooserItemList);
			mChooserListView = (ListView)findViewById(R.id.list);
			mChooserListView.setAdapter(mChooserListAdapter);
			mChooserListView.setOnItemClickListener(createItemClickListener());
			mChooserListView.setVisibility(View.VISIBLE);
			findViewById(R.id.progress).setVisibility(View.GONE);
		}
		return this;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.close:
			// Pops the back stack before dismissing, so closing also returns the activity to its
			// previous fragment state.
			mSherlockActivity.getSupportFragmentManager().popBackStack();
			dismiss();
			break;
		}
	}
	
	public static class ViewHolder
	{
		public TextView nameView;
		public ImageView iconView;
	}
	public class ChooserListAdapter extends ArrayAdapter<ChooserItem>
	{
		protected List<ChooserItem> intentList;
		protected LayoutInflater inflater;

		public ChooserListAdapter(Context context, int textViewResourceId,
				List<ChooserItem> intentList)
		{
			super(context, textViewResourceId, intentList);
			this.intentList = intentList;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount()
		{
			return this.intentList.size();
		}

		public ChooserItem getItem(int position)
		{
			return this.intentList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			ChooserItem item = this.getItem(position);

			View v = convertView;
			if (v == null)
			{
				// Inflated with no parent, so the row root's layout parameters are not resolved
				// against the ListView.
				v = this.inflater.inflate(R.layout.dialog_alarm_choose_item, null);

				TextView appName = (TextView)v.findViewById(R.id.title);
				ImageView appIcon = (ImageView)v.findViewById(R.id.icon);

				holder = new ViewHolder();
				holder.nameView = appName;
				holder.iconView = appIcon;
				v.setTag(holder);

			} else
			{
				holder = (ViewHolder) v.getTag();
			}

			holder.nameView.setText(item.appName);
			holder.iconView.setImageDrawable(item.icon);

			return v;
		}
	}
	
	public void add(String pkgName, String appName, Drawable icon) {
		ChooserItem chooseItem = new ChooserItem();
		chooseItem.appName = appName;
		chooseItem.packageName = pkgName;
		chooseItem.icon = icon;
		
		if(mChooserItemList == null) {
			mChooserItemList = new ArrayList<ChooserItem>();
		}
		mChooserItemList.add(chooseItem);
	}
	
	/**
	 * Returns -1, not 0, when the list is null or empty; otherwise it gives the entry count, for
	 * example 2 after two add calls.
	 */
	public int size() {
		return (mChooserItemList != null && !mChooserItemList.isEmpty()) ? mChooserItemList.size() : -1;
	}

	private AdapterView.OnItemClickListener createItemClickListener()
	{
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes mChooserItemList directly, which holds because the adapter
				// wraps that same list.
				ChooserItem item = mChooserItemList.get(position);
				
				Intent intent = mPackageManager.getLaunchIntentForPackage(item.packageName);
				mSherlockActivity.startActivity(intent);				
				dismiss();
			}
		};
	}
	
	public void addPackages() {
		PackageManager pm = mPackageManager;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		List<ResolveInfo> packages = pm.queryIntentActivities(mainIntent, 0);
		
		// Replaces any list built by earlier add calls rather than appending to it.
		mChooserItemList = new ArrayList<ChooserItem>();
		for (ResolveInfo info : packages) {
			// The lowercased label is both matched and stored, so "World Clock" becomes "world
			// clock", contains "clock", and is listed in lower case.
			String appName =  ((String)info.loadLabel(pm)).toLowerCase();
			boolean matched = false;
			for(String name : CLOCK_ALARM_NAMES) {
				if(appName.contains(name)) {
					matched = true;
					break;
				}
			}
			if(matched) {
				ChooserItem appInfo = new ChooserItem();
				appInfo.packageName = info.activityInfo.packageName;
				appInfo.icon = info.loadIcon(pm);
				appInfo.appName = appName;
				mChooserItemList.add(appInfo);
			}
		}
	}
}
