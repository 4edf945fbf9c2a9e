/*
 * Converts between JSON text and Java maps, lists and objects, using org.json for manual parsing,
 * Gson for typed lists and reflection over public fields for beans. The Object overloads serialize
 * their argument with Gson and then reuse the String overloads. The list methods call jsonToMap or
 * jsonToBean once per array element. Most failures are swallowed and give null, an empty or
 * partial list, or a bare "{". getJson reads an asset file into one string for these parsers.
 */
package com.calrefen.ci101.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Stores every top-level value through getString, so the map holds strings only. Malformed
     * JSON or a non-object root returns null, not an empty map.
     */
    public Map<String, String> jsonToMap(String json) {
        try {
            Map<String, String> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(json);
            //Json的解析类对象
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String str_key = iterator.next().toString();
                if (jsonObject.get(str_key) != null) {
                    map.put(str_key, jsonObject.getString(str_key));
                } else {
                    map.put(str_key, null);
                }
            }
            return map;
        } catch (
                JSONException e) {
            return null;
        }

    }

    /**
     * Keys come from the names Gson writes when it serializes the object; any exception becomes
     * null.
     */
    public Map<String, String> jsonToMap(Object object) {
        try {
            Gson gson = new Gson();
            return jsonToMap(gson.toJson(object));
        } catch (Exception e) {
            return null;
        }
    }

    public <T> List<T> jsonToListBean(Object object, Class<T> clazz) {
        try {
            Gson gson = new Gson();
            return jsonToListBean(gson.toJson(object), clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * On a JSONException the beans built so far are kept, so malformed input gives an empty list
     * rather than null.
     */
    public <T> List<T> jsonToListBean(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonToBean(jsonArray.getString(i), clazz));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * An element that is not a JSON object makes jsonToMap return null, and that null is added to
     * the list; a malformed array throws to the caller.
     */
    public <T> List<Map<String, String>> jsonToListMap(String json, Class<T> clazz) throws JSONException {
        List<Map<String, String>> mlist = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            mlist.add(jsonToMap(jsonArray.getString(i)));
        }
        return mlist;
    }

    /**
     * Instantiates clazz through its no-argument constructor and fills only public fields typed
     * int or Object, inherited ones included, from keys with the same name; other fields keep
     * their defaults. Example: {"age":3,"name":"x"} sets int age to 3 and Object name to "x".
     * Errors on a single field are printed and that field is skipped.
     */
    public <T> T jsonToBean(String json, Class<T> clazz) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        //获取对象的特征
        Field[] fields = clazz.getFields();
        //创建bean对象
        T t = null;
        try {
            t = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            String key = field.getName();
            if (jsonObject.has(key)) {
                try {
                    if (fields[i].getType() == int.class) {
                        fields[i].set(t, jsonObject.get(key) == null ? null : jsonObject.getInt(key));
                    } else if ((fields[i].getType() == Object.class)) {
                        fields[i].set(t, jsonObject.get(key) == null ? null : jsonObject.getString(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return t;
    }

    /**
     * Passing List<clazz> as the type makes Gson build clazz instances rather than generic maps;
     * Gson exceptions reach the caller.
     */
    public <T> List<T> json2List(Object object, Class clazz) {
        ParameterizedType type = new ParameterizedTypeImpl(clazz);
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(object), type);
    }

    public <T> List<T> json2List(String json, Class clazz) {
        ParameterizedType type = new ParameterizedTypeImpl(clazz);
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    /**
     * Elements must be JSON objects here; any failure prints the trace and returns null instead of
     * throwing.
     */
    public List<Map<String, String>> jsonToListMap(String json) {
        List<Map<String, String>> mlist = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                mlist.add(jsonToMap(jsonArray.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return mlist;
    }

    /**
     * Stands for List<clazz> with no owner type, which is enough for Gson to resolve the element
     * type.
     */
    private class ParameterizedTypeImpl implements ParameterizedType {

        Class clazz;

        public ParameterizedTypeImpl(Class cls) {
            clazz = cls;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }


    }

    /**
     * Every public field is written as a quoted toString value, and null as an empty string: int a
     * = 1 and String b = null give {"a":"1","b":""}. A reflection error returns just "{".
     */
    public <T> String beanToJson(T object) {
        StringBuilder str = new StringBuilder("{");
        //得到object内的字段
        Field fields[] = object.getClass().getFields();
        try {
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                str.append("\"" + f.getName() + "\":");
                if (f.get(object) == null) {
                    str.append("\"\","); // 如果字段的值为空，则添加""去补齐格式，否则报错
                } else {
                    str.append(JSONObject.quote(f.get(object).toString()) + ",");
                }
            }
        } catch (Exception e) {
            return "{";
            //出错则返回只创建 { 的字符串
        }
        // Removes the trailing comma; with no fields only "{" remains and the result is "{}".
        if (str.length() > 1) {
            str.deleteCharAt(str.length() - 1);
        }
        str.append("}");
        return str.toString();
    }

    /**
     * Integer values are written unquoted, other values quoted from String.valueOf, and null as
     * "": n=3, s="x" give {"n":3,"s":"x"}, in the map's key order. Long, Double and Boolean values
     * come out quoted, because only the simple name Integer is matched.
     */
    public String mapToJson(Map<String, Object> map) {
        String str = "{";
        Set<String> set = map.keySet();
        for (String key : set) {
            Object value = map.get(key);
            if (value == null) {
                str += "\"" + key + "\":\"\",";
            } else {
                Class<?> valueClass = value.getClass();
                str += "\"" + key + "\":";
                if (valueClass.getSimpleName().equals("Integer")) {
                    str += Integer.parseInt(String.valueOf(value)) + ",";
                } else {
                    str += JSONObject.quote(String.valueOf(value)) + ",";
                }
            }
        }
        str = str.length() > 1 ? str.substring(0, str.length() - 1) : str;
        str += "}";
        return str;
    }

    /**
     * Joins the asset's lines with no separator and closes the reader through try-with-resources;
     * any IOException, such as a missing asset, returns null.
     */
    public String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        //得到资源中的asset数据流
        try {
            AssetManager assetManager = context.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            return null;
        }
        return stringBuilder.toString();
    }
}
