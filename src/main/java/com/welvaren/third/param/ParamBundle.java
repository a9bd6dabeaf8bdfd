/*
 * HashMap of strings. put replaces an existing key, and get returns null for an absent key.
 */
package com.welvaren.third.param;

import java.util.HashMap;

/**
 * 字符串键值参数
 */
public class ParamBundle {
    private final HashMap<String, String> mValues = new HashMap<>();

    public void put(String key, String value) {
        mValues.put(key, value);
    }

    public String get(String key) {
        return mValues.get(key);
    }
}
