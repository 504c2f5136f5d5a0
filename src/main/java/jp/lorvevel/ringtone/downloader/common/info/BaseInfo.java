/*
 * Gson serializes the runtime class, so each subclass's annotated fields appear under their
 * SerializedName keys.
 */
package jp.lorvevel.ringtone.downloader.common.info;

import com.google.gson.Gson;

/**
 * Base of the report parts. The Gson form of the fields is the info's text form.
 */
public class BaseInfo {

    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
