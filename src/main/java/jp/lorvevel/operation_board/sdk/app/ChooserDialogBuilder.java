/*
 * Builds an AlertDialog that lists apps by name and icon. Tapping a row starts that package's
 * launch intent and closes the dialog. Callers add items with add and then call build. The item
 * list is shared by the adapter, which draws the rows, and by the click listener, which maps the
 * tapped position back to an item. build returns null when nothing was added, and size then
 * reports -1.
 */
package jp.lorvevel.operation_board.sdk.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.lorvevel.operation_board.sdk.R;

/**
 * アプリケーションを選択して起動するダイアログを作る。
 */
public class ChooserDialogBuilder
		extends AlertDialog.Builder
		{

    protected ListView mChooserListView;
    protected ChooserListAdapter mChooserListAdapter;
    protected PackageManager mPackageManager;
    /**
     * Created on the first add and null until then; build and size both check for that.
     */
    protected ArrayList<ChooserItem> mChooserItemList;
    protected Context mContext;

    public ChooserDialogBuilder(Context context) {
    	super(context);
	mContext = context;
	// init reads mContext, so the context must be stored before it runs.
	init();
    }
    protected void init(){
	mPackageManager = mContext.getPackageManager();
	setTitle(R.string.chooser_dialog_select_application);
    }
    public void add(String packageName, String appName, Drawable icon) {
	ChooserItem item = new ChooserItem();
	item.appName = appName;
	item.packageName = packageName;
	item.icon = icon;

	if (mChooserItemList == null) {
	    mChooserItemList = new ArrayList<ChooserItem>();
	}

	mChooserItemList.add(item);
    }

    public AlertDialog build() {
	AlertDialog dialog = null;

	// With no items added, no view or dialog is made and build returns null.
	if (mChooserItemList != null) {
	    mChooserListAdapter = new ChooserListAdapter(mContext,
		    R.layout.chooser_item, mChooserItemList);
	    mChooserListView = new ListView(mContext);

	    mChooserListView.setAdapter(mChooserListAdapter);

	    this.setView(mChooserListView);
	    // The dialog is created before the click listener so the listener can dismiss this exact
	    // instance.
	    dialog = super.create();

	    mChooserListView.setOnItemClickListener(createItemClickListener(dialog));
	    dialog.setView(mChooserListView);
	}
	return dialog;
    }

    /**
     * ChooserItemのサイズを返す。項目が無ければ-1を返す。
     * @return
     */
    public int size(){
	// Both a list that was never created and an empty list give -1; three added items give 3.
	return (mChooserItemList == null || mChooserItemList.isEmpty())? -1:mChooserItemList.size();
    }
    private AdapterView.OnItemClickListener createItemClickListener(final AlertDialog dialog) {
	return new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// position indexes mChooserItemList directly, matching getItemId, which returns the
		// position.
		ChooserItem item = mChooserItemList.get(position);
		Intent launchIntent = mPackageManager
			.getLaunchIntentForPackage(item.packageName);
		mContext.startActivity(launchIntent);
		dialog.dismiss();
	    }
	};
    }

    /**
     * Adapter over the shared item list; getCount and getItem read that list directly.
     */
    public class ChooserListAdapter extends ArrayAdapter<ChooserItem> {

	protected List<ChooserItem> intentList;
	protected LayoutInflater inflater;

	public ChooserListAdapter(Context context, int textViewResourceId,
		List<ChooserItem> objects) {
	    super(context, textViewResourceId, objects);
	    intentList = objects;

	    inflater = (LayoutInflater) context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
	    return intentList.size();
	}

	@Override
	public ChooserItem getItem(int position) {
	    return intentList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	/**
	 * ViewHolderを使ってビューを再利用する。
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ChooserItem item = getItem(position);

	    ViewHolder holder;
	    View view = convertView;
	    // A new row inflates chooser_item and caches its name and icon views in a ViewHolder tag.
	    // Recycled rows reuse the tag instead of searching the views again.
	    if (view == null) {
		view = inflater.inflate(R.layout.chooser_item, null);

		TextView name = (TextView) view
			.findViewById(R.id.chooser_item_name);
		ImageView icon = (ImageView) view
			.findViewById(R.id.chooser_item_icon);

		holder = new ViewHolder();
		holder.nameView = name;
		holder.iconView = icon;
		view.setTag(holder);
	    } else {
		holder = (ViewHolder) view.getTag();
	    }

	    holder.nameView.setText(item.appName);
	    holder.iconView.setImageDrawable(item.icon);
	    return view;
	}
    }

    /**
     * Static, so holders keep no reference to the builder.
     */
    public static class ViewHolder {
	public TextView nameView;
	public ImageView iconView;

    }

    /**
     * Inner class; add fills all three fields for each entry.
     */
    public class ChooserItem {
	public String packageName;
	public String appName;
	public Drawable icon;
    }

}
