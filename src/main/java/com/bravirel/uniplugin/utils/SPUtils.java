/*
 * Wraps Android SharedPreferences files and caches one wrapper per file name in a static map, so
 * repeated getInstance calls reuse it. A null or blank name falls back to one default file, which
 * the no-argument getInstance uses. Typed put and get methods read and write single keys, each
 * getter with a default-value overload, and every write except the isSync overloads goes through
 * apply. Utils must have been given the Application first, because the constructor asks it for the
 * preferences file.
 */
package com.bravirel.uniplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.SimpleArrayMap;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class SPUtils {
    private SharedPreferences sp;
    /**
     * Keyed by the resolved file name, so blank names share the default file's wrapper.
     */
    private static SimpleArrayMap<String, SPUtils> SP_UTILS_MAP = new SimpleArrayMap<>();

    public static SPUtils getInstance() {
        return getInstance("");
    }

    public static SPUtils getInstance(String spName) {
        // Example: getInstance("  ") and getInstance(null) both resolve to the default name and
        // return the same cached wrapper.
        if (isSpace(spName)) {
            spName = "ytmb";
        }

        SPUtils spUtils = SP_UTILS_MAP.get(spName);
        if (spUtils == null) {
            spUtils = new SPUtils(spName);
            SP_UTILS_MAP.put(spName, spUtils);
        }

        return spUtils;
    }

    private SPUtils(String spName) {
        this.sp = Utils.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory values at once and saves to disk in the background, without
     * reporting failure.
     */
    public void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public void put(String key, String value) {
        this.apply(this.sp.edit().putString(key, value));
    }

    public void put(String key, String value, boolean isSync) {
        if (isSync) {
            this.apply(this.sp.edit().putString(key, value));
        } else {
            this.sp.edit().putString(key, value).commit();
        }

    }

    public String getString(String key) {
        return this.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return this.sp.getString(key, defaultValue);
    }

    public void put(String key, int value) {
        this.apply(this.sp.edit().putInt(key, value));
    }

    public int getInt(String key) {
        // By default a missing key reads as -1 for int, long and float, false for boolean, and an
        // empty string or empty set for strings and sets. A stored -1 therefore cannot be told
        // apart from a missing key without contains.
        return this.getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return this.sp.getInt(key, defaultValue);
    }

    public void put(String key, long value) {
        this.apply(this.sp.edit().putLong(key, value));
    }

    public long getLong(String key) {
        return this.getLong(key, -1L);
    }

    public long getLong(String key, long defaultValue) {
        return this.sp.getLong(key, defaultValue);
    }

    public void put(String key, float value) {
        this.apply(this.sp.edit().putFloat(key, value));
    }

    public float getFloat(String key) {
        return this.getFloat(key, -1.0F);
    }

    public float getFloat(String key, float defaultValue) {
        return this.sp.getFloat(key, defaultValue);
    }

    public void put(String key, boolean value) {
        this.apply(this.sp.edit().putBoolean(key, value));
    }

    public void put(String key, boolean value, boolean isSync) {
        if (isSync) {
            this.apply(this.sp.edit().putBoolean(key, value));
        } else {
            this.sp.edit().putBoolean(key, value).commit();
        }

    }

    public boolean getBoolean(String key) {
        return this.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.sp.getBoolean(key, defaultValue);
    }

    public void put(String key, Set<String> value) {
        this.apply(this.sp.edit().putStringSet(key, value));
    }

    public Set<String> getStringSet(String key) {
        return this.getStringSet(key, Collections.emptySet());
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return this.sp.getStringSet(key, defaultValue);
    }

    public Map<String, ?> getAll() {
        return this.sp.getAll();
    }

    public boolean contains(String key) {
        return this.sp.contains(key);
    }

    public void remove(String key) {
        this.apply(this.sp.edit().remove(key));
    }

    public void clear() {
        this.apply(this.sp.edit().clear());
    }

    /**
     * Returns true for null, empty or whitespace-only names; the loop returns false at the first
     * non-whitespace character.
     */
    private static boolean isSpace(String s) {
        if (s == null) {
            return true;
        } else {
            for (int i = 0, len = s.length(); i < len; ++i) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    return false;
                }
            }

            return true;
        }
    }
}
