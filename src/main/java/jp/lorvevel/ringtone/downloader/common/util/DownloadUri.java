/*
 * Parses a link uri's query parameters into song metadata and refuses links that lack a required
 * one. From those fields it builds the http download url for the file, signed with a digest of the
 * file name. toMusic turns the fields into a Music entry flagged for every use, and toString dumps
 * them for logging.
 */
package jp.lorvevel.ringtone.downloader.common.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.ringtone.downloader.common.db.entity.Music;
import jp.lorvevel.ringtone.downloader.common.exception.BrokenUrlException;

import org.apache.commons.codec.binary.Hex;

/**
 * ダウンロードリンクURIを保持するクラス
 * ダウンロードURIを作成し、追加処理を行うdigestのファイル処理を行う
 */
public class DownloadUri {
	// model key
	public String hostname;
	public String filename;
	public String title;
	public String title_kana;
	public String artist;
	public String artist_kana;
	public String tieup;
	public String content_rid;
	public boolean sample;

	// digest
	private static final String DIGEST_ALGORITHM = "SHA-256";
	private static final String DIGEST_KEY = "YOUR_DIGEST_KEY";

	// download url
	private static final String DOWNLOAD_SCHEME = "http";
	private static final String DOWNLOAD_PATH = "/content/download";

	/**
	 * host, file and title must be non-empty; title_kana, artist, artist_kana and tieup may be
	 * empty but not absent. rid is optional, so content_rid may be null.
	 */
	public DownloadUri(Uri uri) throws BrokenUrlException {

		hostname = uri.getQueryParameter("host");
		filename = uri.getQueryParameter("file");

		title = uri.getQueryParameter("title");
		title_kana = uri.getQueryParameter("title_kana");
		artist = uri.getQueryParameter("artist");
		artist_kana = uri.getQueryParameter("artist_kana");
		tieup = uri.getQueryParameter("tieup");

		content_rid = uri.getQueryParameter("rid");

		// check broken: the cleaning below needs every text parameter, tieup and the kana ones too
		if(TextUtils.isEmpty(hostname)
				|| TextUtils.isEmpty(filename)
				|| TextUtils.isEmpty(title)
				|| title_kana == null || artist == null || artist_kana == null || tieup == null) {

			Debug.logd("broken ex: hostname:%s, filename:%s, title:%s", hostname, filename, title);
			Debug.logd("uri: %s", uri.toString());
			throw new BrokenUrlException();
		}

		// download_uriに 区切り文字が入ることを防ぐために措置
		String from_letters = "[¥¥+]";
		String to_letters = " ";
		// Replaces every ¥ and + with a space; for example, "a+b¥c" becomes "a b c".
		filename = filename.replaceAll(from_letters, to_letters);
		title = title.replaceAll(from_letters, to_letters);
		title_kana = title_kana.replaceAll(from_letters, to_letters);
		artist = artist.replaceAll(from_letters, to_letters);
		artist_kana = artist_kana.replaceAll(from_letters, to_letters);
		tieup = tieup.replaceAll(from_letters, to_letters);

		String sample_tag = uri.getQueryParameter("sample");
		// Only the exact value "1" turns sample on; a missing or different value leaves it false.
		sample = TextUtils.equals(sample_tag, "1");
	}

	public String url(Context context) {
		Uri.Builder builder = new Uri.Builder();

		builder.scheme(DOWNLOAD_SCHEME);
		builder.authority(hostname);
		builder.path(DOWNLOAD_PATH);
		builder.appendQueryParameter("file", filename);
		builder.appendQueryParameter("digest", makeDigestFile(filename));

		return builder.build().toString();
	}

	/**
	 * ダウンロードファイルのdigestを生成する
	 * <p>
	 * アルゴリズムは、 filename に固定のdigestKeyを加えた文字列から
	 * SHA-256ハッシュを生成し、 16進数で出力する
	 * 
	 * @param filename
	 * @return 16進数のdigest文字列
	 */
    public String makeDigestFile(String filename) {
        String digest = null;
        try {
            StringBuilder builder = new StringBuilder(filename);
            builder.append(DIGEST_KEY);

            MessageDigest messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            // getBytes uses the platform default charset, so the digest of a non-ASCII file name
            // depends on that charset.
            messageDigest.update(builder.toString().getBytes());

            byte[] digestData = messageDigest.digest();
            // A SHA-256 digest is 32 bytes, so the result is 64 lowercase hex characters; it stays
            // null if the algorithm is unavailable.
            digest = String.valueOf(Hex.encodeHex(digestData));
        } catch (NoSuchAlgorithmException e) {
        	e.printStackTrace();
        }

        return digest;
    }

    @Override
	public String toString() {
    	StringBuilder builder = new StringBuilder();

    	Field[] fields = this.getClass().getDeclaredFields();

    	try {
			for(Field f: fields) {
				// Skipping final fields drops the constants and leaves the nine public fields as
				// unencoded name=value& pairs, in getDeclaredFields order, ending with a trailing
				// ampersand such as "sample=false&".
				if(!Modifier.isFinal(f.getModifiers())) {
					builder.append(f.getName()).append("=").append(String.valueOf(f.get(this))).append("&");
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

    	return builder.toString();
    }

    public Music toMusic(String filepath) {
		Music music = new Music(content_rid, title, title_kana, artist, artist_kana, tieup, filepath);
		// All four use flags are set, so every downloaded file is offered for each kind of sound.
		music.is_music = true;
		music.is_ringtone = true;
		music.is_notification = true;
		music.is_alarm = true;

		return music;
    }
}
