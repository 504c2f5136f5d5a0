package jp.lorvevel.ringtone.downloader.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

import jp.lorvevel.ringtone.downloader.common.db.entity.Music;

/**
 * SQLiteの定義。
 */
public class MusicDbHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "music.db";
    
    private static final int DATABASE_VERSION = 1;
    
    private Context mContext;

    /**
     * SQLite格納ディレクトリ（External Storage上のディレクトリを指定）
     *
     * @param context
     */
    public MusicDbHelper(Context context) {
    	
        // The name is an absolute path, so the database lives on external storage rather than in
        // app-private storage.
        super(context, getDatabasePath(context), null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * SQLiteファイルのパスを返す。
     *
     * @param context
     * @return
     */
    public static String getDatabasePath(Context context) {
        // E.g. package com.example.app with storage at /sdcard gives
        // /sdcard/com.example.app/music.db.
        return Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() +  File.separator + DATABASE_NAME; 
    }    
    
    /**
     * This is called when the database is first created. Usually you should
     * call createTable statements here to create the tables that will store
     * your data.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failure is only printed, so the helper still opens and the music table may be missing.
        try {
            TableUtils.createTable(this.connectionSource, Music.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version
     * number. This allows you to adjust the various data to match the new version
     * number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * テーブルを消して作成しなおすメソッド
     */
    public void reCreate() {
    	try {
    		File file = new File(getDatabasePath(mContext));
    		
    		// The drop is skipped when the file is absent and ignores errors; the table is then
    		// created if absent, leaving it empty either way.
    		if(file.exists()){
    			TableUtils.dropTable(connectionSource, Music.class, true);
    		}
    		TableUtils.createTableIfNotExists(connectionSource, Music.class);
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    }
    /**
     * 配信データのインストールされたDBのデータを削除
     * 
     * @return 成功したか
     */
    public boolean deleteDb() {
    	// Returns true when there is no file to delete; false only when the delete itself fails.
    	File file = new File(getDatabasePath(mContext));
    	
    	// DBファイルの存在だけ確認して、中身の確認はしない
    	if (file.exists()) {
    		return file.delete();
    	}
    	return true;
    }
}
