/*
 * Manages the app's ringtone audio files in a per-package folder on external storage, and keeps
 * two records of them in step: the app's own database (MusicModel) and the system media records
 * (SystemMusicModel). Every write goes through insertOrUpdate. It registers the file with the
 * system model first and copies the returned content URI onto the Music before saving it to the
 * app database. all() merges the folder listing with both stores and caches the result in
 * mMusicList. The getCurrentSettings, getCurrentRingtoneTitle and selectMusic lookups read only
 * that cache, so they reflect the last all() or updateExternalMusicList call. setRingtone,
 * setNotification and setAlarm flag the Music, save it, then point the system default for their
 * type at its content URI.
 */
package jp.lorvevel.ringtone.downloader.common.manager;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.db.MusicDbHelper;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.db.model.MusicModel;
import jp.lorvevel.ringtone.downloader.common.db.model.SystemMusicModel;
import jp.lorvevel.ringtone.downloader.common.media.MusicType;
import jp.lorvevel.ringtone.downloader.common.util.MusicGenre;

/**
 * 音楽のcrudを行う
 * 注) エラーハンドリング等は行っていないため呼び出し側で行う
 */
public class MusicManager {

  /**
   * 拡張子
   */
  protected static final String FILE_EXTENSION = "mp3";

  /**
   * mime type
   */
  protected static final String MIME_TYPE = "audio/mp4";

  /**
   * Created once by getInstance and kept for the process, holding the first Context it was given;
   * Context arguments on later calls are ignored.
   */
  private static MusicManager MusicManagerInstance = null;
  /**
   * Replaced by getSubInstance whenever it is null or isReleased reports a null context.
   */
  private static MusicManager MusicManagerSubInstance = null;

  /**
   * Used for every database, content resolver and preference call; isReleased treats null as
   * released.
   */
  private Context mContext;

  /**
   * バックグラウンドでリストを作っておくための変数
   */
  private List<Music> mMusicList;

