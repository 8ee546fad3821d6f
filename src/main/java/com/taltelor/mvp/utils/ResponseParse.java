package com.taltelor.mvp.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the JSON text of an answer into ExtendMaps; nested objects and lists stay JSON text.
 */
public class ResponseParse {

    /** A JSON object as a map; null when the text is not a JSON object. */
    public static ExtendMap<String, Object> parseMapData(String text) {
        try {
            JSONObject object = JSON.parseObject(text);
            if (object == null) {
                return null;
            }
            ExtendMap<String, Object> map = new ExtendMap<>();
            map.putAll(object);
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /** A JSON array of objects as a list of maps; null when the text is not such an array. */
    public static List<ExtendMap<String, Object>> parseMapListData(String text) {
        try {
            JSONArray array = JSON.parseArray(text);
            if (array == null) {
                return null;
            }
            List<ExtendMap<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                ExtendMap<String, Object> map = new ExtendMap<>();
                map.putAll(array.getJSONObject(i));
                list.add(map);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
