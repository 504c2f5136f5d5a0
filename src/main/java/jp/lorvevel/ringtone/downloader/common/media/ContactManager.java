/*
 * Singleton that caches lists of raw contacts and contact groups read from the Android contacts
 * provider, looks up group memberships, and writes custom ringtone URIs back to contacts.
 * getInstance creates a new instance when none exists or the last one was released.
 * prepareInBackground fills both caches on an AsyncTask, and getContactList and getGroupList
 * return null until it finishes. The update methods change only the cached Contact objects and
 * store titles in the app's SharedPreferences, whereas setCustomRingtone writes to the provider. A
 * true CONTACT_CR_SETFLG entry for a contact id in the same preferences makes the group methods
 * skip that contact.
 */
package jp.lorvevel.ringtone.downloader.common.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

import jp.lorvevel.operation_board.sdk.Debug;

public class ContactManager {
	private Context mContext;
	private static ContactManager mInstance;
	//キーとして使用
	public final static String CONTACT_CR = "CONTACT_CR:";
	public final static String CONTACT_CR_SETFLG = "CONTACT_CR_SETFLG:";
	public final static String GROUP_CR = "GROUP_CR:";
	private List<Contact> mContactList, mGroupList;

	private final static Uri GROUP_URI = ContactsContract.Groups.CONTENT_URI;
	private final static Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;

	private ContactManager(Context context) {
		mContext = context;
	}
	
	private ContentResolver resolver(){
		return mContext.getContentResolver();
	}

	/**
	 * While an instance is alive, the context passed to later calls is ignored; only the call that
	 * creates the instance keeps its context.
	 */
	public static ContactManager getInstance(Context context) {
		if(mInstance == null || mInstance.isReleased()) {
			Debug.logd("[manager] instance created");
			mInstance = new ContactManager(context);
		}
		return mInstance;
	}

	private boolean isReleased() {
		return mContext == null;
	}

	private synchronized void prepare() {
		// A background prepare can start after release(); there is nothing to query then.
		if(isReleased()) return;
		Debug.logd("[manager] preparing");
		mContactList = createContactList();
		mGroupList = createGroupList();
	}

	private void notifyPrepared() {
		// do nothing
	}

