package com.taltelor.mvp.utils;

import java.util.HashMap;

/**
 * A map of a parsed answer, read as text or as a whole number.
 */
public class ExtendMap<K, V> extends HashMap<K, V> {

    /** The value as text (nested JSON stays JSON text); "" when absent. */
    public String getString(K key) {
        V value = get(key);
        return value == null ? "" : value.toString();
    }

    /** The value as a whole number; 0 when absent. */
    public int getInt(K key) {
        V value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = getString(key).trim();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
