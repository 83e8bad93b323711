/*
 * Computes the request sign. Selected parameter values, without their keys, are sorted as strings,
 * joined with "|" and hashed with MD5Util.toMD5. The interface methods delegate to the JSON
 * variant, which FTPHttpAgency installs on its client. getSignName gives "sign", a key both
 * variants also leave out, so an existing sign never feeds its own digest.
 */
package com.welvimex.www.http;

import android.text.TextUtils;

import com.welvimex.www.httpcenter.ISignWayExt;
import com.welvimex.www.utils.MD5Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密签实现此类
 */

public class HeaderSignWay implements ISignWayExt {
    @Override
    public String getSign(JSONObject jsonObject) {
        return this.getSign(null, jsonObject);
    }

    @Override
    public String getSign(String url, JSONObject jsonObject) {
        return getSign1(url, jsonObject);
    }

    @Override
    public String getSignName() {
        return "sign";
    }

    public static String getSign1(String url, JSONObject jsonObject) {
        String[] signExcludeParams;
        // Paths ending in "check", such as /payment/check used by verifyOrder, also leave user_ids
        // and payment_type out of the sign. Key matching ignores case.
        if (url != null && url.endsWith("check")) {
            signExcludeParams = new String[]{"sign", "ext", "device", "user_ids", "payment_type"};
        } else {
            signExcludeParams = new String[]{"sign", "ext", "device"};
        }
        ArrayList<String> values = new ArrayList<String>();
        // 获取value
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            boolean isNeed = true;
            for (String excludeParam : signExcludeParams) {
                if (excludeParam.equalsIgnoreCase(key)) {
                    isNeed = false;
                    break;
                }
            }
            if (isNeed) {
                try {
                    // An array value adds one string: its non-empty elements concatenated with no
                    // separator. It adds nothing if every element is empty. Example: ["a","","b"]
                    // adds "ab".
                    if (jsonObject.get(key) instanceof JSONArray) {
                        JSONArray list = jsonObject.getJSONArray(key);
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < list.length(); i++) {
                            if (!TextUtils.isEmpty(list.getString(i))) {
                                stringBuilder.append(list.getString(i));
                            }
                        }
                        if (stringBuilder.length() > 0) {
                            values.add(stringBuilder.toString());
                        }
                    } else if (jsonObject.get(key) != null) {
                        values.add(jsonObject.get(key) + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        //对参数进行排序得出要签名的字符串
        Object[] objects = values.toArray();
        // Sorting compares the values, not the keys, as strings. Values "2" and "10" sort to
        // "10","2" and are joined as "10|2", with no trailing separator.
        Arrays.sort(objects);
        String sortParamStr = TextUtils.join("|", objects);
        return MD5Util.toMD5(sortParamStr);
    }

    /**
     * Always leaves out the same five keys, whatever the URL. Unlike the JSON variant, it puts "|"
     * after every value, including the last. For main's map the kept values sort to
     * 1,100009,1001,123,123456789,180,200,PSU, giving "1|100009|1001|123|123456789|180|200|PSU|"
     * before hashing.
     */
    public static String getSign1(HashMap<String, String> params) {
        String[] signExcludeParams = {"sign", "ext", "device", "user_ids", "payment_type"};

        ArrayList<String> arrayList = new ArrayList<String>();
        for (String key : params.keySet()) {
            boolean isNeed = true;
            for (String excludeParam : signExcludeParams) {
                if (excludeParam.equalsIgnoreCase(key)) {
                    isNeed = false;
                    break;
                }
            }
            if (!isNeed) {
                continue;
            }
            try {
                arrayList.add(params.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //对参数进行排序得出要签名的字符串
        Object[] objects = arrayList.toArray();
        Arrays.sort(objects);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            joined.append(objects[i]);
            joined.append("|");
        }
        // 对签名的字符串加密
        return MD5Util.toMD5(joined.toString());
    }

    /**
     * Prints the sign for a fixed sample map. The map's sign, ext and device entries are dropped
     * before hashing.
     */
    public static void main(String args[]) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("app_id", "100009");
            params.put("user_id", "123");
            params.put("product_id", "1001");
            params.put("price", "200");
            params.put("base_price", "180");
            params.put("currency", "PSU");
            params.put("time", "123456789");
            params.put("system", "1");
            params.put("sign", "111111");
            params.put("ext", "222222");
            params.put("device", "555");
            System.out.println(HeaderSignWay.getSign1(params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
