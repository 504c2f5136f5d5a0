/*
 * Reads and writes the Android MediaStore audio table on external storage, keyed by file path in
 * Media.DATA. Queries go through the context's ContentResolver, and getMusic turns each cursor row
 * into a Music with artist, title, path, content URI, the four type flags and the date added.
 * Writes are built by getContentValues, and insertOrUpdate chooses between insert and update by
 * first looking the path up with single. Genre lookups resolve a genre name to an id on the
 * internal and external volumes, then list that genre's members.
 */
package jp.lorvevel.ringtone.downloader.common.db.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.lorvevel.ringtone.downloader.ApplicationConfig;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;

public class SystemMusicModel {

	/**
	 * All media reads and writes, and the content URIs built in getMusic, use the external audio
	 * volume.
	 */
	private static final Uri MEDIA_URI = Media.EXTERNAL_CONTENT_URI;
	/**
	 * Projection for genre member queries; from it, getMusic reads only artist, title, data, _id,
	 * the four flags and date_added.
	 */
	private static final String[] media_columns = {
        Media.ALBUM,            //アルバム
        Media.ALBUM_ID,         //アルバムID
        Media.ALBUM_KEY,        //アルバムキー
        Media.ARTIST,           //アーティスト
        Media.ARTIST_ID,        //アーティストID
        Media.ARTIST_KEY,       //アーティストキー
        Media.BOOKMARK,         //ブックマーク
        Media.COMPOSER,         //作曲者名
        Media.DURATION,         //再生時間
        Media.IS_ALARM,
        Media.IS_MUSIC,         //音楽かどうか
        Media.IS_NOTIFICATION,
        Media.IS_PODCAST,
        Media.IS_RINGTONE,      //着信音かどうか
        Media.TRACK,            //トラック番号
        Media.YEAR,             //作成年
        Media.DATA,            //ファイルパス
        Media.DATE_ADDED,       //ファイル追加日付
        Media.DATE_MODIFIED,    //ファイル変更日付
        Media.DISPLAY_NAME,     //ファイル名
        Media.MIME_TYPE,        //mime
        Media.SIZE,             //ファイルバイト数
        Media.TITLE,            //title
        Media._ID,              //support id
        Media.TITLE_KEY,        //title key
    };

	/**
	 * Projection for the genre-name lookup; only _ID is read from the result.
	 */
	private static final String[] genre_columns = { 
		Genres.NAME, 
		Genres._ID 
	};

	private Context mContext;

	public SystemMusicModel(Context context) {
		mContext = context;
	}

	private ContentResolver resolver() {
		return mContext.getContentResolver();
	}

	/**
	 * データの追加元になるMusicをsystemから検索
	 * 
	 * @param filepath
	 * @return
	 */
	public Music single(String filepath) {
		ContentResolver resolver = resolver();

		
		// Rows are matched on the exact path. If several match, the loop leaves data holding the
		// last one, and if none match it stays null.
		Cursor cursor = resolver.query(MEDIA_URI, new String[] {}, Media.DATA + " = ?", new String[] { filepath } , null);
		Music data = null;
		while (cursor.moveToNext())	{
			data = getMusic(cursor);
		}
		cursor.close();
		return data;
	}

	/**
	 * データの追加元になるMusicリストをsystemから検索
	 * 
	 * @param filepath
	 * @return
	 */
	public List<Music> search(String filepath) {
		ContentResolver resolver = resolver();
		
		// A null projection returns every column, which covers all the columns getMusic reads.
		Cursor cursor = resolver.query(MEDIA_URI, null, Media.DATA + " = ?", new String[] { filepath} , null);
		
		List<Music> music_list = new ArrayList<Music>();
		while (cursor.moveToNext())	{
			Music data = getMusic(cursor);
			music_list.add(data);
		}
		cursor.close();
		return music_list;
	}

	/**
	 * @return
	 */
	public List<Music> all(String music_directory) {
		ContentResolver resolver = resolver();
		
		// Prefix match: a directory of "/sdcard/tones/" selects every file path that starts with
		// it, including files in subdirectories.
		Cursor cursor = resolver.query(MEDIA_URI, null, Media.DATA + " like ?", new String[] { music_directory + "%"}, null);
		List<Music> music_list = new ArrayList<Music>();
		while (cursor.moveToNext())	{
			Music data = getMusic(cursor);
			music_list.add(data);
		}
		cursor.close();

		return music_list;
	}


