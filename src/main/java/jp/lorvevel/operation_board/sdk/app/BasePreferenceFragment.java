/*
 * On Honeycomb and later, this fragment builds the preference UI. It inflates the subclass's XML,
 * lets the hosting BasePreferenceActivity fill list entries through initScreen, and then fills
 * summaries. Its summary logic mirrors the activity's, but it reads PreferenceAccessor through the
 * activity context and walks only this fragment's own screen. It registers its change listener in
 * onStart and removes it in onStop, so summaries follow changes only while the fragment is
 * started.
 */
package jp.lorvevel.operation_board.sdk.app;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.operation_board.sdk.PreferenceAccessor;

/**
 * 
 * <pre>
 * このクラスはSDK11以上でなければ使用できません。
 *         </pre>
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
abstract public class BasePreferenceFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Resource id of the preference XML; it is used both for defaults and for inflating this
     * fragment's screen.
     */
    abstract protected int getPreferenceId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With readAgain false, defaults are written only if setDefaultValues has never run for
        // these preferences before.
        PreferenceManager.setDefaultValues(getActivity(), getPreferenceId(), false);

        addPreferencesFromResource(getPreferenceId());

        // The host activity must be a BasePreferenceActivity, or this cast throws. init runs after
        // initScreen, so for a list preference the getValue() summary replaces the one set from
        // the accessor.
        BasePreferenceActivity activity = (BasePreferenceActivity) this.getActivity();
        activity.initScreen(getPreferenceScreen());
        init(getPreferenceScreen());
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

    @Override
    public void onStart() {
        Debug.logd("Fragment.onStart");
        super.onStart();
        // Pairs with the unregister in onStop, so no callbacks arrive while the fragment is
        // stopped.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        Debug.logd("Fragment.onStop");
        super.onStop();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    public void initSummary(Preference pref) {
        if (pref instanceof PreferenceCategory) {
            PreferenceCategory cat = (PreferenceCategory) pref;

            for (int i = 0; i < cat.getPreferenceCount(); i++) {
                initSummary(cat.getPreference(i));
            }
        } else {
            updateSummary(pref);
        }
    }

    public void updateSummary(Preference pref) {
	// Unlike the activity's version, non-list preferences are ignored here entirely.
	if (pref instanceof ListPreference) {
	    Debug.logd("root key update");
	    ListPreference listPref = (ListPreference) pref;
	    listPref.setSummary(listPref.getValue());

	    String rootKey = pref.getKey(); // xmlに書かれているroot
					    // key
	    String value = listPref.getValue();
	    PreferenceAccessor acc = new PreferenceAccessor(getActivity());
	    if (acc.hasKey(rootKey)) {
		acc.set(rootKey, value);
		Debug.logd("childKey update with " + rootKey);

		// Only this fragment's screen is searched, so dependents on other header screens are not
		// refreshed by this call.
		PreferenceScreen root = getPreferenceScreen();
		for (int i = 0; i < root.getPreferenceCount(); i++) {
		    updateSummaryOfChild(rootKey, root.getPreference(i));
		}
	    }
        }
    }

    /**
     * 子供のsummaryをupdateする。 プレフェレンスがカテゴリだったら、最下層の子供だけを更新する。
     * 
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
	    // A matching dependent always gets getChild's result, and a null result clears its
	    // summary.
	    if (pref.getDependency().equals(rootKey)) {
		Debug.logd("child update on");

		PreferenceAccessor acc = new PreferenceAccessor(getActivity());
		String childValue = acc.getChild(rootKey, pref.getKey(),
			null);
		pref.setSummary(childValue);
	    }
	}
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
        Debug.logd("onSharedPreferenceChanded");
        // findPreference searches only this fragment's screen before the result is passed on.
        Preference pref = findPreference(key);
        updateSummary(pref);
    }
}
