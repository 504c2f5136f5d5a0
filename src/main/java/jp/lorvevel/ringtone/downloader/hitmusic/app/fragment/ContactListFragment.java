/*
 * Lists contacts or contact groups in an expandable list and lets the user pick or reset their
 * ringtones, chosen by the ContactType name stored under KEY_CONTACT_TYPE in the arguments.
 * onCreateView inflates the layout for that type, sets up the action bar and builds the inner
 * adapter from ContactManager's list, split into group names and their members. The adapter is
 * both data source and click listener: a child tap replaces the content with a MusicListFragment
 * for that contact id, and a long press on a child opens SettingDialogFragment in reset mode.
 * onStart refreshes the rows each time the fragment starts.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.common.media.Contact;
import jp.lorvevel.ringtone.downloader.common.media.ContactManager;
import jp.lorvevel.ringtone.downloader.common.media.ContactType;
import jp.lorvevel.ringtone.downloader.common.media.MusicType;
import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.media.ApplicationContactType;

public class ContactListFragment extends SherlockFragment {
	/**
	 * The value must be the name of a ContactType constant; getContactType parses it with valueOf,
	 * so a missing or unknown name makes it throw.
	 */
	public static final String KEY_CONTACT_TYPE = "contact_list_type";
	
	/**
	 * Built in initList and also handed to SettingDialogFragment by showResetRingtoneDialog.
	 */
	private ExpandableListView mContactExpandableListView;
	private ContactExpandableListAdapter mContactListAdapter;
    /**
     * Flat list from ContactManager, kept after it is split into names and members for the
     * adapter.
     */
    private List<Contact> mContactList;
	
	/**
	 * The bundle must carry KEY_CONTACT_TYPE before the view is created, because layout, title and
	 * data all depend on it.
	 */
	public static ContactListFragment getInstance(Bundle bundle){
		ContactListFragment fragment = new ContactListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onOptionsItemSelected receives the action bar's home button.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstances) {
		// ApplicationContactType maps the contact type to the layout to inflate.
		ApplicationContactType appContactType = new ApplicationContactType(getContactType());
		View root = inflater.inflate(appContactType.getLayout(), null, false);
		init(root);
		return root;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isProcessed = true;
		switch(item.getItemId()){
		// Up in the action bar returns to the previous screen by popping the back stack.
		case android.R.id.home:
			this.getActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			// Other items go to the superclass, whose answer becomes the return value.
			isProcessed= super.onOptionsItemSelected(item);
			break;
		}
		return isProcessed;
	}
	
	@Override
	public void onStart() {
		super.onStart();	
		// Runs on every start, so all visible rows are rebound and their ringtone titles reread in
		// getChildView.
		updateList();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Both steps read the activity and the arguments, so the fragment must already be attached.
	 */
	private void init(View root){

		initActionBar();
		initList(root);
	}
	
	private void initActionBar(){
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		
		// Group and individual get their own icon and title but the same background; any other
		// type keeps only the display flags set above.
		ContactType type = this.getContactType();
		if(type.equals(ContactType.group)){
			actionBar.setIcon(R.drawable.ic_action_group_ringtone);
			actionBar.setTitle(R.string.actionbar_title_group_ringtone);
			actionBar.setBackgroundDrawable(this.getActivity().getResources().getDrawable(R.drawable.actionbar_default_notification));
		} else if(type.equals(ContactType.individual)){
			actionBar.setIcon(R.drawable.ic_action_individual_ringtone);
			actionBar.setTitle(R.string.actionbar_title_individual_ringtone);
			actionBar.setBackgroundDrawable(this.getActivity().getResources().getDrawable(R.drawable.actionbar_default_notification));
		}
	}
	
	private void initList(View root){
		
		mContactExpandableListView = (ExpandableListView) root.findViewById(R.id.elist);
		// Removes the default expand indicator; getGroupView draws its own arrow instead.
		mContactExpandableListView.setGroupIndicator(null);
		
		
	    TextView tv = (TextView) root.findViewById(R.id.h2_selected_list);
        // The individual type reads the contact list and any other type reads the group list; both
        // branches then split the list and wire the adapter the same way.
        if(ContactType.individual.equals(this.getContactType())){
        	tv.setText(R.string.h2_contact_individual_list);

        	mContactList = ContactManager.getInstance(getActivity().getApplicationContext()).getContactList();
        	

        	// The adapter pairs group names and member lists by index, so both lists must have the
        	// same length and order.
        	List<String> groupName = ContactManager.getInstance(getActivity()).extractGroupName(mContactList);
        	List<List<Contact>> groupMembers = ContactManager.getInstance(getActivity()).extractGroupMembers(groupName, mContactList);
	
	        mContactListAdapter = new ContactExpandableListAdapter(this.getActivity(), groupName, groupMembers);
	        mContactExpandableListView.setAdapter(mContactListAdapter);
		
			// The adapter itself handles group toggles, child taps and long presses.
			mContactExpandableListView.setOnGroupClickListener(mContactListAdapter);
			mContactExpandableListView.setOnChildClickListener(mContactListAdapter);
			mContactExpandableListView.setOnItemLongClickListener(mContactListAdapter);
        } else {
        	tv.setText(R.string.h2_contact_group_list);

        	mContactList = ContactManager.getInstance(getActivity().getApplicationContext()).getGroupList();
        	
        	List<String> groupName = ContactManager.getInstance(getActivity()).extractGroupName(mContactList);
        	List<List<Contact>> groupMembers = ContactManager.getInstance(getActivity()).extractGroupMembers(groupName, mContactList);
	        mContactListAdapter = new ContactExpandableListAdapter(this.getActivity(), groupName, groupMembers);
	        mContactExpandableListView.setAdapter(mContactListAdapter);
	        
	        mContactExpandableListView.setOnGroupClickListener(mContactListAdapter);
			mContactExpandableListView.setOnChildClickListener(mContactListAdapter);
			mContactExpandableListView.setOnItemLongClickListener(mContactListAdapter);
        }
	}

	/**
	 * Backs the list with group names (accountName) and a matching list of member lists, and
	 * tracks each group's arrow state in groupClickFlg. It is an inner class because it uses the
	 * fragment's contact type, list view and navigation.
	 */
	public class ContactExpandableListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener,AdapterView.OnItemLongClickListener {
		private Context context = null;
		private List<String> accountName;
		private List<List<Contact>> contactList;
		/**
		 * One flag per group; true means the arrow points down.
		 */
		private List<Boolean> groupClickFlg;
		public ContactExpandableListAdapter(Context ctx,List<String> accountName,List<List<Contact>> contactList) {

			context = ctx;
			this.accountName = accountName;
			this.contactList = contactList;
			groupClickFlg = new ArrayList<Boolean>();
			
		    // Adds one false flag per name, so groupClickFlg is indexed like accountName.
		    for (String s : accountName) {
		    	groupClickFlg.add(false);
		    }
		}
		/**
		 * Inflates a fresh row without a parent on every call.
		 */
		public View getGroupCellView(){
			return LayoutInflater.from(context).inflate(
	        		R.layout.fragment_contact_list_ringtone_group_item, null);
		}
		public View getContactCellView(){
			return LayoutInflater.from(context).inflate(
	        		R.layout.fragment_contact_list_ringtone_contact_item, null);
		}
		public Object getChild(int groupPosition, int childPosition) {
			
			return contactList.get(groupPosition).get(childPosition);
		}

		/**
		 * Ids are positions within a group, so they repeat across groups.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return contactList.get(groupPosition).size();
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
		      // A new row is inflated on every call and convertView is ignored; the null check
		      // falls back to inflating the same layout through the system inflater service.
		      View view = getContactCellView();
		      if (view == null) {
			        LayoutInflater inflater = 
			        		(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        view = inflater.inflate(R.layout.fragment_contact_list_ringtone_contact_item, null); 
		      }
		      Contact data = contactList.get(groupPosition).get(childPosition);
		      if(data != null){
		    	  TextView text_name= (TextView) view.findViewById(R.id.display_name);
		    	  TextView text_ringtone= (TextView) view.findViewById(R.id.custom_rindtone);
		    	  
		    	  // Individual rows first take the title MusicManager gives for the contact's
		    	  // custom ringtone and store it on the Contact.
		    	  if(ContactType.individual.equals(getContactType())){
		    		  
		    		  data.setCustomRingtoneTitle(MusicManager.getInstance(getActivity()).getCurrentRingtoneTitle(data.getCustomRingtone()));
		    		// fall back to the title stored when the ringtone was set
		    		if("".equals(data.getCustomRingtoneTitle()) || "artist".equals(data.getCustomRingtoneTitle())){ 
		    			// Individual and group titles come from the same preferences file, named
		    			// after the package.
		    			SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		    			// The key is CONTACT_CR plus the contact id. A missing key gives "", so
		    			// the row shows no title.
		    			String title = sharedPreferences.getString(ContactManager.CONTACT_CR + data.getId(),"");
		    			data.setCustomRingtoneTitle(title);
		    		}
		    		text_ringtone.setText(data.getCustomRingtoneTitle());
		    		  
		    	  }else if(ContactType.group.equals(getContactType())){
			    	  // Group rows skip MusicManager and read only the stored title.
			    	  SharedPreferences sharedPreferences = context.getSharedPreferences(
								context.getPackageName(), Context.MODE_PRIVATE);
					  // Group rows use only the stored title under GROUP_CR plus the group id,
					  // which is empty when none was saved.
					  String title = sharedPreferences.getString(ContactManager.GROUP_CR + data.getId(),"");
					  text_ringtone.setText(title);  
		    	  }

		    	  // The name is set for every type; a null Contact leaves the new row with its
		    	  // layout defaults.
		    	  text_name.setText(data.getDisplayName());	
		      }
		      return view;
		}

		public Object getGroup(int groupPosition) {
			return accountName.get(groupPosition);
		}

		public int getGroupCount() {
			// The group count follows the names list; getChildrenCount reads the member list at
			// the same index.
			return accountName.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
		      // As in getChildView, a new row is inflated for every call.
		      View view = getGroupCellView();
		      if (view == null) {
			        LayoutInflater inflater = 
			        		(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        view = inflater.inflate(R.layout.fragment_contact_list_ringtone_group_item, null); 
		      }
		      TextView text_name = (TextView) view.findViewById(R.id.account_name);
		      String rtitle = accountName.get(groupPosition);
		      text_name.setText(rtitle);
		      
			  // This loop only sets flags to true for groups the list shows as expanded; clearing
			  // a flag is left to onGroupClick. Example: if group 0 is expanded, flag 0 becomes
			  // true and its row gets the down arrow.
			  for (int i=0;i<accountName.size();i++){
			  	if(mContactExpandableListView.isGroupExpanded(i)){
			  		groupClickFlg.set(i, true);
	                    
			  	}
			  }
			  ImageView accordionIcon = (ImageView) view.findViewById(R.id.list_contact_accordion_icon);		  
			  // Down arrow when the flag is true, up arrow otherwise.
			  if(groupClickFlg.get(groupPosition)){
				  accordionIcon.setImageResource(R.drawable.btn_arrow_blue_down); 
			  }else{
				  accordionIcon.setImageResource(R.drawable.btn_arrow_blue_up);
			  }
			  return view;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
		/**
		 * Flips the group's flag on every tap and returns false, so the list still expands or
		 * collapses the group itself.
		 */
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			
			groupClickFlg.set(groupPosition, !groupClickFlg.get(groupPosition));
	        return false;
	    }

		/**
		 * Shows the contact's name, then opens the music list for this contact. type starts as
		 * group_ringtone, so any type other than individual uses the group kind.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Contact user = contactList.get(groupPosition).get(childPosition);
		    Toast.makeText(ContactListFragment.this.getActivity(), user.getDisplayName(), 
		    		Toast.LENGTH_SHORT).show();
		    MusicType type = MusicType.group_ringtone;
		    if(ContactType.group.equals(getContactType())){
		    	type = MusicType.group_ringtone;
		    }else if(ContactType.individual.equals(getContactType())){
		    	type = MusicType.individual_ringtone;
		    }
		    changeList(type,user.getId());
		    return false;
		}
		 /**
		  * The long-click position counts header and child rows together;
		  * getExpandableListPosition converts it to a packed group and child position. Example:
		  * with group 0 expanded and holding two children, position 2 is child 1 of group 0.
		  */
		 public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Debug.logd("[onItemLongClick][%s][%s][%d][%d]", parent.toString(), view.toString(), position, id);
				Debug.logd("[View][%d]", view.getId());
				
			    long pos = mContactExpandableListView.getExpandableListPosition(position);   
			    int groupNUM = ExpandableListView.getPackedPositionGroup(pos);   
			    int childNUM = ExpandableListView.getPackedPositionChild(pos);
			    
			    // only child rows (contacts) react; group headers have no child index
				if(childNUM>-1){
					Debug.logd("[groupNUM : %d][childNUM : %d]",groupNUM,childNUM);
					

					Contact user = contactList.get(groupNUM).get(childNUM);
				    Toast.makeText(ContactListFragment.this.getActivity(), user.getDisplayName(), 
				    		Toast.LENGTH_SHORT).show();
				    
				    // Opens the reset dialog with an empty URI; a type that is neither group nor
				    // individual opens nothing.
				    if(ContactType.group.equals(getContactType())){
				    	showResetRingtoneDialog("",user.getId(),user.getDisplayName(), ContactType.group);
				    }else if(ContactType.individual.equals(getContactType())){
				    	showResetRingtoneDialog("",user.getId(),user.getDisplayName(), ContactType.individual);
				    }
				    
				    // Runs as soon as the dialog is requested, not after the user answers it.
				    ContactManager.getInstance(context).updateContactList();
				    mContactExpandableListView.invalidateViews();

				}
				
				// Always true, so a long press is consumed on group headers as well.
				return true;
		 }

	}
	
	/**
	 * Requires initList to have run; together these rebind every visible row through getGroupView
	 * and getChildView.
	 */
	private void updateList(){
		mContactListAdapter.notifyDataSetChanged();
		mContactExpandableListView.invalidateViews();
	}

	/**
	 * Parses the argument with ContactType.valueOf on every call.
	 */
	private ContactType getContactType() {
		return ContactType.valueOf(this.getArguments().getString(KEY_CONTACT_TYPE));
	}
	
	/**
	 * Puts the music type name and contact id into the new fragment's arguments and adds the swap
	 * to the back stack, so up or back returns here.
	 */
	private void changeList(MusicType type, String contactId){
		 FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		 ft.addToBackStack(null);
		 Bundle bundle = new Bundle();
	     bundle.putString(MusicListFragment.KEY_MUSIC_TYPE, type.toString());
	     bundle.putString(MusicListFragment.KEY_CONTENT_ID, contactId);

	     MusicListFragment fragment = MusicListFragment.getInstance(bundle);
	     ft.replace(R.id.content,fragment);
		 ft.commit();
	}
	
	/**
	 * Sets the contact's name as the title and turns on reset mode, then gives the dialog the
	 * adapter and list view before showing it under the tag setting_fragment_dialog.
	 */
	private void showResetRingtoneDialog(String uriStr,String contactID,String uname ,ContactType cType){
        //show dialog to set ringtone
        Bundle bundle = new Bundle();
        bundle.putString(SettingDialogFragment.KEY_MUSIC_TITLE, uname);
        bundle.putString(SettingDialogFragment.KEY_MUSIC_URI, uriStr);
   
        bundle.putString(SettingDialogFragment.KEY_CONTACT_TYPE, cType.toString());
        bundle.putString(SettingDialogFragment.KEY_CONTACT_ID, contactID);
        bundle.putBoolean(SettingDialogFragment.KEY_CONTACT_RESETFLG, true);
        
        if(getContactType().equals(ContactType.group)){
        	// The reset category is the group one for the group type and the individual one otherwise.
        	bundle.putInt(SettingDialogFragment.KEY_MUSIC_CATEGORY_TYPE, MusicType.reset_group_ringtone_type);
        }else{
        	bundle.putInt(SettingDialogFragment.KEY_MUSIC_CATEGORY_TYPE, MusicType.reset_individual_ringtone_type);
        }
        
        SettingDialogFragment newFragment = SettingDialogFragment.getInstance(bundle);
        newFragment.setContactAdapter(mContactListAdapter);
        newFragment.setContactListView(mContactExpandableListView);
        newFragment.show(getSherlockActivity().getSupportFragmentManager(), "setting_fragment_dialog");
	}

}
