/*
 * Static logging helper gated by a boolean preference. Until install supplies SharedPreferences
 * with enable_debuglog true, the d, i, w, v, logm, timing and trace calls do nothing, returning -1
 * where they return int, while e and loge always log. Tags come either from an object's simple
 * class name or from a stack frame formatted as "(line)Class.method". logt_in and logt_out pair up
 * by tag to log elapsed seconds.
 */
package jp.lorvevel.operation_board.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class Debug {
    private static final String  PREFIX_MESSAGE    = "MF: ";
    /**
     * Null until install runs; enableDebugLog treats null as off.
     */
    private static SharedPreferences pref;
    /**
     * Created lazily on the first logt_in while logging is on; holds start times in milliseconds,
     * keyed by tag.
     */
    private static Map<String, Long> timemap;
    
    public static String KEY_ENABLE_DEBUGLOG = "enable_debuglog"; 
    public static void install(SharedPreferences pref) {
        Debug.pref = pref;
    }
    public static void install(Context context) {
        Debug.pref = PreferenceManager.getDefaultSharedPreferences(context);
    }
    public static boolean enableDebugLog() {
        return (pref != null && pref.getBoolean(Debug.KEY_ENABLE_DEBUGLOG, false));
    }
    public static void setEnableDebugLog(boolean on) { 
        // install must come first; the preference write is committed synchronously.
        assert pref != null;
        pref.edit().putBoolean(Debug.KEY_ENABLE_DEBUGLOG, on).commit();
    }

    public static void logt_in(String tag) {
        if (enableDebugLog()) {
            if (timemap == null) {
                timemap = new HashMap<String, Long>();
            }
            timemap.put(tag, System.currentTimeMillis());
        }
    }
    public static void logt_out(String tag) {
        if (enableDebugLog() && timemap != null) {
            // Each logt_out needs a logt_in with the same tag made while logging was on; otherwise
            // unboxing the missing start time throws. Example: start 1000 ms and end 3500 ms give
            // 2.5, logged as "[2.5000][tag]".
            long start = timemap.get(tag);
            long end   = System.currentTimeMillis();
            double len = (end - start) / 1e3;
            logd(String.format("[%3.4f][%s]", len, tag));
        }
    }

    private static int _logd(String msg, int depth) {
        return (enableDebugLog())? Log.d(tag(depth), msg(msg)) : -1;
    }
    public static int logd(String msg, Object ... args) {
        // Formatting happens only when args are given, so a message containing % with no args is
        // logged as is; depth 1 steps past logd's own frame so the tag names logd's caller.
        return (args != null && args.length > 0)?
            _logd(String.format(msg, args), 1):
            _logd(msg, 1);
    }
    
    private static int _logi(String msg, int depth) {
        return (enableDebugLog())? Log.i(tag(depth), msg(msg)) : -1;
    }
    public static int logi(String msg, Object ... args) {
        return (args != null && args.length > 0)?
           _logi(String.format(msg, args), 1):
           _logi(msg, 1);
    }
    
    private static int _logw(String msg, int depth) {
        return (enableDebugLog())? Log.w(tag(depth), msg(msg)) : -1;
    }
    public static int logw(String msg, Object ... args) {
        return (args != null && args.length > 0)?
            _logw(String.format(msg, args), 1):
            _logw(msg, 1);
    }

    private static int _loge(String msg, int depth) {
        // There is no debug-flag check, so errors are logged even before install.
        return Log.e(tag(depth), msg(msg));
    }
    public static int loge(String msg, Object ... args) {
        return (args != null && args.length > 0)?
            _loge(String.format(msg, args), 1):
            _loge(msg, 1);
    }

    /* logs the caller's location as the message */
    public static int logm() {
        // With depth 1, the tag built inside _logd also names logm's caller, so the tag and
        // message match.
        return _logd(tag(0), 1);
    }
    /**
     * depth 0 names logm's caller. tag is called from logm itself, while the tag for _logd needs
     * depth+1 for _logd's own frame.
     */
    public static int logm(int depth) {
        return (enableDebugLog())?
            _logd(tag(depth), depth+1) : -1;
    }
    
    public static int v(Object obj, String msg) {
        return (enableDebugLog())? Log.v(tag(obj), msg(msg)) : -1;
    }
    public static int v(Object obj, String msg, Throwable tr) {
        return (enableDebugLog())? Log.v(tag(obj), msg(msg), tr) : -1;
    }
    public static int d(Object obj, String msg) {
        return (enableDebugLog())? Log.d(tag(obj), msg(msg)) : -1;
    }
    public static int d(Object obj, String msg, Throwable tr) {
        return (enableDebugLog())? Log.d(tag(obj), msg(msg), tr) : -1;
    }
    public static int i(Object obj, String msg) {
        return (enableDebugLog())? Log.i(tag(obj), msg(msg)) : -1;
    }
    public static int i(Object obj, String msg, Throwable tr) {
        return (enableDebugLog())? Log.i(tag(obj), msg(msg), tr) : -1;
    }
    public static int w(Object obj, Throwable tr) {
        return (enableDebugLog())? Log.w(tag(obj), tr) : -1;
    }
    public static void w(Object obj, String msg) {
        if (enableDebugLog()) {
            Log.w(tag(obj), msg(msg));
        }
    }
    public static int w(Object obj, String msg, Throwable tr) {
        return (enableDebugLog())? Log.w(tag(obj), msg(msg), tr) : -1;
    }
    public static int e(Object obj, String msg) {
        return Log.e(tag(obj), msg(msg));
    }
    public static int e(Object obj, String msg, Throwable tr) {
        return Log.e(tag(obj), msg(msg), tr);
    }

    public static void intent(Object obj, Intent intent) {
        // Only the action and categories are logged, each only when present.
        if (intent == null) {
            Debug.d(obj, "intent is null");
            return;
        }
        if (intent.getAction() != null) {
            Debug.d(obj, "ACTION  : " + intent.getAction());
        }
        if (intent.getCategories() != null) {
            Debug.d(obj, "CATEGORY: " + join(",", intent.getCategories().toArray(new String[0])));
        }
    }

    private static String join(String delim, String[] strs) {
        String ret;
        // A null or empty array yields the literal text "null".
        if (strs == null || strs.length < 1) {
            ret = "null";
        }
        else {
            ret = strs[0];
            for (int i=1; i<strs.length; i++) {
                ret = ret + delim + strs[i];
            }
        }
        return ret;
    }

    private static String tag (Object obj) {
        // obj must be non-null; a String is used as the tag itself, and any other object gives its
        // simple class name.
        return (obj instanceof String)? (String) obj : obj.getClass().getSimpleName();
    }
    
    private static String tag (int depth) {
        // skip the VM, Thread and Debug frames to reach the caller
        StackTraceElement elm = Thread.currentThread().getStackTrace()[depth+4];
        // The result reads like "(42)Foo.bar"; for logd, _logd passes depth 1, so index 5 is the
        // frame that called logd.
        String method = elm.getMethodName();
        String classname = elm.getClassName();
        String simpleclass = classname.substring(classname.lastIndexOf('.')+1);
        int linenum = elm.getLineNumber();
        return "("+linenum+")" + simpleclass+"."+method;
    }
    
    private static String msg (String msg) {
        return PREFIX_MESSAGE + msg;
    }
    public static String method(int offset) {
        // Reads the current thread's trace at index offset+1 and returns only the method name.
        StackTraceElement elm = Thread.currentThread().getStackTrace()[offset+1];
        return elm.getMethodName();
    }
    public static void toast(Context context, String text) {
        // Toasts are shown regardless of the debug flag.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
    public static void toast(Context context, int text_id) {
        Toast.makeText(context, text_id, Toast.LENGTH_SHORT).show();
    }
    public static void traceStart(Context context) {
        if (enableDebugLog()) { 
            // Uses the package name as the trace name, and like traceStop runs only while debug
            // logging is on.
            android.os.Debug.startMethodTracing(context.getPackageName());
        }
    }
    public static void traceStart(String name) {
        if (enableDebugLog()) { 
            android.os.Debug.startMethodTracing(name);
        }
    }
    public static void traceStop() {
        if (enableDebugLog()) { 
            android.os.Debug.stopMethodTracing();
        }
    }
}
