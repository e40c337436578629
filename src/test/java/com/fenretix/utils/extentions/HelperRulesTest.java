package com.fenretix.utils.extentions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenretix.utils.property.Delegates;
import com.fenretix.utils.property.Lazy;
import com.fenretix.utils.result.Either;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void listRules() {
        List<Integer> list = Arrays.asList(1, 2, 3);
        assertTrue(ListX.none(new ArrayList<>(), it -> true));
        assertFalse(ListX.none(list, it -> it == 2));
        assertFalse(ListX.any(null, it -> true));
        assertEquals(Arrays.asList(3, 2, 1), ListX.reversed(list));
        assertEquals(Collections.singletonList(2), ListX.filter(list, it -> it % 2 == 0));
        assertEquals(Integer.valueOf(9), ListX.find(list, it -> it > 5, 9));
        assertNull(ListX.find(null, it -> true));
    }

    @Test
    public void mapAndStringRules() {
        Map<String, Integer> lengths = MapX.toFlatMapValue(Arrays.asList("a", "bb"), String::length);
        assertEquals(Integer.valueOf(2), lengths.get("bb"));
        // the result is a fresh, writable map
        lengths.put("c", 1);
        Map<String, Object> values = new HashMap<>();
        values.put("name", "n");
        // a class as the default is a type tag: a missing key gives that type's zero
        assertEquals(0, (int) MapX.extract(values, "count", Integer.class));
        assertEquals("", MapX.extract(values, "title", String.class));
        assertEquals("n", MapX.extract(values, "name", String.class));
        assertSame(values, MapX.append(values));
        assertEquals("", StringX.orEmpty((String) null));
        assertTrue(StringX.yesOrNoToBool("Yes"));
        assertFalse(StringX.yesOrNoToBool(null));
        assertEquals("1234 5678 9", StringX.formatNumberByFourDigits("1234 56789"));
        assertEquals("ac", StringX.plus("a", null, "", "c").toString());
    }

    @Test
    public void eitherMapsOnlyTheRightSide() {
        Either<String, Integer> right = new Either.Right<>(2);
        Either<String, Integer> left = new Either.Left<>("e");
        assertEquals("Either.Right: 20", Either.map(right, x -> x * 10).toString());
        assertSame(left, Either.map(left, x -> x * 10));
        assertEquals("e!", left.either(l -> l + "!", r -> "r"));
    }

    @Test
    public void lazyInitialisesOnceAndDelegatesVeto() {
        int[] calls = {0};
        Lazy<String> lazy = new Lazy<>(() -> "v" + ++calls[0]);
        assertFalse(lazy.isInitialized());
        assertEquals("v1", lazy.get());
        assertEquals("v1", lazy.get());
        lazy.dispose();
        assertNull(lazy.get());
        assertTrue(lazy.isDispose());

        List<String> changes = new ArrayList<>();
        Delegates<Integer> positive = new Delegates<>(1, (old, value) -> value > 0, (old, value) -> changes.add(old + ">" + value));
        positive.set(-1);
        positive.set(5);
        assertEquals(Integer.valueOf(5), positive.get());
        assertEquals(Collections.singletonList("1>5"), changes);
    }
}
