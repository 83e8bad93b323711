/*
 * Static, stateless JSON helpers: parse a JSON array text into strings, rename object keys from
 * underscores to camel case, and serialize PaymentResult lists.
 */
package com.welvimex.www.utils;

import com.welvimex.www.logical.PaymentResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JSONUtil {

    /**
     * Unity传来的json数组文本转为列表，无法解析时为空列表
     */
    public static List<String> convertUnityJsonList(String jsonArray) {
        List<String> list = new ArrayList<>();
        try {
            // A parse failure, including null text, leaves the list empty. An error partway
            // through the loop keeps the elements added before it.
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            LogUtil.e("convertUnityJsonList error: " + jsonArray);
        }
        return list;
    }

    /**
     * 数组中每个对象的key由下划线转为驼峰，如 expiry_time -> expiryTime
     */
    public static JSONArray lineToHump(JSONArray array) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            if (item instanceof JSONObject) {
                JSONObject obj = (JSONObject) item;
                JSONObject hump = new JSONObject();
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    StringBuilder sb = new StringBuilder();
                    boolean upper = false;
                    // An underscore marks the next character for upper case only once something
                    // has been written. So "expiry_time" gives "expiryTime", "_id" gives "id",
                    // "a__b" gives "aB", and a trailing underscore is dropped.
                    for (char ch : key.toCharArray()) {
                        if (ch == '_') {
                            upper = sb.length() > 0;
                        } else {
                            sb.append(upper ? Character.toUpperCase(ch) : ch);
                            upper = false;
                        }
                    }
                    // If two keys map to the same name, such as "a_b" and "aB", the one met later
                    // in iteration order overwrites the other.
                    hump.put(sb.toString(), obj.get(key));
                }
                item = hump;
            }
            // Elements that are not objects, such as strings or nested arrays, are copied
            // unchanged. Only the top-level keys of each object are renamed.
            result.put(item);
        }
        return result;
    }

    /**
     * null时为空数组
     */
    public static JSONArray list2JSONArray(ArrayList<PaymentResult> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (PaymentResult result : list) {
                array.put(result.toJSONObject());
            }
        }
        return array;
    }
}
