/*
 * Gathers storage state for diagnostics: where external storage is, the status of the directory
 * above the music directory, the status of the database file in it, and whether a temporary file
 * can be created and deleted there. Everything is measured once, in the constructor through init.
 * Each nested class probes one file when it is built.
 */
package jp.lorvevel.ringtone.downloader.common.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;

import jp.lorvevel.ringtone.downloader.common.db.MusicDbHelper;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;

public class SdStatusInfo extends BaseInfo {

    @SerializedName("sdcard_location")
    private String sdcardLocation;
    @SerializedName("project_dir")
    private FileStatus projectDirStatus;
    @SerializedName("database_file")
    private FileStatus databaseFileStatus;
    @SerializedName("tmp_file")
    private FileCreateStatus tmpfileCreateStatus;

    public SdStatusInfo(Context context) {
        init(context);
    }

    private void init(Context context) {
        sdcardLocation = Environment.getExternalStorageDirectory().toString();
        // The project directory is taken as the parent of the music directory, and the database
        // file is looked up inside it by MusicDbHelper.DATABASE_NAME.
        File projectDir = new File(MusicManager.getMusicDir(context));
        projectDir = projectDir.getParentFile();
        projectDirStatus = new FileStatus(projectDir);
        File f = new File(projectDir.getPath() + File.separator + MusicDbHelper.DATABASE_NAME);
        databaseFileStatus = new FileStatus(f);

        tmpfileCreateStatus = new FileCreateStatus(context);
    }

    public String getSdcardLocation() {
        return sdcardLocation;
    }

    public FileStatus getDatabaseFileStatus() {
        return this.databaseFileStatus;
    }

    public FileCreateStatus getFileCreateStatus() {
        return this.tmpfileCreateStatus;
    }

    public class FileStatus {
        @SerializedName("exist")
        public boolean isExist;
        @SerializedName("length")
        public long length;
        @SerializedName("path")
        public String path;
        @SerializedName("last_modified")
        public long lastModified;
        @SerializedName("execute")
        public boolean canExecute;
        @SerializedName("read")
        public boolean canRead;
        @SerializedName("write")
        public boolean canWrite;

        /**
         * For a missing file, isExist is false, and length and lastModified are 0 as java.io.File
         * reports them.
         */
        public FileStatus(File f) {
            isExist = f.exists();
            path = f.getPath();
            length = f.length();
            lastModified = f.lastModified();

            // The three permission flags are read only on API 9 and above; below that they stay
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                initV9(f);
            }
        }

        @SuppressLint("NewApi")
        public void initV9(File f) {
            canExecute = f.canExecute();
            canRead = f.canRead();
            canWrite = f.canWrite();
        }
    }

    public class FileCreateStatus {
        @SerializedName("create")
        public boolean canCreate;
        @SerializedName("delete")
        public boolean canDelete;

        public FileCreateStatus(Context context) {
            File f = new File(MusicManager.getMusicDir(context));
            f = f.getParentFile();
            // Probes a file named tmp.txt in the same parent directory that init inspects.
            File tmpfile = new File(f.getPath() + File.separator + "tmp.txt");
            canCreate = checkCreate(tmpfile);
            // canDelete is tested only after a successful create, and otherwise stays false. It is
            // true when the file is gone after the delete.
            if (canCreate) {
                tmpfile.delete();
                canDelete = !tmpfile.exists();
            }
        }

        /**
         * Reports success whenever createNewFile throws no IOException, whether or not a new file
         * was made.
         */
        private boolean checkCreate(File f) {
            boolean result = false;
            try {
                f.createNewFile();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }
    }
}
