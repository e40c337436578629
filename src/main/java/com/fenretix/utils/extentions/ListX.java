/*
 * Static helpers that search, filter, transform, slice and reshape lists and collections without
 * changing their input. Most of them first copy the input into a new ArrayList and loop over the
 * copy, so a callback that changes the source does not disturb the loop. Many accept a null input
 * and treat it like an empty one, returning null, false or true for searches and an empty list or
 * map for transformations. Some return an immutable empty list in that case and others a new
 * mutable one.
 */
package com.fenretix.utils.extentions;

import android.util.Pair;

import com.fenretix.utils.function.Function;
import com.fenretix.utils.function.Function1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListX {

    public static <T> CharSequence toCharSequence(List<T> list) {
        if (list == null) return "";

        List<T> temList = new ArrayList<>(list);

        StringBuilder builder = new StringBuilder();
        // Items are joined with no separator, so [1, 2, 3] gives "123".
        for (T item : temList) {
            builder.append(item.toString());
        }
        return builder.toString();
    }

    /**
     * 找到第一个符合的数据，如果没有则返回空
     *
     * @param list
     * @param filter
     * @param <T>
     * @return
     */
    public static <T> T first(List<T> list, Function<T, Boolean> filter) {
        // Unlike the one-argument overload, the list must not be null here. With a null filter the
        // first element is returned.
        List<T> temList = new ArrayList<>(list);

        if (temList.isEmpty()) {
            return null;
        }

        for (T item : temList) {
            if (filter != null && !filter.apply(item)) {//如果有过滤条件且不满足过滤器的条件则跳过
                continue;
            }
            return item;//默认就是当前的数据
        }

        // A null result cannot tell a missing match from a matching null element.
        return null;//找到尾部，表示这个列表里没有，则返回空
    }

    /**
     * Reads the list directly without copying it, and accepts null.
     */
    public static <T> T first(List<T> list) {
        if (null == list || list.isEmpty()) return null;
        return list.get(0);
    }

    public static <T> T last(List<T> list) {
        List<T> temList = list != null ? new ArrayList<>(list) : new ArrayList<>();

        // For [a, b, c] the size is 3, so index 2 gives c. An empty or null list yields null.
        return temList.size() > 0 ? temList.get(temList.size() - 1) : null;
    }

    /**
     * 简单的过滤，符合条件的才会返回列表里
     *
     * @param list 原始数据
     * @param filter 过滤器
     * @param <T> 数据类型
     * @return 返回过滤后的新数据
     */
    public static <T> List<T> filter(Collection<T> list, Function<T, Boolean> filter) {
        // Null or empty input gives the immutable Collections.emptyList(). Any other input gives a
        // new mutable ArrayList, even when nothing matched, so callers must know which case they
        // hit before adding to the result.
        if (list == null || list.isEmpty()) return Collections.emptyList();
        List<T> temList = new ArrayList<>(list);
        List<T> result = new ArrayList<>();
        for (T data : temList) {
            // The filter's Boolean is unboxed, so the filter must not return null.
            if (filter.apply(data)) {
                result.add(data);
            }
        }

        return result;
    }

    /**
     * 查找是否有符合条件的数据
     *
     * @param list 原始数据
     * @param predicate 查找的条件
     * @param <T> 查找的类型
     * @return 有一个符合就返回true
     */
    public static <T> boolean any(Collection<T> list, Function<T, Boolean> predicate) {
        // Stops at the first match. An empty input has no match, so it gives false.
        if (list == null || list.isEmpty()) return false;
        List<T> temList = new ArrayList<>(list);
        for (T item : temList) {
            if (predicate.apply(item)) {
                return true;//有一个符合就表示有
            }
        }

        return false;//没有找到满足条件的则返回false
    }

    /**
     * 查找是否都不符合条件
     *
     * @param list 原始数据
     * @param predicate 查找的条件
     * @param <T> 查找的类型
     * @return 有一个符合就返回false
     */
    public static <T> boolean none(List<T> list, Function<T, Boolean> predicate) {
        // The mirror of any: true for null or empty input, and false as soon as one item matches.
        if (list == null || list.isEmpty()) return true;
        List<T> temList = new ArrayList<>(list);
        for (T item : temList) {
            if (predicate.apply(item)) {
                return false;//有一个符合就表示有不符合的条件
            }
        }

        return true;//没有找到满足条件的则返回true
    }

    /**
     * 将一个通用的数据转换成另一种，方便重新组装
     *
     * @param list 需要转换的数据
     * @param transform 转换器
     * @param <T> 原始数据的类型
     * @param <R> 要转换的数据类型
     * @return 重新组装后的列表
     */
    public static <T, R> List<R> map(Collection<T> list, Function<T, R> transform) {
        // A null input gives a new empty mutable list. Otherwise the result has one entry per
        // input item, in iteration order, null results included.
        List<T> temList = list != null ? new ArrayList<>(list) : new ArrayList<>();

        List<R> result = new ArrayList<>(temList.size());

        for (T item : temList) {
            R r = transform.apply(item);
            result.add(r);
        }

        return result;
    }

    /**
     * 将一个通用的数据转换成另一种，方便重新组装
     *
     * @param list      需要转换的数据
     * @param transform 转换器
     * @param <T>       原始数据的类型
     * @param <R>       要转换的数据类型
     * @return 重新组装后的列表
     */
    public static <T, R> List<R> map(List<T> list, Function1<Integer, T, R> transform) {
        List<T> temList = list != null ? new ArrayList<>(list) : new ArrayList<>();

        List<R> result = new ArrayList<>(temList.size());

        // The index passed to transform is the position in the snapshot, starting at 0. For
        // example, [a, b] calls transform(0, a) and then transform(1, b).
        for (int i = 0; i < temList.size(); i++) {
            T item = temList.get(i);
            R r = transform.apply(i, item);
            result.add(r);
        }

        return result;
    }

    /**
     * 将转换后的数据如果为null则移除
     *
     * @param list 需要转换的数据
     * @param transform 转换器
     * @param <T> 原始数据的类型
     * @param <R> 要转换的数据类型
     * @return 重新组装后的列表
     */
    public static <T, R> List<R> mapNotNull(List<T> list, Function<T, R> transform) {
        List<T> temList = list != null ? new ArrayList<>(list) : new ArrayList<>();

        List<R> result = new ArrayList<>(temList.size());

        // If transform turns ["1", "x", "3"] into Integer or null, the result is [1, 3], so the
        // result can be shorter than the input.
        for (T item : temList) {
            R r = transform.apply(item);
            if (r != null) {//转换后如果为null就过滤数据
                result.add(r);
            }
        }

        return result;
    }

    public static <T, R> List<R> flatMap(List<T> list, Function<T, Collection<R>> transform) {
        List<T> temList = list != null ? new ArrayList<>(list) : new ArrayList<>();

        // The capacity is only a hint taken from the outer size. Each item's collection is
        // appended in order, so the result may hold more or fewer entries. transform must return a
        // non-null collection, because addAll is called on it.
        List<R> result = new ArrayList<>(temList.size());

        for (T item : temList) {
            Collection<R> rs = transform.apply(item);

            result.addAll(rs);
        }

        return result;
    }

    public static <T> List<T> filterNotNull(List<T> list) {
        // As with filter, null or empty input gives an immutable empty list, and any other input a
        // new mutable list.
        if (list == null || list.isEmpty()) return Collections.emptyList();

        List<T> temList = new ArrayList<>(list);

        List<T> result = new ArrayList<>();

        for (T item : temList) {
            if (item != null) {//如果不为空
                result.add(item);
            }
        }

        return result;
    }

    public static <T> List<T> reversed(List<T> list) {
        // Null or empty input gives an immutable empty list. Otherwise the copy is read from its
        // last index down to 0, so [a, b, c] gives [c, b, a] and the input keeps its order.
        if (null == list || list.isEmpty()) return Collections.emptyList();

        List<T> data = new ArrayList<>(list);

        int size = data.size();

        List<T> result = new ArrayList<>(size);

        for (int i = size - 1; i >= 0; i--) {
            T t = data.get(i);
            result.add(t);
        }

        return result;
    }

    /**
     * 将第一个List以某种key转换为Map
     *
     * @param list 需要转换的原始列表
     * @param transform 转换格式
     * @param <K> 需要转换的Map的key
     * @param <V> 需要转换的Map的value
     * @return 返回转换后的Map
     */
    public static <K, V> Map<K, V> asMapToKey(List<V> list, Function<V, K> transform) {
        // Returns a new mutable LinkedHashMap even for absent input, unlike filter.
        if (transform == null || list == null || list.isEmpty())
            return new LinkedHashMap<>();//有序的
        List<V> temList = new ArrayList<>(list);

        Map<K, V> map = new LinkedHashMap<>();

        for (V data : temList) {

            K key = transform.apply(data);

            // Items whose key is null are left out. A repeated key keeps the later item, but the
            // entry stays where the key first appeared, because a LinkedHashMap keeps
            // first-insertion order. For example, ["a", "bb", "cc"] keyed by length gives {1="a",
            // 2="cc"}.
            if (null != key) {
                map.put(key, data);
            }
        }

        return map;
    }

    /**
     * 将第一个List以某种value转换为Map
     *
     * @param list 需要转换的原始列表
     * @param transform 转换格式
     * @param <K> 需要转换的Map的key
     * @param <V> 需要转换的Map的value
     * @return 返回转换后的Map
     */
    public static <V, K> Map<K, V> asMapToValue(List<K> list, Function<K, V> transform) {
        if (transform == null || list == null || list.isEmpty())
            return new LinkedHashMap<>();//有序的
        List<K> temList = new ArrayList<>(list);

        Map<K, V> map = new LinkedHashMap<>();

        for (K data : temList) {

            V value = transform.apply(data);

            // Every item becomes a key, and null values are kept. A repeated item collapses to one
            // entry holding the value computed last.
            map.put(data, value);
        }

        return map;
    }

    /**
     * 切割List数据
     *
     * @param list
     * @param start
     * @param end
     * @param <T>
     * @return
     */
    public static <T> List<T> subList(List<T> list, int start, int end) {
        // When list is null or start exceeds its size, the same list object (or null) is returned,
        // not a copy.
        if (list != null && list.size() >= start) {

            List<T> temList = new ArrayList<>(list);
            ArrayList<T> subList = new ArrayList<>(Math.min(temList.size(), end));

            // Copies positions from start up to min(size, end), end excluded. For example, size 5,
            // start 2 and end 10 give items 2, 3 and 4. start equal to the size, or end at or
            // below start, gives an empty list. start must not be negative, because get is then
            // called with that index.
            for (int i = start; i < Math.min(temList.size(), end); i++) {
                T data = temList.get(i);
                subList.add(data);
            }

            return subList;
        }

        return list;
    }

    public static List<Number> toNumber(int[] values) {
        List<Number> list = new ArrayList<>();
        // Each value is autoboxed to Integer here, and to Long, Float or Double in the overloads
        // below. The array must not be null.
        for (int val : values) {
            list.add(val);
        }

        return list;
    }

    public static List<Number> toNumber(long[] values) {
        List<Number> list = new ArrayList<>();
        for (long val : values) {
            list.add(val);
        }

        return list;
    }

    public static List<Number> toNumber(float[] values) {
        List<Number> list = new ArrayList<>();
        for (float val : values) {
            list.add(val);
        }

        return list;
    }

    public static List<Number> toNumber(double[] values) {
        List<Number> list = new ArrayList<>();
        for (double val : values) {
            list.add(val);
        }

        return list;
    }

    public static <T> T find(Collection<T> list, Function<T, Boolean> filter) {
        // Returns null when nothing matches.
        return find(list, filter, null);
    }

    /**
     * 尝试查找数据，如果不存在则返回默认值
     *
     * @param list 需要查找的数据
     * @param filter     查找的条件
     * @param defOrSimi  不存在时返回的默认值
     * @param <T>        泛型
     * @return
     */
    public static <T> T find(Collection<T> list, Function<T, Boolean> filter, T defOrSimi) {
        // A null input is treated as empty, so defOrSimi is returned. filter must not return null,
        // because its Boolean is unboxed.
        List<T> temList = list != null ? new ArrayList<>(list) : new ArrayList<>();

        for (T item : temList) {
            Boolean f = filter.apply(item);
            if (f) {
                return item;
            }
        }

        return defOrSimi;//最后的情况都没有，就直接拿默认的或者一项
    }

    public static <T> Pair<Integer, T> findIndexed(Collection<T> list, Function<T, Boolean> filter, Pair<Integer,T> defOrSimi) {
        List<T> temList = list != null ? new ArrayList<>(list) : new ArrayList<>();

        // index counts every visited item, so it equals the position in the collection's iteration
        // order. For example, [x, y, z] with a filter matching y gives (1, y).
        int index = 0;

        for (T item : temList) {
            Boolean f = filter.apply(item);
            if (f)
                return new Pair<>(index, item);
            index++;
        }

        return defOrSimi;//最后的情况都没有，就直接拿默认的或者一项
    }
}
