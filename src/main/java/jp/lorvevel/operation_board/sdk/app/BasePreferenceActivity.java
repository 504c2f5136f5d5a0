/*
 * Serves as the base preference screen: it stores configuration from config.xml and from the
 * launching Intent, then fills list choices and summaries from PreferenceAccessor. onCreate writes
 * the XML defaults and runs setupConfig. Below Honeycomb it also inflates the main screen itself,
 * fills list entries with initScreen, and then fills summaries with init. From Honeycomb on, that
 * work is left to BasePreferenceFragment, which calls back into initScreen. While the activity is
 * started, on pre-Honeycomb devices only, it listens for preference changes. Changing a root list
 * preference then stores the new value and refreshes the summaries of the preferences that depend
 * on it.
 */
package jp.lorvevel.operation_board.sdk.app;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.util.List;

import jp.lorvevel.operation_board.sdk.ApplicationXmlParser;
import jp.lorvevel.operation_board.sdk.BundleAccessor;
import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.operation_board.sdk.PreferenceAccessor;

/**
 * 
 * 
 * <pre>
 * このクラスを継承するアクティビティには、../res/xmlにPreferenceが定義されていること。
 * また、このクラスはandroid.os.Buildを見てPreferenceFragmentを使うかどうかを決めます。
 *         </pre>
 * 
 */
