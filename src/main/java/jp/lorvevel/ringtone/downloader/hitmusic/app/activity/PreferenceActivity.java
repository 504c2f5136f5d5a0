/*
 * Debug settings screen whose preferences open configured URLs, delete the stored music files or
 * the database, throw a test exception, or show the database-broken error that starts a report
 * check. The same six preferences are wired twice, in the activity's onCreate and in
 * DebugPreferenceHeader, and both load R.xml.preference_debug. Each key is looked up and skipped
 * when the loaded XML lacks it. The static factory methods build the listeners, so both paths
 * share the same behaviour.
 */
package jp.lorvevel.ringtone.downloader.hitmusic.app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import jp.lorvevel.operation_board.sdk.Debug;
import jp.lorvevel.operation_board.sdk.app.BasePreferenceActivity;
import jp.lorvevel.operation_board.sdk.app.BasePreferenceFragment;
import jp.lorvevel.operation_board.sdk.util.AlertDialogMaker;
import jp.lorvevel.ringtone.downloader.ApplicationConfig;
import jp.lorvevel.ringtone.downloader.common.db.MusicDbHelper;
import jp.lorvevel.ringtone.downloader.common.manager.MusicManager;
import jp.lorvevel.ringtone.downloader.hitmusic.R;
import jp.lorvevel.ringtone.downloader.hitmusic.reporter.ReporterDbCheckTask;

public class PreferenceActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Preference p = findPreference("site_url");
        if (p != null) {
            p.setOnPreferenceClickListener(getListener(this, "site_url", ""));
        }
        p = findPreference("goto_debugpage");
        if (p != null) {
            p.setOnPreferenceClickListener(getListener(this, "site_url", "/debug/"));
        }
        p = findPreference("remove_db");
        if (p != null) {
            p.setOnPreferenceClickListener(getDbRemoveListener(this));
        }
        p = findPreference("remove_file");
        if (p != null) {
            p.setOnPreferenceClickListener(getFileRemoveListener(this));
        }
        p = findPreference("throw_exception");
        if (p != null) {
            p.setOnPreferenceClickListener(getThrowExceptionListener(this));
        }
        p = findPreference("post_database_broken");
        if (p != null) {
            p.setOnPreferenceClickListener(getPostDatabaseBroken(this));
        }
    }

    /**
     * Only DebugPreferenceHeader may be loaded from a header; any other fragment class name is
     * refused.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected boolean isValidFragment (String className) {
        return DebugPreferenceHeader.class.getName().equals(className);
    }

    @Override
    protected int getPreferenceMain() {
        return R.xml.preference_debug;
    }

    @Override
    protected int getPreferenceHeader() {
        return R.xml.preference_headers;
    }

    /**
     * Opens a view intent on the config value named param_name followed by extra; for example,
     * site_url with extra /debug/ opens that site's debug path. Returning false leaves the click
     * unconsumed, so the preference's default handling still runs.
     */
    protected static OnPreferenceClickListener getListener(final Context context, final String param_name, final String extra) {
        return new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Debug.logd("params:" + ApplicationConfig.getInstance(context).params());
                intent.setData(Uri.parse(ApplicationConfig.getInstance(context).params().get(param_name) + extra));
                context.startActivity(intent);
                return false;
            }
        };
    }

    protected static OnPreferenceClickListener getFileRemoveListener(final Activity activity) {
        return new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Files are deleted before the dialog appears, so the dialog only confirms the
                // deletion and nothing is asked first.
                MusicManager.deleteAllMusicFiles(activity);
                AlertDialogMaker.createOkDialog(activity, R.string.dialog_remove_file).show();
                return false;
            }
        };
    }

    protected static OnPreferenceClickListener getDbRemoveListener(final Activity activity) {
        return new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                MusicDbHelper helper = new MusicDbHelper(activity);
                // Deletes the music database immediately, with no confirmation step.
                helper.deleteDb();
                AlertDialogMaker.createOkDialog(activity, R.string.dialog_remove_db).show();

                return false;
            }
        };
    }

    protected static OnPreferenceClickListener getThrowExceptionListener(final Activity activity) {
        return new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Thrown inside a click callback and not caught here, so it reaches the thread's
                // uncaught-exception handling; under TetsujinApplication, the default handler is
                // its BugReporter.
                throw new RuntimeException("this is debug exception");

            }
        };
    }

    protected static OnPreferenceClickListener getPostDatabaseBroken(final Activity activity) {
        return new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Here createErrorDialog yields a builder that create() turns into a dialog; the
                // check task starts only when the dialog button is pressed, not when the
                // preference is clicked.
                Dialog errorDialog = AlertDialogMaker.createErrorDialog(activity, R.string.dialog_error_database_broken, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReporterDbCheckTask task = new ReporterDbCheckTask(activity);
                        task.execute();
                    }
                }).create();

                errorDialog.show();

                return false;
            }
        };
    }

    /**
     * Fragment form of the same screen; its onCreate repeats the activity's wiring with
     * getActivity() as the context, so a change to one list must be copied to the other.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DebugPreferenceHeader extends BasePreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Preference p = findPreference("site_url");
            if (p != null) {
                p.setOnPreferenceClickListener(getListener(getActivity(), "site_url", ""));
            }
            p = findPreference("goto_debugpage");
            if (p != null) {
                p.setOnPreferenceClickListener(getListener(getActivity(), "site_url", "/debug/"));
            }
            p = findPreference("remove_db");
            if (p != null) {
                p.setOnPreferenceClickListener(getDbRemoveListener(getActivity()));
            }
            p = findPreference("remove_file");
            if (p != null) {
                p.setOnPreferenceClickListener(getFileRemoveListener(getActivity()));
            }
            p = findPreference("throw_exception");
            if (p != null) {
                p.setOnPreferenceClickListener(getThrowExceptionListener(getActivity()));
            }
            p = findPreference("post_database_broken");
            if (p != null) {
                p.setOnPreferenceClickListener(getPostDatabaseBroken(getActivity()));
            }
        }

        /**
         * Loads the same XML as getPreferenceMain, so both paths find the same keys.
         */
        @Override
        protected int getPreferenceId() {
            return R.xml.preference_debug;
        }

    }
}
