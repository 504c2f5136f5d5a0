/*
 * Reads an XML asset with a pull parser and gathers each string-array nested in a bundle element
 * into a Bundle, with one String[] per array name. start runs the event loop over a stack of open
 * tag names, newest first. inStartTag and inEndTag match the top of that stack against a tag path
 * and share one XmlStringArray, which collects items until the array closes. Each item becomes one
 * encoded string made of its attributes plus the array name.
 */
package jp.lorvevel.operation_board.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApplicationXmlParser {
    protected Context         mContext;
    protected XmlPullParser   mParser;

    public ApplicationXmlParser (Context context) {
        mContext      = context;
        mParser       = Xml.newPullParser();
    }

    public Bundle parse (String path, String packageName) {
        if (path.charAt(path.length()-1) != '/') {
            path = path + "/";
        }
        // Example: path "conf" and package "a.b.c" resolve to the asset "conf/a_b_c.xml"; path
        // must be non-empty because its last character is read.
        packageName = packageName.replaceAll("\\.", "_");
        path = path + packageName + ".xml";
        return parse(path);
    }

    /**
     * Returns null when the asset cannot be opened or parsed. The asset is closed either way.
     */
    public Bundle parse (String path) {
        Bundle args = null;
        InputStream stream = null;
        try {
            stream = mContext.getAssets().open(path);
            args = parseFromStream(stream);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return args;
    }

    public Bundle parseFromStream (InputStream stream) {
        try {
            // Either failure ends in null, so callers cannot tell an unreadable stream from
            // malformed XML; Debug.loge logs even when debug logging is off.
            mParser.setInput(stream, "utf-8");
            return start();
        } 
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (XmlPullParserException ex) {
            ex.printStackTrace();
            Debug.loge("xml pull parser exception");
        }
        return null;
    }

    protected Bundle start() 
            throws XmlPullParserException, IOException 
    {
        Bundle args = new Bundle();
        LinkedList<String> tagStack = new LinkedList<String>();
        XmlStringArray stringArray = new XmlStringArray();
        // This value is overwritten before use: the loop calls next first, so START_DOCUMENT never
        // reaches a hook.
        int eventType = mParser.getEventType();
        
        do {
            eventType = mParser.next();
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    // Pushing before the hook puts the tag just opened at index 0 when inStartTag
                    // runs.
                    tagStack.addFirst(mParser.getName()); /* add first */
                    inStartTag(tagStack, stringArray, args);
                    break;
                }
                case XmlPullParser.TEXT: {
                    inText(tagStack, stringArray, args);
                    break;
                }
                case XmlPullParser.END_TAG: {
                    // The hook runs before the pop, so the closing tag is still at index 0 and
                    // onTags can match it.
                    inEndTag(tagStack, stringArray, args);
                    tagStack.removeFirst(); /* remove first */
                    break;
                }
            }
        } while (eventType != XmlPullParser.END_DOCUMENT);        
        return args;
    }
    
    protected Bundle inStartTag(LinkedList<String> tagStack, XmlStringArray stringArray, Bundle args) {
        if (onTags(tagStack, new String[]{ "string-array", "bundle" })) {
            stringArray.name = getHashParameter().get("name");
            stringArray.items = new LinkedList<String>();
        }
        else if (onTags(tagStack, new String[]{ "item", "string-array", "bundle" })) {
            HashMap<String, String> map = getHashParameter();
            // Setting "key" last overwrites any item attribute of that name: <item name="x"
            // v="1"/> under string-array name="mode" yields {name=x, v=1, key=mode} before
            // encoding.
            map.put("key", stringArray.name);
            String value = StringUtils.encodeStringHash(map);
            stringArray.items.add(value);
        }
        return args;
    }

    protected void inEndTag(LinkedList<String> tagStack, XmlStringArray stringArray, Bundle args) {
        if (onTags(tagStack, new String[]{ "string-array", "bundle" })) {
            // A later array with the same name replaces the earlier one in the Bundle; clear
            // resets the collector for the next array.
            String[] arr = stringArray.items.toArray(new String[0]);
            args.putStringArray(stringArray.name, arr);
            stringArray.clear();
        }
    }

    /**
     * Text content is ignored, so item data must come from attributes.
     */
    protected Bundle inText(LinkedList<String> tagStack, XmlStringArray stringArray, Bundle args) {
        return args;
    }
    
    private boolean onTags(List<String> tagStack, String[] arrays) {
        // Requires strictly more open tags than the path holds, so the path needs an outer
        // ancestor: stack [string-array, bundle, config] matches {"string-array","bundle"}, but
        // [string-array, bundle] alone, size 2, fails.
        if (tagStack.size() > arrays.length) {
            for (int i=0; i<arrays.length; i++) {
                if (!tagStack.get(i).equals(arrays[i])) return false;
            }
            return true;
        }
        return false;
    }

    
    protected Bundle inText(LinkedList<String> tagStack, Bundle args) {
        return args;
    }

    protected HashMap<String, String> getHashParameter() {
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i=0; i<mParser.getAttributeCount(); i++) {
            String key   = mParser.getAttributeName(i);
            String value = mParser.getAttributeValue(i);
            params.put(key, value);            
        }
        return params;
    }

    class XmlStringArray {
        String                name  = null;
        LinkedList<String>    items = null;
        public void clear () {
            name  = null;
            items = null;
        }
    }
}
