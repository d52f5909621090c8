/*
 * Turns JSON text into lists of string maps or into single values, printing and swallowing
 * JSONException so callers get empty results or defaults instead. parseNested picks a node by up
 * to two keys and passes it to parseArray or parseObject. Those helpers read the key and
 * field-name arrays that parseNested stores in instance fields, so they depend on the latest
 * parseNested call, and two calls on one instance share that state. Each single-value getter
 * parses the whole string again for its one key.
 */
package com.beltano.txpd.user.util;

import com.beltano.txpd.user.common.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析类
 */
public class JsonParser {

    /**
     * optString renders a JSON null as the text "null"; the helpers compare against this so they
     * can store the empty string instead.
     */
    private String nullString = "null";
    private String emptyString = "";

    /**将带有上一级的json 转换成listMap
     * @param thisNodeKeys 此节点下json的key
     */
    public List<Map<String, Object>> parseNested(String json, String lastNodeKey, String thisNodeKey, String[] thisNodeKeys, String[] thisNodeFieldsName) {

        this.keys = thisNodeKeys;
        this.fieldNames = thisNodeFieldsName;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (keys.length > 0 && fieldNames.length > 0) {
            if (lastNodeKey == null || thisNodeKey == null) {
                if (lastNodeKey != null) {  //lastNodekey 不为空 则当前节点是lastnode 下
                    JSONObject lastNodeJSONObject;
                    try {
                        // optJSONObject returns null for a missing key or a non-object value, so
                        // the array attempt below covers a list stored under the same key.
                        lastNodeJSONObject = new JSONObject(json).optJSONObject(lastNodeKey);
                        if (lastNodeJSONObject != null) {
                            list = parseObject(lastNodeJSONObject);
                        } else {
                            JSONArray jsonArray = new JSONObject(json).optJSONArray(lastNodeKey);
                            if (jsonArray != null) {
                                list = parseArray(jsonArray);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (thisNodeKey != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(json).optJSONObject(thisNodeKey);
                        if (jsonObject != null) {
                            list = parseObject(jsonObject);
                        } else {
                            JSONArray jsonArray = new JSONObject(json).optJSONArray(thisNodeKey);
                            if (jsonArray != null) {
                                list = parseArray(jsonArray);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {    //直接是 list标格式的json
                    JSONArray jsonArray = null;
                    try {
                        // Text that is not a top-level array throws here, and the list stays
                        // empty.
                        jsonArray = new JSONArray(json);
                        if (jsonArray != null || jsonArray.length() > 0) {
                            list = parseArray(jsonArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                JSONObject lastNodeJSONObject = null;
                try {
                    JSONObject outerJSONObject = new JSONObject(json).optJSONObject(lastNodeKey);
                    // Guards against a missing outer node, which would otherwise throw on the
                    // inner lookup.
                    lastNodeJSONObject = outerJSONObject == null ? null : outerJSONObject.optJSONObject(thisNodeKey);
                    if (lastNodeJSONObject != null) {   //两级只有一级有list标记的情况
                        list = parseObject(lastNodeJSONObject);

                    } else {        //第二级不是对象结构，按数组解析
                        JSONArray jsonArray = outerJSONObject == null ? null : outerJSONObject.optJSONArray(thisNodeKey);
                        if (jsonArray != null) {
                            list = parseArray(jsonArray);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    private String[] keys;  //储存需要解析的字段的key
    private String[] fieldNames;    //储存需要解析的字段的键值

    /**
     * Each object element becomes one map from fieldNames[i] to the text of keys[i]; absent keys
     * and null values map to "", and non-object elements are skipped. Example: keys {"id","nm"},
     * fields {"ID","NAME"} and [{"id":5,"nm":null},{"id":7},3] give
     * [{ID="5",NAME=""},{ID="7",NAME=""}].
     */
    private List<Map<String, Object>> parseArray(JSONArray jsonArray) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Name arrays of different lengths give an empty list rather than an index error.
        if (keys.length == fieldNames.length && jsonArray != null) {

            for (int index = 0; index < jsonArray.length(); index++) {
                Map<String, Object> item = new HashMap<String, Object>();
                JSONObject child = jsonArray.optJSONObject(index);
                if (child != null) {
                    for (int i = 0; i < keys.length; i++) {
                        String key = keys[i];
                        if (child.has(key)) {   //json有需要解析的字段
                            if (i <= keys.length) {
                                item.put(fieldNames[i], child.optString(key, emptyString).equals(nullString) ? emptyString : child.optString(key, emptyString));
                            }
                        } else {    //json没有需要解析的字段
                            item.put(fieldNames[i], emptyString);
                        }
                    }
                    if (item.size() > 0) {
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Applies the same mapping as parseArray to a single object, so the list holds at most one
     * map.
     */
    private List<Map<String, Object>> parseObject(JSONObject obj) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (keys.length == fieldNames.length) {
            Map<String, Object> item = new HashMap<String, Object>();
            if (obj != null) {
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    if (obj.has(key)) {
                        if (i <= keys.length) {
                            item.put(fieldNames[i], obj.optString(key, emptyString).equals(nullString) ? emptyString : obj.optString(key, emptyString));

                        }
                    } else {
                        item.put(fieldNames[i], emptyString);
                    }
                }
                if (item.size() > 0) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * Returns true only when the key holds true, either as a boolean or as the string "true"; a
     * missing key, any other value or unparsable text gives false.
     */
    public boolean getBoolean(String json, String key) {
        boolean value = false;

        try {

            JSONObject jsonObject = new JSONObject(json);
            value = jsonObject.optBoolean(key, false);
            if (value) {
                value = jsonObject.getBoolean(key);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Returns "" when the key is absent or the text is not a JSON object.
     */
    public String getString(String json, String key) {
        String value = "";

        try {

            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key)) {  //json 有对应key
                value = jsonObject.getString(key);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Returns 0 when the key is absent, when its value cannot be read as a number, or when the
     * text cannot be parsed.
     */
    public int getInt(String json, String key) {
        int value = 0;

        try {

            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key)) {
                value = jsonObject.optInt(key, 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Works like getString but reads through optString and logs each value it finds via
     * AppLog.debug.
     */
    public String getStringWithLog(String json, String key) {
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key)) {  //json 有对应key
                value = jsonObject.optString(key, "");
                AppLog.debug("json字符串: " + value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Gives the same result as getBoolean; only a true value is logged.
     */
    public boolean getBooleanWithLog(String json, String key) {
        boolean value = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            value = jsonObject.optBoolean(key, false);
            if (value) {
                value = jsonObject.getBoolean(key);
                AppLog.debug("json布尔值: " + value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    // Other names the callers use for the methods above
    public List<Map<String, Object>> parseList(String json, String lastNodeKey, String thisNodeKey, String[] thisNodeKeys, String[] thisNodeFieldsName) { return parseNested(json, lastNodeKey, thisNodeKey, thisNodeKeys, thisNodeFieldsName); }
    public String getValue(String json, String key) { return getString(json, key); }
    public String parseValue(String json, String key) { return getString(json, key); }
    public boolean getResultFlag(String json, String key) { return getBoolean(json, key); }
}