abstract public class BasePreferenceActivity extends
	SherlockPreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener {
    public static String KEY_PREFERENCE_PREFIX =
	"__operation_board__";
    /**
     * Key of the selected config entry; setupConfig also reads the entry list stored under this
     * key in config.xml.
     */
    public static String KEY_PREFERENCE_CONFIG =
	"config";
    /**
     * Intent extra carrying a Bundle of config values from the caller; it is saved after the
     * config.xml values.
     */
    public static String KEY_PREFERENCE_BUNDLE = "bundle";

    /**
     * Fragment使用時のヘッダのリソースIDを返す。
     */
    abstract protected int getPreferenceHeader();

    /**
     * メイン画面のリソースIDを返す。
     */
    abstract protected int getPreferenceMain();

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// readAgain is true, so the XML defaults are re-read on every create; setDefaultValues does
	// not overwrite values already stored.
	PreferenceManager.setDefaultValues(this, getPreferenceMain(), true);
	// Must run before initScreen, because list entries and summaries are read back from the config
	// this stores.
	setupConfig();

	// initScreen sets list entries and accessor-based summaries first. init runs after it, so a
	// list preference ends up with its getValue() as the summary.
	if (!isSupportPreferenceFragment()) {
	    addPreferencesFromResource(getPreferenceMain());
	    initScreen(getPreferenceScreen());
	    init(getPreferenceScreen());
	}
    }

    /**
     * 全Preferenceのsummaryを初期化する。
     * 
     * @param screen
     */
    public void init(PreferenceScreen screen) {
	// 全Preferenceのsummaryをreplace
	if (screen != null) {
	    for (int i = 0; i < screen.getPreferenceCount(); i++) {
		initSummary(screen.getPreference(i));
	    }
	}
    }

    /**
     * config.xmlとIntentのBundleから設定を読み込んで保存する。
     * configが未設定ならば、config.xmlの最初の項目を設定する。
     */
    private void setupConfig() {
	Debug.logd("bundle is ok? "
		+ getIntent().getBundleExtra(KEY_PREFERENCE_BUNDLE));
	Bundle localArgs = new ApplicationXmlParser(this).parse("config.xml");
	saveConfig(localArgs);
	Bundle remoteArgs = getIntent().getBundleExtra(KEY_PREFERENCE_BUNDLE);
	saveConfig(remoteArgs);

	PreferenceAccessor acc = new PreferenceAccessor(this);
	// Runs only when no config is chosen yet: it stores the first entry of config.xml's config
	// list. For example, entries {"a","b"} store "a". A null or empty list leaves the key unset.
	if (acc.get(KEY_PREFERENCE_CONFIG, null) == null) {
	    BundleAccessor bacc = new BundleAccessor(localArgs);
	    String[] entries = bacc.getEntries(KEY_PREFERENCE_CONFIG);
	    if (entries != null && entries.length > 0) {
		acc.set(KEY_PREFERENCE_CONFIG, entries[0]);
	    }
	}
    }

    private void saveConfig(Bundle args) {
	Debug.logd("save bundle");
	// A null bundle, for example when the Intent has no KEY_PREFERENCE_BUNDLE extra, is only
	// logged and nothing is saved.
	if (args == null) {
	    Debug.logd("bundle is null");
	} else {
	    BundleAccessor bacc = new BundleAccessor(args);
	    // Uses the literal "config", the same string as KEY_PREFERENCE_CONFIG.
	    new PreferenceAccessor(this).init("config", bacc);
	    Debug.logd("successfully saved");
	}
    }

    /**
     * プリファレンスの画面作成前に、各Preferenceのキーを設定する。
     * 
     * @param screen
     */
    public void initScreen(PreferenceScreen screen) {
	// Expects a non-null screen; init, by contrast, skips a null one.
	for (int i = 0; i < screen.getPreferenceCount(); i++) {
	    addPreferenceKeys(screen.getPreference(i));
	}
    }

    /**
     * 再帰的呼び出しを用いて、全Preferenceのsummaryを更新する。
     * 
     * @param pref
     */
    public void initSummary(Preference pref) {
	// Categories are only containers and are walked recursively, so leaves nested at any depth
	// reach updateSummary.
	if (pref instanceof PreferenceCategory) {
	    PreferenceCategory cat = (PreferenceCategory) pref;

	    for (int i = 0; i < cat.getPreferenceCount(); i++) {
		initSummary(cat.getPreference(i));
	    }
	} else {
	    updateSummary(pref);
	}
    }

    /**
     * ListPreferenceのsummaryに値を設定し、root keyならば値を保存して
     * 子供のsummaryも更新する。
     * 
     * @param pref
     */
    public void updateSummary(Preference pref) {
	// The summary shows the raw selected value, not its entry label. When the accessor knows this
	// key as a root key, the value is stored there and the whole screen is searched for its
	// dependents. For example, if "server" changes to "b", every preference with dependency
	// "server" shows getChild("server", itsKey).
	if (pref instanceof ListPreference) {
	    Debug.logd("root key update");
	    ListPreference listPref = (ListPreference) pref;
	    listPref.setSummary(listPref.getValue());

	    String rootKey = pref.getKey(); // xmlに書かれているroot
						// key
	    String value = listPref.getValue();

	    PreferenceAccessor acc = new PreferenceAccessor(this);
	    if (acc.hasKey(rootKey)) {
		acc.set(rootKey, value);

		Debug.logd("childKey update with " + rootKey);

		PreferenceScreen root = getPreferenceScreen();
		for (int i = 0; i < root.getPreferenceCount(); i++) {
		    updateSummaryOfChild(rootKey, root.getPreference(i));
		}
	    }
	} else if (pref instanceof CheckBoxPreference) {
		// The checkbox path only logs, and only for the debug-log key; its summary is left
		// unchanged.
		if (pref.getKey().equals(Debug.KEY_ENABLE_DEBUGLOG)){
	    Debug.logd("checkbox preference");
		}
	}
    }

    /**
     * 子供のsummaryをupdateする。 プレフェレンスがカテゴリだったら、最下層の子供だけを更新する。
     * @param rootKey
     * @param pref
     */
    public void updateSummaryOfChild(String rootKey, Preference pref) {
	Debug.logd("update child : " + pref.getKey());

	if (pref instanceof PreferenceCategory) {
	    Debug.logd("child is category");
	    PreferenceCategory cat = (PreferenceCategory) pref;
	    for (int i = 0; i < cat.getPreferenceCount(); i++) {
		updateSummaryOfChild(rootKey, cat.getPreference(i));
	    }
	} else if (pref.getDependency() != null) {
	    if (pref.getDependency().equals(rootKey)) {
		Debug.logd("child update on");

		PreferenceAccessor acc = new PreferenceAccessor(this);
		String childValue = acc.getChild(rootKey, pref.getKey(),
			null);
		pref.setSummary(childValue);
	    }
	}
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPref,
	    String key) {
	Debug.logd("onSharedPreferenceChanded");
	// Looks the changed key up on this activity's screen and passes the result straight to
	// updateSummary.
	Preference pref = findPreference(key);
	updateSummary(pref);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
	// Used only by the header-based UI on Honeycomb and later; the header XML comes from the
	// subclass.
	loadHeadersFromResource(getPreferenceHeader(), target);
    }

    @Override
    protected void onStart() {
	super.onStart();
	// From Honeycomb on, the screen belongs to the fragment, which registers its own listener.
	if (!isSupportPreferenceFragment()) {
	    getPreferenceScreen().getSharedPreferences()
		    .registerOnSharedPreferenceChangeListener(this);
	}
    }

    @Override
    protected void onStop() {
	super.onStop();
	if (!isSupportPreferenceFragment()) {
	    getPreferenceScreen().getSharedPreferences()
		    .unregisterOnSharedPreferenceChangeListener(this);
	}
    }

    private boolean isSupportPreferenceFragment() {
	// Honeycomb is API 11, where PreferenceFragment first exists.
	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 再帰的呼び出しを用いて、全Preferenceに対して
     * PreferenceAccessorから取得したリスト値、またはsummaryを設定する。
     * 
     * @param pref
     */
    private void addPreferenceKeys(Preference pref) {
	if (pref instanceof PreferenceCategory) {
	    PreferenceCategory cat = (PreferenceCategory) pref;
	    for (int i = 0; i < cat.getPreferenceCount(); i++) {
		addPreferenceKeys(cat.getPreference(i));
	    }
	} else {
	    // Preferences without a key are skipped.
	    if (pref.getKey() != null) {
		String rootKey = pref.getKey();
		PreferenceAccessor acc = new PreferenceAccessor(this);

		if (acc.hasKey(rootKey)) {

		    // The stored list is used as both labels and values, so what is shown equals what is
		    // saved. The summary then shows the current stored root value.
		    String[] list = acc.pullDB(rootKey);

		    // 項目名と項目値は同じ値
		    addListPreferenceEntries(pref, rootKey, list, list);
		    pref.setSummary(acc.get(rootKey, null));
		} else {
		    // A non-root leaf shows getChild(dependency, key). Its summary is kept as it was when
		    // that lookup returns null.
		    String parent = pref.getDependency();
		    String childKey = pref.getKey();
		    String cvalue = acc.getChild(parent, childKey, null);
		    Debug.logd("rootkey, childkey, value : " + parent + ","
			    + childKey + "," + cvalue);
		    if (cvalue != null) {
			pref.setSummary(cvalue);
		    }
		}
	    }
	}
    }

    /**
     * ListPreferenceにドロップダウンの項目と項目値を設定する。
     * 
     * @param pref
     * @param childKey
     * @param entries
     * @param entryValues
     */
    private void addListPreferenceEntries(Preference pref, String childKey,
	    String[] entries, String[] entryValues) {
	// Any preference whose key is a root key is cast to ListPreference here.
	ListPreference listPref = (ListPreference) pref;
	Debug.logd("preference entries key: " + entries);
	Debug.logd("preference entry value key: " + entryValues);
	listPref.setEntries(entries);
	listPref.setEntryValues(entryValues);
    }
}