  /**
   * As a non-static inner class, it can only be created through a MusicManager instance, which is
   * how insertOrUpdate and the set methods throw it.
   */
  public class MusicManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     *
     * @param message
     */
    public MusicManagerException(String message) {
      super(message);
    }
  }

  /**
   * Returns the shared main instance, building it on the first call only.
   */
  public static MusicManager getInstance(Context context) {
    if (MusicManagerInstance == null) {
      MusicManagerInstance = new MusicManager(context);
    }

    return MusicManagerInstance;
  }

  public static MusicManager getSubInstance(Context context) {
    if (MusicManagerSubInstance == null || MusicManagerSubInstance.isReleased()) {
      Debug.logd("[manager] sub instance created");
      MusicManagerSubInstance = new MusicManager(context);
    }

    return MusicManagerSubInstance;
  }
  /**
   * コンストラクタ
   *
   * @param context
   */
  protected MusicManager(Context context) {

    mContext = context;
    // Starts empty, so the cache lookups find nothing until all() or updateExternalMusicList has
    // run.
    mMusicList = new ArrayList<Music>();

  }

  /**
   * filepath生成
   *
   * @param context
   * @param content_rid
   * @param title
   * @return
   */
  public static String getMusicPath(Context context, String content_rid, String title) {

    // Builds <music dir><rid>_<title>.3gp after escaping both parts; rid "A1" with title "a/b"
    // gives "A1_a／b.3gp". forceRestoreMusicFromFile parses names of this same form back into rid
    // and title.
    StringBuilder builder = new StringBuilder(getMusicDir(context));

    content_rid = escapeFileName(content_rid);
    title = escapeFileName(title);

    builder.append(content_rid)
        .append("_")
        .append(title)
        .append(".")
        .append("3gp");

    return builder.toString();
  }

  /**
   * ファイル名に使用できない文字のエスケープ処理
   * @param filename
   * @return
   */
  private static String escapeFileName(String filename) {
    // Swaps each character not allowed in file names for its full-width form, so a title cannot
    // add a path separator. The backslash pattern needs four backslashes: two for Java and two for
    // the regex.
    return filename.replaceAll("[<]", "＜")
        .replaceAll("[>]", "＞")
        .replaceAll("[:]", "：")
        .replaceAll("[*]", "＊")
        .replaceAll("[\"]", "＂")
        .replaceAll("[?]", "？")
        .replaceAll("[/]", "／")
        .replaceAll("[\\\\]", "＼")
        .replaceAll("[|]", "｜");
  }

  /**
   * filepath生成
   *
   * @param context
   * @param filename
   * @return
   */
  public static String getMusicPath(Context context, String filename) {

    // The filename is joined to the music dir as given, with no escaping.
    StringBuilder builder = new StringBuilder(getMusicDir(context));

    builder.append(filename);

    return builder.toString();
  }

  /**
   * directoryパス取得する
   *
   * @param context
   * @return
   */
  public static String getMusicDir(Context context) {

    StringBuilder builder = new StringBuilder();

    // Gives <external storage root>/<package name>/<ringtones dir name>/ with a trailing
    // separator, which is why getMusicPath can append a name directly.
    builder.append(Environment.getExternalStorageDirectory().toString())
        .append(File.separator)
        .append(context.getPackageName())
        .append(File.separator)
        .append(Environment.DIRECTORY_RINGTONES)
        .append(File.separator);

    return builder.toString();
  }

  public static File[] getMusicFileList(Context context) {

    File dir = new File(getMusicDir(context));
    // listFiles returns null when the directory is missing or unreadable, so callers must check
    // for null.
    return dir.listFiles();
  }

  /**
   * 自アプリのMusicファイルをすべて削除する
   *
   * @param context
   * @return　削除実行したファイル数
   */
  public static int deleteAllMusicFiles(Context context) {

    File dir = new File(getMusicDir(context));
    int deleteCount = 0;

    File[] f = dir.listFiles();

    //ディレクトリが存在しない場合
    if (f == null) {
      return deleteCount;
    }

    for (File file : f) {

      //音声ファイル以外
      if (!file.getName().endsWith("3gp")) {
        continue;
      }

      // Only successful deletes are counted, so the result can be below the number of matching
      // files.
      if (file.delete()) {
        deleteCount++;
      }
    }
    return deleteCount;
  }

  public static boolean deleteMusicFile(Context context, String filename) {

    // filename is relative to the music dir, not a full path.
    File file = new File(MusicManager.getMusicPath(context, filename));

    return file.delete();
  }

  /**
   * アプリ内のDBと実ファイルを同期する。
   * (DBに記載があり、実ファイルが存在しない場合、データを削除する)
   * メモリに余裕が必要
   */
  public void synchronizeAll() {

    //ファイル一覧取得
    File[] files = MusicManager.getMusicFileList(mContext);

    // Walks every app record. A record whose path matches a file in the folder is re-registered
    // with the system model; any other record is removed from both stores. Files with no app
    // record are not handled here; forceRestoreFromFile covers those.
    MusicModel appModel = new MusicModel(mContext);
    List<Music> appMusicList = appModel.all();

    SystemMusicModel systemModel = new SystemMusicModel(mContext);

    //ファイル存在チェック
    for (Music data : appMusicList) {

      //ファイルが存在するならDB保存 (no folder means no files)
      if (files != null && hasSamePathFile(files, data.filepath)) {

        // Re-registers the existing file so the system record matches the app record.
        systemModel.insertOrUpdate(data);

      } else {//無いなら削除

        //アプリDB削除
        appModel.deleteByFilePath(data.filepath);
        //システムDB削除
        systemModel.delete(data.filepath);
      }
    }
  }

  /**
   * Each folder file that has no app record is rebuilt by forceRestoreMusicFromFile and saved
   * through insertOrUpdate. An exception from insertOrUpdate stops the loop, and files saved
   * before it stay saved.
   */
  public void forceRestoreFromFile() throws MusicManagerException {
    //ファイル一覧取得
    File[] files = MusicManager.getMusicFileList(mContext);

    MusicModel appModel = new MusicModel(mContext);
    List<Music> appMusicList = appModel.all();

    // Paths already in the app database; forceRestoreMusicFromFile compares them with
    // File.getAbsolutePath.
    List<String> fileList = new ArrayList<String>();
    if (appMusicList != null) {
      for (Music m : appMusicList) {
        fileList.add(m.filepath);
      }
    }

    //DBに存在しないファイルを抜き出す
    if (files != null && files.length > 0) {

      for (File f : files) {

        // Returns null for files that are already recorded or no longer exist.
        Music data = forceRestoreMusicFromFile(fileList, f);
        if (data != null) {
          insertOrUpdate(data);
        }
      }
    }
  }

  /**
   * ファイル内容からMusicオブジェクトを生成する。<br>
   * 呼び出し側でエラーハンドリングする。
   * @param fileList 保存済みチェック用のファイルパスリスト(nullの場合、チェックを行わず常にファイル情報を作成する)
   * @param file
   * @return ファイルが存在しないか保存済みならnull
   */
  public Music forceRestoreMusicFromFile(List<String> fileList, File file) {

    Music music = null;

    if (!file.exists()) {
      return null;
    }

    if (fileList != null && fileList.contains(file.getAbsolutePath())) {
      return null;
    }

    // These defaults stay empty unless the file name or metadata fills them; kana and tieup are
    // never filled.
    String rid = "";
    String title = "";
    String title_kana = "";
    String artist = "";
    String artist_kana = "";
    String tieup = "";
    String filepath = file.getAbsolutePath();

    //ファイル名(rid_title.3gp)を解析する
    String regex = "^([\\w]+?)_(.+)[\\.]3gp$";
    // \w also matches '_', so the rid part is reluctant and the split falls on the first
    // underscore: "A1_my_song.3gp" gives rid "A1" and title "my_song".
    Pattern pattern = Pattern.compile(regex);
    // If the name does not match, for example when it has no underscore or does not end in .3gp,
    // rid and title stay empty but a Music is still built.
    Matcher match = pattern.matcher(file.getName());
    Debug.logd("regex: %s", regex);
    if (match.find()) {
      rid    = match.group(1);
      title  = match.group(2);
    } else {
      Debug.logd("warning! pattern not matched");
    }

    music = new Music(rid, title, title_kana, artist,
        artist_kana, tieup, filepath);

    //SDK Ver 10以上ならメタデータを取得する
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
      Music meta = getMetadataFromFile(file);

      if (meta.title != null && meta.title.length() > 0) {
        music.title = meta.title;
      }

      if (meta.artist != null && meta.artist.length() > 0) {
        music.artist = meta.artist;
      }
    }

    return music;
  }

  @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
  private Music getMetadataFromFile(File file) {
    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    // extractMetadata returns null for an absent tag, which is why the caller checks for null
    // before using a value.
    mmr.setDataSource(file.getAbsolutePath());
    String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
    String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
    try {
      // A failure to release is only printed; the values already extracted are still returned.
      mmr.release();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Only title, artist and filepath are filled; the caller reads just title and artist.
    Music music = new Music("", title, "", artist,
        "", "", file.getAbsolutePath());

    return music;
  }

  /**
   * ファイルパスを指定して、そのリスト中に同一のものがあればtrueを返す
   *
   * @param list
   * @param filepath
   * @return
   */
  private boolean hasSamePathFile(File[] list, String filepath) {

    // An exact string match against File.getPath, so a stored path matches only if it has the same
    // form as the directory listing.
    for (File f : list) {

      if (filepath.equals(f.getPath())) {
        return true;
      }
    }

    return false;
  }

  private Map<String, Music> list2Map(List<Music> list) {

    Map<String, Music> map = new HashMap<String, Music>();

    // Keyed by filepath, so when two records share a path the later one wins.
    for (Music m : list) {
      map.put(m.filepath, m);
    }

    return map;

  }

  public void delete(Music music) {

    // The file is removed first; the result of delete is ignored, so both database records are
    // removed even if the file stays.
    File f = new File(music.filepath);
    if (f.exists()) {
      f.delete();
    }

    MusicModel appModel = new MusicModel(mContext);
    appModel.deleteByFilePath(music.filepath);

    SystemMusicModel systemModel = new SystemMusicModel(mContext);
    systemModel.delete(music.filepath);
  }

  /**
   * すべての音声ファイル、DBデータを削除する
   */
  public void deleteAll() {

    //ファイル削除
    deleteAllMusicFiles(mContext);

    //DBデータ削除
    MusicDbHelper helper = new MusicDbHelper(mContext);
    // Order is files, then the app database, then system records under the music dir.
    helper.deleteDb();

    // システムに登録していたものをすべて削除する
    SystemMusicModel systemModel = new SystemMusicModel(mContext);
    systemModel.deleteAll(getMusicDir(mContext));
  }

  /**
   * Insert or Update app music
   *
   * @param music
   * @throws MusicManagerException
   */
  public int insertOrUpdate(Music music) throws MusicManagerException {

    // The file must exist, otherwise the exception is thrown before either store is touched. The
    // system model runs first because its returned URI is stored in content_uri before the app
    // record is saved. Returns the value from the app model's insertOrUpdate.
    File file = new File(music.filepath);

    if (!file.exists()) {
      throw new MusicManagerException("does not exist file path: " + music.filepath);
    }

    SystemMusicModel systemModel = new SystemMusicModel(mContext);
    Uri content_uri  = systemModel.insertOrUpdate( music);

    MusicModel appModel = new MusicModel(mContext);
    music.content_uri = content_uri.toString();

    return appModel.insertOrUpdate(music); //保存
  }

  /**
   * 全データ取得
   *
   * @return
   */
  public List<Music> all() {

    //ファイル一覧取得
    File[] files = MusicManager.getMusicFileList(mContext);

    MusicModel appModel = new MusicModel(mContext);
    List<Music> appMusicList = appModel.all();
    Map<String, Music> appMap = list2Map(appMusicList);

    SystemMusicModel systemModel = new SystemMusicModel(mContext);
    List<Music> systemMusicList = systemModel.all(getMusicDir(mContext));
    Map<String, Music> systemMap = list2Map(systemMusicList);

    List<Music> result = new ArrayList<Music>();

    if (files != null) {
      for (File f : files) {

        // File.getPath keys here must equal the stored filepath exactly for a file to be found in
        // either map.
        String path = f.getPath();
        Music appMusic = appMap.get(path);
        Music systemMusic = systemMap.get(path);

        //アプリとシステムDBの両方にレコードがある場合のみ、アプリのDBレコード情報を利用する
        if (appMusic != null && systemMusic != null) {
          result.add(appMusic);
        }
      }
    }

    //MusicGenre.NONEか判定
    if (!MusicGenre.isNone()) {
      //ジャンル指定があればシステムの該当ジャンルの音楽を追加する
      String musicGenre = MusicGenre.get();
      // When MusicGenre holds a genre, system tracks of that genre are added after the folder
      // files; they are not checked against files on disk.
      List<Music> genreMusic = systemModel.getMusicListOfGenre(musicGenre);
      result.addAll(genreMusic);
    }

    //リストを常時更新する
    mMusicList = new ArrayList<Music>();
    // The cache is replaced with a fresh copy on every call, so the cached lookups see this
    // result.
    mMusicList.addAll(result);

    return result;
  }

  public void setRingtone(Music music) throws MusicManagerException {
    // A missing content_uri is rejected before any change. The record is saved before the system
    // default is changed, so if saving throws, the default stays as it was.
    if (music.content_uri == null) {
      throw new MusicManagerException("no content_uri");
    }

    //着信フラグON
    music.is_ringtone = true;
    insertOrUpdate(music);

    //実際の着信設定
    RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE,
        Uri.parse(music.content_uri));
  }

  public void setNotification(Music music) throws MusicManagerException {
    // Same steps as setRingtone, for the notification flag and default.
    if (music.content_uri == null) {
      throw new MusicManagerException("no content_uri");
    }

    //通知フラグON
    music.is_notification = true;
    insertOrUpdate(music);

    //実際の通知設定
    RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION,
        Uri.parse(music.content_uri));
  }

  public void setAlarm(Music music) throws MusicManagerException {
    // Same steps as setRingtone, for the alarm flag and default.
    if (music.content_uri == null) {
      throw new MusicManagerException("no content_uri");
    }

    //アラームフラグON
    music.is_alarm = true;
    insertOrUpdate(music);

    //実際のアラーム設定
    RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM,
        Uri.parse(music.content_uri));
  }

  public Music getCurrentSettings(MusicType type) {
    // Searches the cache from the last all(); returns null when no entry matches the current
    // setting.
    List<Music> all = mMusicList;
    int position = -1;

    // line_ringtone and line_notification have no system setting, so their URI is read from app
    // preferences; other types read the system default for type.getRingtoneManagerType().
    if(type.equals(MusicType.line_ringtone) || type.equals(MusicType.line_notification)) {
      //アプリ内設定を確認する
      position = getCurrentSettings(mContext, all, type);
    } else {
      //システム内設定を取得する
      position = getCurrentSettings(mContext, all,
          type.getRingtoneManagerType());
    }

    return (position == -1) ? null : all.get(position);
  }
  private static int getCurrentSettings(Context context,
      List<Music> list,  int type
  ) {
    // The loop does not stop at a hit, so the last matching entry wins; the result is -1 if
    // nothing matches or the list is empty.
    Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);

    int position = -1, i = 0;

    for (Music m : list) {
      if (m.hasUri() && m.getUri().equals(uri)) {

        position = i;
      }
      i++;
    }

    return position;
  }

  /**
   * アプリ独自のリング音設定が本アプリからセットされているか確認する
   * @param context
   * @param list
   * @param type
   * @return
   */
  private static int getCurrentSettings(Context context,
      List<Music> list, MusicType type
  ) {
    SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    String filePath = pref.getString(type.toString(), null);

    Uri uri = Uri.parse("content://media" + filePath);

    int position = -1, i = 0;

    // As in the system variant, the last matching entry wins.
    for (Music m : list) {
      if (m.hasUri() && m.getUri().equals(uri)) {

        position = i;
      }
      i++;
    }

    return position;
  }

  public Music getCurrentSettings(String uri_str) {

    List<Music> list = mMusicList;

    // Returns the first cached entry whose URI string equals uri_str exactly; null or empty input
    // returns null at once.
    if (uri_str == null || "".equals(uri_str)) {
      return null;
    }

    // Entries without a Uri are skipped.
    for (Music m : list) {
      if (m.getUri() == null || "".equals(m.getUri().toString())) {
        continue;
      }
      if (m.hasUri() && m.getUri().toString().equals(uri_str)) {
        return m;
      }
    }
    return null;
  }

  public Uri getCurrentRingtoneUri(MusicType type) {

    SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    // Reads the same preference as the private getCurrentSettings, but returns null for a missing
    // or empty value instead of searching.
    String filePath = pref.getString(type.toString(), null);

    if (filePath == null || filePath.equals("")) {
      return null;
    }

    return Uri.parse("content://media"+filePath);
  }


  /**
   * 現在のリング音に応じたMusicのタイトルを返す
   * @param uri_str
   * @return
   */
  public String getCurrentRingtoneTitle(String uri_str) {

    List<Music> list = mMusicList;

    // Matches the same way as getCurrentSettings(String), but returns the title, and "" rather
    // than null when nothing matches.
    if (uri_str == null || "".equals(uri_str)) {
      return "";
    }

    // Entries without a Uri are skipped.
    for (Music m : list) {
      if (m.getUri() == null || "".equals(m.getUri().toString())) {
        continue;
      }
      if (m.hasUri() && m.getUri().toString().equals(uri_str)) {
        return m.title;
      }
    }
    return "";
  }

  /**
   * resources/rawディレクトリにあるファイルを指定したファイルに配置する
   * @param resource
   * @param file
   */
  public void copyFileToSDCard(int resource, File file) {
    // Copies only when the target is missing, so an existing file is never overwritten, even if
    // its contents differ.
    if(!file.exists()) {
      writeFileFromAssetId(resource, file);
    }

  }

  /**
   * resources/rawファイルの読み込みとファイルの書き出し
   * @param id
   * @param file
   */
  private void writeFileFromAssetId(int id, File file) {

    //ディレクトリの作成
    if(!file.getParentFile().exists()) {
      // The result of mkdirs is ignored; if the folder is still missing, opening the output stream
      // throws, and the catch below handles it.
      file.getParentFile().mkdirs();
    }

    InputStream in = null;
    FileOutputStream out = null;
    try {
      in = mContext.getResources().openRawResource(id);
      out = new FileOutputStream(file);

      byte[] buff = new byte[1024];
      int size;

      // Copies in 1 KB chunks until read signals the end of the stream.
      while((size = in.read(buff)) > 0) {
        out.write(buff, 0, size);
      }

      // Closing inside the try sends a failed close into the catch, which deletes the file; the
      // finally closes the streams again on every path.
      out.close();
      in.close();

    } catch (IOException e) {
      e.printStackTrace();
      // A partial copy is removed, so the next copyFileToSDCard writes the file again.
      file.delete();
    } finally {
      try {
        if (out != null) {
          out.close();
        }
        if (in != null) {
          in.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * ContentProviderに指定したデータがあるかを調べ、なければ最初にデータの登録をしてからUriを返す
   * @param file
   * @return
   */
  public Uri insertContentProviderIfNotExists(File file, String title, String artist) {
    // Looks up the path first, so repeated calls reuse the existing record instead of inserting a
    // duplicate. New records use MIME_TYPE and are flagged as alarm, music, ringtone and
    // notification. Returns the existing URI or the one from insert.
    Uri oldUri = existUriInContentProvider(file.getPath());
    if(oldUri == null) {
      //ContentProviderに登録されていない場合
      ContentValues values = new ContentValues();
      values.put(MediaStore.Audio.Media.DATA, file.getPath());
      values.put(MediaStore.Audio.Media.MIME_TYPE, MIME_TYPE);
      values.put(MediaStore.Audio.Media.TITLE, title);
      values.put(MediaStore.Audio.Media.ARTIST, artist);

      values.put(MediaStore.Audio.Media.IS_ALARM, true);
      values.put(MediaStore.Audio.Media.IS_MUSIC, true);
      values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

      // getContentUriForPath chooses the internal or external audio table from the path.
      final Uri contentProviderUri = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
      oldUri = mContext.getContentResolver().insert(contentProviderUri, values);

    }

    return oldUri;
  }

  /**
   * 音声ファイルのDATA名からContentProviderに登録されているあるかを検索し、
   * 存在している場合にそのUriを取得する。存在してない場合にはnullを返す
   * @param filepath
   * @return
   */
  public Uri existUriInContentProvider(String filepath) {
    Uri findUri = null;

    //取得のためのフィールド指定
    final String[] projection = new String[] {
        MediaStore.Audio.Media._ID,
        MediaStore.Audio.Media.DATA
    };

    // Matches rows of the external audio table whose DATA equals filepath exactly. The first row's
    // _ID is appended to EXTERNAL_CONTENT_URI, so id 42 gives a URI ending in /42.
    Cursor cursor = mContext.getContentResolver().query(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        projection,
        MediaStore.Audio.Media.DATA + " = ?",
        new String[] { filepath }, null
    );

    //カーソルで取得
    if (cursor.getCount() != 0 && cursor.moveToNext()) {
      //列インデックス取得
      int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
      //idを利用してUri取得
      findUri = ContentUris.appendId(
          MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon(),
          cursor.getLong(columnIndex)).build();
    }
    cursor.close();

    return findUri;
  }

  /**
   * titleをファイル名としたファイルを、外部ストレージの着信音ディレクトリ上に生成する。
   * ファイルの重複回避は行わない。
   * @param title
   * @return
   */
  public File createFilePathFromTitle(String title) {
    // Uses the app-specific external files dir, not the getMusicDir folder. The title is not
    // escaped, and the same title always maps to the same file.
    final File path = mContext.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
    return new File(path, title + "." + FILE_EXTENSION);
  }

  /**
   * リスト生成はここ!
   * バックグラウンドで実行しておきたい処理
   */
  public void updateExternalMusicList() {
    // Runs the full merge in all() and caches its result; all() has already filled the cache, and
    // this assigns it again.
    mMusicList = all();
  }

  /**
   * content_uriに一致する音楽を返す
   * @param content_uri
   * @return 見つからなければnull
   */
  public Music selectMusic(String content_uri) {

    if (mMusicList != null) {

      // Scans the cache from the last all() and returns the first entry whose content_uri equals
      // the argument.
      for (Music data : mMusicList) {
        if (data.content_uri.equals(content_uri)) {
          return data;
        }
      }
    }

    return null;
  }

  private boolean isReleased() {

    // True only when mContext is null; getSubInstance uses this to decide whether to build a new
    // sub instance.
    return (mContext == null);
  }
}