	/**
	 * 指定のGenre(ジャンル)のMusicリストをSystemMusicから作成する
	 * 
	 * @param music_genre
	 * @return
	 */
	public List<Music> getMusicListOfGenre(String music_genre) {
		List<Music> musics_return = new ArrayList<Music>();
		
		// The internal volume is searched first, then the external one. Each contributes only when
		// the genre name resolves to exactly one id there, and results are appended in that order.
		long internal_genre_id = getGenreId(MediaStore.Audio.Genres.INTERNAL_CONTENT_URI, music_genre);
		if (internal_genre_id >= 0) {
			musics_return.addAll( getGenreMusicList("internal", internal_genre_id));
		}
		
		long external_genre_id = getGenreId(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, music_genre);
		if (external_genre_id >= 0) {
			musics_return.addAll( getGenreMusicList("external", external_genre_id));
		}
		
		return musics_return;
	}

	/**
	 * MediaURIのMusicを追加または更新
	 *
	 * @param music
	 */
	public Uri insertOrUpdate(Music music) {
		
		Music olds = single(music.filepath);
		
		Uri media_uri;
		// With no row at this path, a new one is inserted and its URI returned. Otherwise the row
		// is updated by path and the URI read earlier from the store is returned, since update
		// yields only a count.
		if (olds == null) {
			media_uri = insert(music);
		} else {
			update(music);
			media_uri = Uri.parse(olds.content_uri);
		}
		
		return media_uri;
	}
	
	/**
	 * MediaURIにMusicを追加
	 *
	 * @param music
	 */
	public Uri insert(Music music) {
		ContentValues values = getContentValues(music);
		
        // Returns the provider's URI for the new row.
        return resolver().insert(MEDIA_URI, values);
	}

	/**
	 * MediaURIのMusic更新
	 *
	 * @param music
	 */
	public int update(Music music) {
		ContentValues values = getContentValues(music);
		
        // Returns the number of updated rows whose path equals music.filepath.
        return resolver().update(MEDIA_URI, values, Media.DATA + " = ?", new String[] { music.filepath });
	}

	/**
	 * MediaURIのMusic削除
	 * 
	 * @param filepath
	 * @return
	 */
    public int delete(String filepath) {
    	
        // Returns the number of deleted rows with exactly this path.
        return resolver().delete(MEDIA_URI, Media.DATA + " = ?" , new String[] { filepath });
    }

	/**
	 * MediaDirectoryの楽曲全削除
	 * 
	 * @param filepath
	 * @return
	 */
    public int deleteAll(String filepath) {
    	// An empty prefix would become the pattern "%" and match every row on the volume, so null
    	// or empty input returns -1 without deleting anything.
    	if (( filepath == null) || (filepath.length() < 1)) {
    		return -1;
    	}
    	
        return resolver().delete(MEDIA_URI, Media.DATA + " like ?" , new String[] { filepath + "%" });
    }
    
	//------------------------------------------------------------------------------------
	// utility methods
	//------------------------------------------------------------------------------------

	/**
	 * Musicから対応するContentValues取得
	 * 
	 * @param music
	 * @return
	 */
	private static ContentValues getContentValues(Music music) {
		ContentValues values = new ContentValues();
		values.put(Media.DATA, music.filepath);
		
		// The MIME type is always the application's constant, whatever the file's actual format.
		values.put(Media.MIME_TYPE, ApplicationConfig.MUSIC_MIME_TYPE);
		
		values.put(Media.ARTIST, music.artist);
		values.put(Media.TITLE, music.title);
		
		values.put(Media.IS_MUSIC, music.is_music);
		values.put(Media.IS_RINGTONE, music.is_ringtone);
		values.put(Media.IS_NOTIFICATION, music.is_notification);
		values.put(Media.IS_ALARM, music.is_alarm);
		
		return values;
	}

