/*
 * Holds one row read from the contacts provider as strings: an id, a display name, an account name
 * and type, and a custom ringtone URI with a title. The argument constructors first set every
 * field to the empty string and then apply the given values, which may be null when a provider
 * column is null. The no-argument constructor leaves every field null. Group rows reuse this
 * class, with the fifth constructor argument holding the group's system id instead of a ringtone.
 */
package jp.lorvevel.ringtone.downloader.common.media;

import android.net.Uri;

public class Contact {
	private String id;
	private String display_name;
	private String account_name;	//グループ識別は、名前、タイプ
	private String account_type;
	/**
	 * Holds a URI string, or a system id for group rows; setCustomRingtone replaces it without
	 * changing the title.
	 */
	private String custom_ringtone;
	private String custom_ringtone_title;
	
	public Contact() {
	}
	
	/**
	 * Account name, account type and ringtone title keep their empty-string defaults here.
	 */
	public Contact(String id, String display_name, String custom_ringtone) {
		initDefault();
		setId(id);
		setDisplayName(display_name);
		setCustomRingtone(custom_ringtone);
	}
	
	public Contact(String id, String display_name, String aname, String atype, String custom_ringtone) {
		initDefault();
		setId(id);
		setDisplayName(display_name);
		setAccount_name(aname);
		setAccount_type(atype);
		setCustomRingtone(custom_ringtone);
	}
	
	private void initDefault() {
		id = "";
		display_name = "";
		account_name = "";
		account_type = "";
		custom_ringtone = "";
		custom_ringtone_title = "";
	}
	
	public String getId() {
		return this.id;
	}
	
	public long getId_long() {
		// Long.valueOf throws NumberFormatException when id is not a decimal number, including the
		// empty default; the result is unboxed to long.
		return Long.valueOf(id);
	}
	
	public String getDisplayName() {
		return display_name;
	}
	
	public String getAccount_name() {
		return account_name;
	}
	
	public String getAccount_type() {
		return account_type;
	}
	
	public String getCustomRingtone() {
		return custom_ringtone;
	}
	
	/**
	 * custom_ringtone is null after the no-argument constructor or when the provider column was
	 * null; there is no ringtone then, and this returns null.
	 */
	public Uri getCustomRingtoneUri() {
		return this.custom_ringtone == null ? null : Uri.parse(this.custom_ringtone);
	}
	
	public String getCustomRingtoneTitle() {
		return custom_ringtone_title;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setDisplayName(String display_name) {
		this.display_name = display_name;
	}

	public void setAccount_name(String name) {
		this.account_name = name;
	}
	
	public void setAccount_type(String type) {
		this.account_type = type;
	}
	
	public void setCustomRingtone(String custom_ringtone) {
		this.custom_ringtone = custom_ringtone;
	}
	
	public void setCustomRingtoneTitle(String title) {
		this.custom_ringtone_title = title;
	}
}
