/*
 * Wraps ORMLite access to the Music table. Every public operation builds a DaoHandler and passes
 * it to handle, which opens a fresh MusicDbHelper, fetches the Music DAO, runs the handler and
 * closes the helper. Exceptions are printed and swallowed, so callers see null (or -1 from
 * insertOrUpdate) instead of an error. Rows are found by id or by file path, and the path is
 * always bound as a SelectArg.
 */
package jp.lorvevel.ringtone.downloader.common.db.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.db.MusicDbHelper;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;

public class MusicModel {

	private Context mContext;

	/**
	 * A unit of work run against the Music DAO. Its return value becomes handle's result, and any
	 * SQLException it throws turns that result into null.
	 */
	public interface DaoHandler<T> {
		public T run(Dao<Music, Integer> dao) throws SQLException;
	}

	public MusicModel(Context context) {
		mContext = context;
	}

		/**
		 * Opens a new helper on each call; handle and isDataBroken close it in finally, so no
		 * connection outlives one operation.
		 */
		private MusicDbHelper helper() {
			return new MusicDbHelper(mContext);
		}

	/**
	 * レコードの追加、更新
	 * 
	 * 1. filepathにマッチするレコードがあるか
	 * 		a. あれば、そのidを使う
	 * 2. レコード更新
	 * 
	 * @param music
	 * @return
	 */
	public int insertOrUpdate(final Music music) {
		Debug.logd("music inseert: %s", music.toString());

		// An existing row with the same filepath keeps its id and is overwritten; otherwise the
		// row is inserted and read back for its id. A failure in either gives -1.
		Integer music_id = handle(new DaoHandler<Integer>() {
			@Override
			public Integer run(Dao<Music, Integer> dao) throws SQLException {
				// 1.
				Debug.logd("filepath:%s",music.filepath);
				SelectArg filepath = getSelectArg(music.filepath);
				PreparedQuery<Music> prepared = dao.queryBuilder().where().eq(Music.FIELD_NAME_FILEPATH, filepath).prepare();
				List<Music> musics = dao.query(prepared);

				// If several rows share the path, only the first match is used.
				if (musics != null && !musics.isEmpty()) {
					Music music_in_db = musics.get(0);
					// 1.a.
					music.id = music_in_db.id;
					Debug.logd("update!");
					dao.update(music);
					return music.id;
				} else {
					Debug.logd("insert!");
					// 2.
					dao.create(music);
					// The id returned is taken from the row re-read by path, not from the object
					// passed to create.
					Music inserted_music = _singleWithFilePath(dao, music.filepath);
					return inserted_music.id;
				}
			}
		});
		// Unboxing a null from handle would throw, so a failure is mapped to -1 here.
		return music_id == null ? -1 : music_id;
	}

	/**
	 * Musicリストを取得
	 * 
	 * @return
	 */
	public List<Music> all() {
		return handle(new DaoHandler<List<Music>>() {
			@Override
			public List<Music> run(Dao<Music, Integer> dao) throws SQLException {
				List<Music> musics = dao.queryForAll();
				// Even with this fallback, a failed query makes handle return null, so callers can
				// still receive null.
				if (musics == null) {
					musics = new ArrayList<Music>();
				}
				return musics;
			}
		});
	}

	/**
	 * Musicを削除
	 * 
	 * @param id
	 */
	public void delete(final int id) {
		// The deleted-row count is discarded, and a failure is only printed.
		handle(new DaoHandler<Integer>() {
			@Override
			public Integer run(Dao<Music, Integer> dao) throws SQLException {
				return dao.deleteById(id);
			}
		});
	}

	/**
	 * ファイルパスを指定してMusicを削除
	 * 
	 * @param filepath
	 */
	public void deleteByFilePath(final String filepath) {
		handle(new DaoHandler<Integer>() {
			@Override
			public Integer run(Dao<Music, Integer> dao) throws SQLException {
				DeleteBuilder<Music, Integer> builder = dao.deleteBuilder();
				builder.where().eq(Music.FIELD_NAME_FILEPATH, getSelectArg(filepath));
				return dao.delete(builder.prepare());
			}
		});
	}


	/**
	 * Musicを取得
	 * 
	 * @param id
	 * @return
	 */
	public Music single(final int id) {
		return handle(new DaoHandler<Music>() {
			@Override
			public Music run(Dao<Music, Integer> dao) throws SQLException {
				// Returns null when no row has this id or when the query fails.
				return dao.queryForId(id);
			}
		});
	}

	/**
	 * Musicを取得
	 * 
	 * @param filepath ファイルパス
	 * @return
	 */
	public Music singleWithFilepath(final String filepath) {
		return handle(new DaoHandler<Music>() {
			@Override
			public Music run(Dao<Music, Integer> dao) throws SQLException {
				return _singleWithFilePath(dao, filepath);
			}
		});
	}

	private Music _singleWithFilePath(Dao<Music, Integer> dao, String filepath) throws SQLException {
		QueryBuilder<Music, Integer> builder = dao.queryBuilder();
		builder.where().eq(Music.FIELD_NAME_FILEPATH, getSelectArg(filepath));
		List<Music> musics = builder.query();
		
		// Returns the first matching row, or null when none matches.
		return musics.size() >= 1 ? musics.get(0) : null;
	}

	/**
	 * DBが壊れていないかどうかのチェック
	 * 
	 * 単純なSQLを発行して確認する
	 * 
	 * @return 例外が発生したらtrue
	 */
	public boolean isDataBroken() {
		// Any exception while getting the DAO or reading every row counts as broken; a full read
		// that succeeds returns false.
		boolean broken = false;
		Debug.loge("database check");
		MusicDbHelper helper = helper();
		try {
	        Dao<Music,Integer> dao = helper.getDao(Music.class);
	        dao.queryForAll();
    	} catch (Exception e) {
    		Debug.loge("database broken! %s",e.getClass().getName());
    		e.printStackTrace();
    		broken = true;
    	} finally {
	        helper.close();
    	}
    	return broken;
	}

	/**
	 * Generic runner for every DaoHandler. The result stays null if getDao or the handler throws,
	 * and the helper is closed in every case.
	 */
	public <T> T handle(DaoHandler<T> handler) {
		MusicDbHelper helper = helper();
		T result = null;
		try {
			Dao<Music, Integer> dao = helper.getDao(Music.class);
			result = handler.run(dao);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			helper.close();
		}
		return result;
	}

	private SelectArg getSelectArg(String str) {
		// Binding the value as a SelectArg passes it as a query argument, so quotes in a path need
		// no escaping.
		SelectArg arg = new SelectArg();
		arg.setValue(str);
		return arg;
	}
}
