/*
 * Snapshots the device's SDK level, release name, model and build ID, serialized under the keys
 * sdk_int, release, model and id.
 */
package jp.lorvevel.ringtone.downloader.common.info;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

public class BuildInfo extends BaseInfo {


    @SerializedName("sdk_int")
    private int sdkInt;
    @SerializedName("release")
    private String release;
    @SerializedName("model")
    private String model;
    @SerializedName("id")
    private String id;
    /**
     * Values are read from Build once, here; the getters never read Build again.
     */
    public BuildInfo() {
        sdkInt = Build.VERSION.SDK_INT;
        release = Build.VERSION.RELEASE;
        model = Build.MODEL;
        id = Build.ID;
    }
    public String getRelease(){
        return this.release;
    }
    public String getModel(){
        return this.model;
    }
    public String getId(){
        return this.id;
    }
    public int getSdkInt() {
        return sdkInt;
    }
}