	/**
	 * Returns at once, and the caches are filled when the background work ends. onPostExecute
	 * calls notifyPrepared only if release has not run in the meantime.
	 */
	public void prepareInBackground() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				prepare();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if(mContext != null) {
					notifyPrepared();
				}
			}
		}.execute();
	}

	/**
	 * After this, any method on this instance that reaches mContext throws NullPointerException.
	 * Callers must fetch a new instance through getInstance. It waits for a running prepare, which
	 * holds the same lock.
	 */
	public synchronized void release() {
		mGroupList = null;
		mContactList = null;
		mContext = null;
	}

	// registration for groups
	private List<Contact> createGroupList(){
		// Each group becomes a Contact whose fifth field holds SYSTEM_ID instead of a ringtone,
		// and rows arrive in ascending _ID order.
		List<Contact> grList = new ArrayList<Contact>() ;
		ContentResolver resolver=mContext.getContentResolver(); 
		Uri uri=ContactsContract.Groups.CONTENT_URI; //グループのURIを取得


		//取得するカラムを指定する Projection
		String projection[]={android.provider.ContactsContract.Groups._ID,
				ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME,
				ContactsContract.Groups.ACCOUNT_TYPE,
				ContactsContract.Groups.SYSTEM_ID,
		};

		//ソートする
		String order=android.provider.ContactsContract.Groups._ID+" ASC";
		// Any exception, including a null cursor from the query, is logged, and the rows gathered
		// so far are returned, possibly none.
		try {
			Cursor cursor=resolver.query(uri,projection,null,null,order);
			if(cursor.moveToFirst()){ 
				do{ 
					String group_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID));
					grList.add(new Contact(group_id,
							cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE)),
							cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_NAME)),
							cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.ACCOUNT_TYPE)),
							cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.SYSTEM_ID))
							));

					Debug.logd("name : " + cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE)));
				}while(cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			Debug.logd("Tetsujin->Exception"+e);
		}

		return grList ;
	}

	/**
	 * Reads all raw contacts, not aggregated contacts, in ascending _id order, so each cached id
	 * is a raw contact id. With no try block, query exceptions reach the caller, and a null cursor
	 * throws at moveToFirst.
	 */
	private List<Contact> createContactList() {
		// Run query
		List<Contact> conList = new ArrayList<Contact>() ;
		ContentResolver resolver=mContext.getContentResolver(); 
		String[] PROJECTION = new String[]{ 
				RawContacts._ID, 
				RawContacts.ACCOUNT_NAME,
				RawContacts.ACCOUNT_TYPE, 
				RawContacts.DISPLAY_NAME_ALTERNATIVE,  
				RawContacts.CUSTOM_RINGTONE,
		}; 

		String order = "_id ASC";

		Cursor data=resolver.query(RawContacts.CONTENT_URI,
				PROJECTION,
				null,
				null,
				order); 
		// Extract contact list daata
		if (data.moveToFirst()) { 
			do{ 
				String display_id = data.getString(data.getColumnIndex(RawContacts._ID));
				conList.add(new Contact( display_id,
						data.getString(data.getColumnIndex(RawContacts.DISPLAY_NAME_ALTERNATIVE)),
						data.getString(data.getColumnIndex(RawContacts.ACCOUNT_NAME)),
						data.getString(data.getColumnIndex(RawContacts.ACCOUNT_TYPE)),
						data.getString(data.getColumnIndex(RawContacts.CUSTOM_RINGTONE)) 
						));
				Debug.logd("[id : %s][name : %s][an : %s][cr : %s]", display_id,
						data.getString(data.getColumnIndex(RawContacts.DISPLAY_NAME_ALTERNATIVE)),
						data.getString(data.getColumnIndex(RawContacts.ACCOUNT_NAME)),
						data.getString(data.getColumnIndex(RawContacts.CUSTOM_RINGTONE)));
			} while(data.moveToNext()); 
		}
		data.close();
		return conList ;
	}

	/**
	 * Re-queries on the calling thread and replaces only the contact cache; the group cache is
	 * left as it was.
	 */
	public void updateContactList() {
		mContactList = createContactList();
	}

	/* 個別の連絡先への着信音設定 */
	public void updateContactCustomRingtone(int id, String cr_uri, String title){
		// getContactListNum returns -1 for an id that is not cached, and the updates below then
		// throw IndexOutOfBoundsException. The cache must be prepared and must contain the id.
		int list_num = getContactListNum(String.valueOf(id));
		updateCustomRingtone(list_num, cr_uri);
		updateCustomRingtoneTitle(list_num, title);
	}

	/* グループ着信音についての処理 */
	public void updateGroupCustomRingtone(int groupId, String cr_uri, String title){
		List<Integer> gIds = getGroupMembersListNum(String.valueOf(groupId));  //グループに属する連絡先grList のIDを取得
		for (Integer item : gIds) {
			int i = item;
			int list_num = getContactListNum(String.valueOf(i));

			//★自分で着信音を設定しているかどうかの確認を第二キーでフラグ値を持っておく。
			//もし自分で設定しているなら変更しない
			Boolean tmpFlg = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE)
					.getBoolean(CONTACT_CR_SETFLG+i, false);
			if(!tmpFlg){
				updateCustomRingtone(list_num, cr_uri);			//flagが立っていないものを更新する。
				updateCustomRingtoneTitle(list_num, title);
			}
		}
	}

	/**
	 * Stores the title under CONTACT_CR plus the cached id, for example the key CONTACT_CR:42 for
	 * id 42. commit writes synchronously.
	 */
	private void updateCustomRingtoneTitle(int list_num, String title) {
		SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(CONTACT_CR + mContactList.get(list_num).getId(), title);
		editor.commit();
	}

	private void updateCustomRingtone(int list_num, String cr_uri) {
		// Changes only the cached object; the provider keeps its old ringtone until
		// setCustomRingtone runs.
		mContactList.get(list_num).setCustomRingtone(cr_uri);
	}
	
	/**
	 * The cached list itself is returned, so changes made by callers appear in the cache; it is
	 * null before prepare and after release.
	 */
	public List<Contact> getContactList() {
	    return mContactList;
	}
	
	public List<Contact> getGroupList() {
	    return mGroupList;
	}

	/**
	 * Queries every group-membership data row and filters them here, keeping rows whose data1
	 * equals gID. Each match yields the aggregated contact_id, the display name and
	 * custom_ringtone. A contact with several raw contacts in the group appears once per row.
	 */
	public List<Contact> getGroupMembers(String gID){
		List<Contact> members = new ArrayList<Contact>();        
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, null,
				ContactsContract.Data.MIMETYPE + "=?",
				new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE },null);
		if (cursor.moveToFirst()) {
			do {
				String id     = cursor.getString(cursor.getColumnIndex("contact_id"));		
				String name   = cursor.getString(cursor.getColumnIndex("display_name"));
				String groupid   = cursor.getString(cursor.getColumnIndex("data1"));
				String sound_id  = cursor.getString(cursor.getColumnIndex("custom_ringtone"));
				// gID must be non-null; rows with a null data1 never match.
				if (gID.equals(groupid)){
					Contact data = new Contact(id, name, sound_id);
					members.add(data);
				}
			} while (cursor.moveToNext());        
		}
		cursor.close();
		return members;
	}

	/**
	 * Same query as getGroupMembers but keeps only raw_contact_id, the id that the cached contact
	 * list and the CONTACT_CR_SETFLG keys use. Integer.valueOf throws for ids outside int range.
	 */
	public List<Integer> getGroupMembersListNum(String gID) {  //グループに属するIDだけを取って来る。
		List<Integer> members = new ArrayList<Integer>();        
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI, null,
				ContactsContract.Data.MIMETYPE + "=?",
				new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE },null);

		if (cursor.moveToFirst()) {
			do {
				String id     = cursor.getString(cursor.getColumnIndex("raw_contact_id"));		
				String groupid   = cursor.getString(cursor.getColumnIndex("data1"));
				if (gID.equals(groupid)){
					Integer data = Integer.valueOf(id);
					members.add(data);
				}
			} while (cursor.moveToNext());        
		}
		cursor.close();
		return members;
	}

	/**
	 * Scans the list linearly and returns the first index whose id string matches, or -1. It
	 * throws NullPointerException if the cache was never prepared.
	 */
	private int getContactListNum(String id){
		for(int i=0; i < mContactList.size(); i++){
			if(mContactList.get(i).getId().equals(id)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Appends the same numeric id to both the Contacts and RawContacts URIs. Both CUSTOM_RINGTONE
	 * constants name the custom_ringtone column, so the second put overwrites the same key and
	 * each update sends one value. The update counts are ignored, so an id that matches no row
	 * changes nothing silently.
	 */
	public void setCustomRingtone(long id, Uri ringtone_uri) {
		Debug.logd("[setCustomRingtone]" + "->>>["+id+"][%s]", ringtone_uri.toString());
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues contentvalues  = new ContentValues();
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
		Uri uri2 = ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
		contentvalues.put(ContactsContract.CommonDataKinds.StructuredName.CUSTOM_RINGTONE, ringtone_uri.toString());
		resolver.update(uri, contentvalues, null, null);
		contentvalues.put(RawContacts.CUSTOM_RINGTONE, ringtone_uri.toString());
		resolver.update(uri2, contentvalues, null, null);
	}

	public void setCustomRingtoneGroup(String gId , Uri ringtone_uri){
		// The flag keys here use the contact_id values returned by getGroupMembers. Each unflagged
		// member is written to the provider, and getId_long throws if an id is not numeric.
		List<Contact> ids = getGroupMembers(gId);

		for(int i=0; i < ids.size(); i++){
			SharedPreferences pref2 = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
			Boolean contactsetFlg= pref2.getBoolean(CONTACT_CR_SETFLG+ids.get(i).getId(), false);
			if(!contactsetFlg){
				setCustomRingtone(ids.get(i).getId_long(), ringtone_uri);
			}
		}
	}

	/**
	 * Collects distinct non-null account names in first-seen order; for example, [a, null, b, a]
	 * gives [a, b].
	 */
	public List<String> extractGroupName(List<Contact> contactList){
		List<String> groups = new ArrayList<String>();
		for(Contact cnt : contactList){
			String aname = cnt.getAccount_name();
			if (aname == null) continue;
			if (groups.contains(aname)) continue;

			groups.add(aname);
		}

		return groups;
	}

	/**
	 * Returns one list per name, in the same order, each holding the contacts whose account name
	 * equals that name. A null name gets an empty list.
	 */
	public List<List<Contact>> extractGroupMembers(List<String> groupName, List<Contact> contactList ){
		List<List<Contact>> result = new ArrayList<List<Contact>>(); //list of group
		for(String tmp : groupName ){
			List<Contact> group = new ArrayList<Contact>();
			for(Contact cnt : contactList){
				if(tmp != null && tmp.equals(cnt.getAccount_name())){
					group.add(cnt);
				}
			}
			result.add(group);
		}

		return result;
	}

	/**
	 * Returns a Contact for the raw contact with this _id, keeping the id string passed in, or
	 * null when no row matches.
	 */
	private Contact getContact_keyID(String id){
		Contact contact = null;
		Cursor cursor = mContext.getContentResolver().query(
				RawContacts.CONTENT_URI, 
				new String[]{RawContacts._ID, 
						ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE,
						RawContacts.ACCOUNT_NAME, 
						RawContacts.ACCOUNT_TYPE, 
						RawContacts.CUSTOM_RINGTONE}, 
						"_id=?",
						new String[]{id},
						null);
		if (cursor.moveToFirst()) {
			do {
				contact = new Contact( id,
						cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE)),
						cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_NAME)),
						cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE)),
						cursor.getString(cursor.getColumnIndex(RawContacts.CUSTOM_RINGTONE)) 
						);
			} while (cursor.moveToNext());        
		}
		cursor.close();
		return contact;
	}	
}