	/**
	 * 配置データからMusicデータ取得
	 * 
	 * @param cursor
	 * @return
	 */
	private Music getMusic(Cursor cursor) {
		// Every field starts null, and only the fields read below are filled in.
		Music music = new Music(null, null, null, null, null, null, null);
		
		int columnIndex = cursor.getColumnIndex(Media.ARTIST);
		music.artist = cursor.getString(columnIndex);
		
		columnIndex = cursor.getColumnIndex(Media.TITLE);
		music.title = cursor.getString(columnIndex);
		
		// 配信データ登録時にファイルパスをキーに検索するため
		columnIndex = cursor.getColumnIndex(Media.DATA);
		music.filepath = cursor.getString(columnIndex);
		
		columnIndex = cursor.getColumnIndex(Media._ID);
		StringBuilder content_uri = new StringBuilder();
		// The content URI is the volume URI plus "/" plus _ID; for example, id 42 gives MEDIA_URI
		// followed by "/42".
		content_uri.append(MEDIA_URI.toString()).append(File.separator).append(cursor.getString(columnIndex));
		music.content_uri = content_uri.toString();
		
		columnIndex = cursor.getColumnIndex(Media.IS_MUSIC);
		// Each flag is true only when the stored integer is exactly 1.
		music.is_music = cursor.getInt(columnIndex) == 1;
		columnIndex = cursor.getColumnIndex(Media.IS_RINGTONE);
		music.is_ringtone = cursor.getInt(columnIndex) == 1;
		columnIndex = cursor.getColumnIndex(Media.IS_ALARM);
		music.is_alarm = cursor.getInt(columnIndex) == 1;
		columnIndex = cursor.getColumnIndex(Media.IS_NOTIFICATION);
		music.is_notification = cursor.getInt(columnIndex) == 1;
		
		columnIndex = cursor.getColumnIndex(Media.DATE_ADDED);
		long epochsec = cursor.getLong(columnIndex);
		// DATE_ADDED is in seconds, and multiplying by 1000 gives the milliseconds Date expects;
		// for example, 1500 s becomes 1500000 ms.
		music.created_at = new Date(epochsec * 1000);
		
		return music;
	}

	/**
	 * Audio.Genresから指定した名前のジャンルのIDを取得する。
	 * 
	 * @param genre
	 * @return 見つけられなかったら-1
	 */
	private long getGenreId(Uri content_uri, String genre) {
		// Stays -1 unless exactly one genre row has this name; zero matches, several matches or
		// any exception all leave -1.
		long genre_id = -1;
		try {
			ContentResolver resolver = resolver();
			Cursor genre_cursor = resolver.query(content_uri, genre_columns, Genres.NAME + " = ?", new String[] { genre }, null);

			int count = genre_cursor.getCount();
			// Moves the cursor onto the single row before _ID is read from it.
			genre_cursor.moveToFirst();
			if (count == 1) {
				genre_id = genre_cursor.getLong(genre_cursor.getColumnIndex(Genres._ID));
			}
			genre_cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return genre_id;
	}

	/**
	 * 指定ジャンルに含まれるMusicリストを取得する。
	 * 
	 * @param genre_id
	 * @return
	 */
	private List<Music> getGenreMusicList(final String volume_name, Long genre_id) {
		List<Music> musics = new ArrayList<Music>();
	
		// Builds the members URI for this genre on the named volume, "internal" or "external".
		Uri genre_music_uri = MediaStore.Audio.Genres.Members.getContentUri(volume_name, genre_id);
		try {
			ContentResolver resolver = resolver();
			
			// Members are read oldest first, by date added.
			Cursor genre_cursor = resolver.query(genre_music_uri, media_columns, null, null, "date_added asc");
	        int count = genre_cursor.getCount();
	        genre_cursor.moveToFirst();
	        
	        for ( int j=0 ; j<count ; j++ ) {
	            Music music = getMusic(genre_cursor);
	            		            
	            // A row is skipped when a Music already collected has an equal getUri(), so each
	            // item appears at most once per volume.
	            Boolean duplication = false;
	            
	            //重複項目追加の確認
	            for (Music check_music : musics) {
					if (check_music.getUri().equals(music.getUri())) {
						duplication = true;
					}
	            }
	            if (!duplication) {
	            	musics.add(getMusic(genre_cursor));
	            }
	            genre_cursor.moveToNext();
	        }
	        genre_cursor.close();		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return musics;
	}
	
}
