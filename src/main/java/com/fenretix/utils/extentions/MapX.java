/*
 * Static helpers that build new maps from lists, arrays, pairs, triples and "key:value" strings,
 * put new keys or values into an existing map, filter a map, or read a value with a default that
 * depends on its type. The builders size their HashMap through getInitialCapacity with the shared
 * LOAD_FACTOR, so the expected entries fit without rehashing. Apart from the sort option, the maps
 * built here are HashMaps with no defined order, and a repeated key keeps the value put last. The
 * pair-based builders also skip null keys and empty CharSequence keys.
 */
package com.fenretix.utils.extentions;

import android.text.TextUtils;
import android.util.Pair;

import com.fenretix.utils.function.Function;
import com.fenretix.utils.function.Function2;
import com.fenretix.utils.staruct.Triple;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapX {
    public static final float LOAD_FACTOR = 0.75f;

    /**
     * Dividing by the load factor gives a table whose resize threshold is at least length. For
     * example, 6 entries give (int) (6 / 0.75 + 1) = 9, which HashMap rounds up to 16, with a
     * threshold of 12.
     */
    public static int getInitialCapacity(int length) {
        return (int) (length / LOAD_FACTOR + 1);
    }

    public static <T,K> Map<K,T> toFlatMapKey(List<T> list, Function<T,K> transform) {
        // list must not be null. A repeated key keeps the last item, and a null key is stored,
        // since HashMap allows one.
        Map<K,T> map = new HashMap<>(getInitialCapacity(list.size()), LOAD_FACTOR);
        for (T item : list) {
            K key = transform.apply(item);
            map.put(key,item);
        }

        return map;
    }

    public static <T,V> Map<T,V> toFlatMapValue(List<T> list, Function<T,V> transform) {
        Map<T,V> map = new HashMap<>(getInitialCapacity(list.size()), LOAD_FACTOR);
        for (T item : list) {
            V val = transform.apply(item);
            // Each item becomes a key, so equal items collapse to one entry holding the value
            // computed last.
            map.put(item, val);
        }

        return map;
    }

    public static <R, K, V> Map<K, R> toMapValue(Map<K,V> map, Function<V,R> transform) {
        Map<K,R> result = new HashMap<>(getInitialCapacity(map.size()), LOAD_FACTOR);
        for (Map.Entry<K,V> entry : map.entrySet()) {
            R value = transform.apply(entry.getValue());
            result.put(entry.getKey(), value);
        }

        return result;
    }

    public static <R, K, V> Map<R, V> toMapKey(Map<K,V> map, Function<K,R> transform) {
        Map<R,V> result = new HashMap<>(getInitialCapacity(map.size()), LOAD_FACTOR);
        for (Map.Entry<K,V> entry : map.entrySet()) {
            R key = transform.apply(entry.getKey());
            // When two source keys turn into the same new key, only the entry visited last in the
            // source map's iteration order survives, so the result can be smaller than map.
            result.put(key,entry.getValue());
        }

        return result;
    }

    public static <T, K> Map<K, T> associateBy(List<T> list, Function<T, K> keySelect) {
        // Null or empty input gives an immutable empty map, whereas the builders above need a
        // non-null input.
        if (list == null || list.isEmpty()) return Collections.emptyMap();
        Map<K, T> map = new HashMap<K, T>(getInitialCapacity(list.size()), LOAD_FACTOR);
        for (T item : list) {
            K key = keySelect.apply(item);
            map.put(key, item);
        }

        return map;
    }

    public static <K, V> V extract(Map<K, Object> map, K key, Object def) {
        // def is either the fallback or, as a class, the type tag, which is never the value. A key
        // mapped to null returns null here, not def.
        Object val = def instanceof Class ? map.get(key) : map.getOrDefault(key, def);
        V result;
        if (def == String.class) {
            // When def is the String class, a null or missing value becomes an empty string.
            result = val != null ? (V) val : (V) "";
        } else if (def == Integer.class || def == int.class) {
            // With def as Integer.class, a missing key or a key mapped to null gives 0, and a
            // present Integer is returned as it is. The long, float and double cases work the same
            // way with their own zero.
            result = val != null ? (V) val : (V) (Integer) 0;
        } else if (def == Double.class || def == double.class) {
            result = val != null ? (V) val : (V) (Double) 0.00d;
        } else if (def == Float.class || def == float.class) {
            result = val != null ? (V) val : (V) (Float) 0.0f;
        } else if (def == Long.class || def == long.class) {
            result = val != null ? (V) val : (V) (Long) 0L;
        } else {
            // For any other def, the value from getOrDefault is returned, so a missing key yields
            // def itself, or null for another class. The cast is unchecked, so a wrong type fails
            // only at the caller.
            result = (V) val;
        }

        return result;
    }

    public static <K, V> Map<K, V> filterKey(Map<K, V> map, Function<K, Boolean> filter) {
        // Builds a new map from the entries whose key passes filter, and leaves map untouched.
        // filter must not return null, because its Boolean is unboxed.
        Map<K, V> result = new HashMap<>(getInitialCapacity(map.size()), LOAD_FACTOR);

        for (Map.Entry<K, V> entry : map.entrySet()) {
            K key = entry.getKey();

            if (!filter.apply(key))
                continue;

            result.put(key, entry.getValue());
        }

        return result;
    }

    public static <K, V> Map<K, V> filterValue(Map<K, V> map, Function<V, Boolean> filter) {
        // Works like filterKey, but tests each value instead of each key.
        Map<K, V> result = new HashMap<K, V>(getInitialCapacity(map.size()), LOAD_FACTOR);

        for (Map.Entry<K, V> entry : map.entrySet()) {
            V value = entry.getValue();

            if (!filter.apply(value))
                continue;

            result.put(entry.getKey(), value);
        }

        return result;
    }

    public static <K, V, A, B, C> Map<K, V> toMap(Collection<Triple<A, B, C>> collection, Function2<A, B, C, Pair<K, V>> mapping) {
        if (collection == null || collection.size() <= 0 || mapping == null)
            return Collections.emptyMap();

        Map<K, V> map = new HashMap<>(getInitialCapacity(collection.size()), LOAD_FACTOR);
        for (Triple<A, B, C> item : collection) {
            Pair<K, V> pair = mapping.apply(item.getFirst(), item.getSecond(), item.getThird());
            // mapping must return a non-null Pair. Pairs with a null key, or with a key that is an
            // empty CharSequence, are dropped.
            if (pair.first != null) {
                if (pair.first instanceof CharSequence) {
                    if (!TextUtils.isEmpty((CharSequence) pair.first))
                        map.put(pair.first, pair.second);
                } else {
                    map.put(pair.first, pair.second);
                }
            }
        }

        return map;
    }


    public static <K, V> Map<K, V> toMap(K[] keys, V[] values) {
        // The lengths are checked before anything is built, so a mismatch fails with no partial
        // map. For example, keys {a, b} and values {1, 2} give {a=1, b=2}.
        if (keys.length != values.length) {
            throw new ArrayIndexOutOfBoundsException("Cannot be converted to Map");
        }

        Map<K, V> map = new HashMap<K, V>(getInitialCapacity(keys.length), LOAD_FACTOR);

        for (int i = 0; i < keys.length; i++) {
            K key = keys[i];
            V value = values[i];

            map.put(key, value);
        }

        return map;
    }

    public static <K, V> Map<K, V> toMap(boolean sort, List<Pair<K, V>> pairs) {
        if (pairs == null || pairs.size() <= 0) return Collections.emptyMap();

        Map<K, V> map;
        int initialCapacity = getInitialCapacity(pairs.size());
        if (sort) {
            // Here sort means keeping list order: with accessOrder false, the LinkedHashMap
            // iterates in insertion order. So pairs (b, 1) and (a, 2) iterate as b then a, not
            // sorted by key. A repeated key keeps its first position but takes the later value.
            map = new LinkedHashMap<K, V>(initialCapacity, LOAD_FACTOR, false);
        } else {
            map = new HashMap<K, V>(initialCapacity, LOAD_FACTOR);
        }

        for (Pair<K, V> pair : pairs) {
            // Pairs with a null key or an empty CharSequence key are skipped, while a null value
            // is kept.
            if (pair.first == null) continue;
            if (pair.first instanceof CharSequence) {
                if (!TextUtils.isEmpty((CharSequence) pair.first))
                    map.put(pair.first, pair.second);
            } else {
                map.put(pair.first, pair.second);
            }
        }

        return map;
    }

    public static <K, V> Map<K, V> toMap(List<Pair<K, V>> pairs) {
        return toMap(false, pairs);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> toMap(boolean sort, Pair<K, V>... pairs) {
        if (pairs == null || pairs.length <= 0) return Collections.emptyMap();

        Map<K, V> map;
        int initialCapacity = getInitialCapacity(pairs.length);
        if (sort) {
            map = new LinkedHashMap<K, V>(initialCapacity, LOAD_FACTOR, false);
        } else {
            map = new HashMap<K, V>(initialCapacity, LOAD_FACTOR);
        }

        for (Pair<K, V> pair : pairs) {
            if (pair.first == null) continue;
            if (pair.first instanceof CharSequence) {
                if (!TextUtils.isEmpty((CharSequence) pair.first))
                    map.put(pair.first, pair.second);
            } else {
                map.put(pair.first, pair.second);
            }
        }

        return map;
    }

    @SafeVarargs
    public static <K, V> Map<K, V> toMap(Pair<K, V>... pairs) {
        return toMap(false, pairs);
    }


    public static Map<String, ?> toMap(String... msgs) {
        if (msgs == null || msgs.length <= 0) return Collections.emptyMap();
        Map<String, Object> jsonMap = new HashMap<String, Object>(getInitialCapacity(msgs.length), LOAD_FACTOR);
        for (String msg : msgs) {
            // Each string is split at every colon and only the first two parts are used. So
            // "name:Tom" gives name=Tom, and "a:b:c" gives a=b. "a:" splits into a single part and
            // ":b" has an empty key, so both are skipped. No element may be null.
            String[] parts = msg.split(":");
            if (parts.length > 1) {
                if (!TextUtils.isEmpty(parts[0])) {
                    jsonMap.put(parts[0], parts[1]);
                }
            }
        }
        return jsonMap;
    }


    @SafeVarargs
    public static Map<String, Object> append(Map<String, Object> first, Pair<String, ?>... msgs) {
        // With no pairs first is returned unchanged, or an immutable empty map when it is null.
        if (msgs == null || msgs.length <= 0) return first != null ? first : Collections.emptyMap();
        if (first == null) {
            // A null first is replaced by a new HashMap. Otherwise the pairs are written into the
            // caller's own map, which is also the map returned.
            first = new HashMap<>(getInitialCapacity(msgs.length), LOAD_FACTOR);
        }
        for (Pair<String, ?> msg : msgs) {
            // TextUtils.isEmpty is true for null as well as for "", so pairs with either key are
            // left out.
            if (!TextUtils.isEmpty(msg.first)) {
                first.put(msg.first, msg.second);
            }
        }

        return first;
    }


}
