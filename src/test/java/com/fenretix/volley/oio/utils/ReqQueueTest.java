package com.fenretix.volley.oio.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The add-card screen's queue: one job of a key at a time, the latest pushed job runs next.
 */
public class ReqQueueTest {

    @Test
    public void aKeyRunsOneJobAtATimeAndThenItsLatest() {
        ReqQueue queue = new ReqQueue();
        List<String> ran = new ArrayList<>();
        queue.push("query", () -> ran.add("6222"));
        queue.start("query");
        queue.push("query", () -> ran.add("62220"));
        queue.push("query", () -> ran.add("622202"));
        queue.start("query");
        assertEquals(List.of("6222"), ran);

        queue.restart("query");
        assertEquals(List.of("6222", "622202"), ran);

        queue.restore("query");
        queue.start("query");
        assertEquals(2, ran.size());
    }
}
