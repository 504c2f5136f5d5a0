/*
 * Turns a Throwable into its class name, its message and one string per stack frame for
 * serialization. A null Throwable leaves every field null.
 */
package jp.lorvevel.ringtone.downloader.common.info;

import com.google.gson.annotations.SerializedName;

public class ExceptionInfo extends BaseInfo {

    @SerializedName("name")
    private String name;
    @SerializedName("message")
    private String message;
    @SerializedName("stack_traces")
    private String[] stackTraces;

    public ExceptionInfo(Throwable t) {
        if (t != null) {
            name = t.getClass().getName();
            message = t.getMessage();

            StackTraceElement[] elements = t.getStackTrace();
            if (elements != null) {
                stackTraces = new String[elements.length];
                int i = 0;
                for (StackTraceElement e : elements) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(e.getClassName()).append("#");
                    builder.append(e.getMethodName()).append(":");
                    builder.append(e.getLineNumber());
                    stackTraces[i] = builder.toString();
                    i++;
                }
            } else {
                stackTraces = null;
            }
        }
    }

    @Override
    public String toJson() {
        //StackTracesが無いときは空配列 [] を返す
        return stackTraces == null ? "[]" : super.toJson();
    }
}
