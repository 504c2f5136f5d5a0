/*
 * Maps a ContactType to the resources used by the contact ringtone screens: layout, list item,
 * action bar title and artist color, plus a RingtoneManager type. Each getter compares the wrapped
 * value with equals, so a null ContactType throws NullPointerException on the first call.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.media;

import android.content.Context;
import android.media.RingtoneManager;

import jp.lorvevel.ringtone.downloader.common.media.ContactType;
import jp.lorvevel.ringtone.downloader.hitmusic.R;

@SuppressWarnings("deprecation")
public class ApplicationContactType {
    ContactType mContactType;
    
    public ApplicationContactType(ContactType contactType) {
        mContactType  = contactType;
    }
    
    /**
     * group and individual both give the contact-list layout; any other value keeps the default
     * music-list layout.
     */
    public int getLayout() {
        int layout = R.layout.fragment_music_list_default_ringtone;
        if (mContactType.equals(ContactType.group)) {
            layout = R.layout.fragment_contact_list_ringtone;
        } else if (mContactType.equals(ContactType.individual)) {
            layout = R.layout.fragment_contact_list_ringtone;
        }
        
        return layout;
    }
    
    public int getListItem() {
        // Every branch yields the same contact item layout, so the result does not depend on the
        // type.
        int item = R.layout.fragment_contact_list_ringtone_contact_item;
        if (mContactType.equals(ContactType.group)) {
            item = R.layout.fragment_contact_list_ringtone_contact_item;
        } else if (mContactType.equals(ContactType.individual)) {
            item = R.layout.fragment_contact_list_ringtone_contact_item;
        }
        
        return item;
    }

    public int getRingtoneManagerType() {
        // Always TYPE_RINGTONE, whichever branch is taken.
        int type = RingtoneManager.TYPE_RINGTONE;
        if (mContactType.equals(ContactType.group)) {
            type = RingtoneManager.TYPE_RINGTONE;
        } else if (mContactType.equals(ContactType.individual)) {
            type = RingtoneManager.TYPE_RINGTONE;
        }
        
        return type;
    }

    public String getActionBarTitle(Context context) {
        // group maps to the group title and individual to the individual title; the id is resolved
        // through the given Context.
        int title = 0;
        if (mContactType.equals(ContactType.group)) {
            title = R.string.actionbar_title_group_ringtone;
        } else if (mContactType.equals(ContactType.individual)) {
            title = R.string.actionbar_title_individual_ringtone;
        }
        return context.getString(title);
    }
    
    public int getArtistColor() {
        // Every branch returns the default ringtone artist color.
        int color = R.color.list_item_artist_default_ringtone;
        if (mContactType.equals(ContactType.group)) {
            color = R.color.list_item_artist_default_ringtone;
        } else if (mContactType.equals(ContactType.individual)) {
            color = R.color.list_item_artist_default_ringtone;
        }
        return color;
    }
}
