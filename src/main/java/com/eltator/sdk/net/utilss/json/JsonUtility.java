package com.eltator.sdk.net.utilss.json;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class JsonUtility {

    /** JSON 转为 type 的对象；json 为 null 或不是合法 JSON 时返回 null */
    public static Object createStrongObjectFromJSON(Type type, String json) {
        try {
            // Only parse errors are caught; a JSON value that doesn't fit the type can still
            // throw.
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            Log.e("JsonUtility", "not json: " + json);
            return null;
        }
    }
}
