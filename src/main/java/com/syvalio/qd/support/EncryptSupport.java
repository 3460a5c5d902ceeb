/*
 * Builds a signing string from a JSON object. It takes every top-level field except prop, plus
 * every key=value pair found inside prop, sorts them by key and joins them without separators
 * between two seashell literals.
 */
package com.syvalio.qd.support;

import com.google.gson.Gson;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 加密字符串生成
 */

public class EncryptSupport {

    private static Comparator comparator = Collator.getInstance(Locale.ENGLISH);

    public static String getEncryptStr(String prop_key_Json) {
        // Gson turns numbers into Double here, so a JSON 1 becomes the text 1.0, and prop becomes
        // a map whose toString looks like {c=3}.
        Map map = new Gson().fromJson(prop_key_Json, Map.class);
        List<String> keys = new ArrayList<>();
        Map<String,String> key_map = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        sb.append("seashell");
        String prop = "";
        String propKey = "";
        for(Object entry: map.entrySet()){
            propKey = String.valueOf(((Map.Entry) entry).getKey());
            String value = String.valueOf(((Map.Entry) entry).getValue());
            if (!propKey.equals("prop")){
                keys.add(propKey);
                key_map.put(propKey,value);
            }else{
                prop =  value;
            }
            prop = prop.replace("{", "").replace("}", "");
        }
        Map<String,String> prop_map = new HashMap<>();
        // Entries without = are dropped, and for a=b=c only b is kept. A key present both at top
        // level and in prop is listed twice, each time with the prop value.
        String[] prop_line = prop.split(",");
        for(String item:prop_line){
            String[] s = item.split("=");
            if (s.length>=2){
                prop_map.put(s[0],s[1]);
            }
        }

        for(Object entry: prop_map.entrySet()){
            String key = String.valueOf(((Map.Entry) entry).getKey());
            String value = String.valueOf(((Map.Entry) entry).getValue());
            keys.add(key);
            key_map.put(key,value);
        }
        Collections.sort(keys, comparator);
        for (int i = 0; i < keys.size(); i++) {
            sb.append(keys.get(i)).append("=").append(key_map.get(keys.get(i)));
        }
        sb.append("seashell");
        // Example: {"b":"2","a":"x","prop":{"c":"3"}} gives seashella=xb=2c=3seashell.
        return sb.toString().replace(" ","");
    }
}
