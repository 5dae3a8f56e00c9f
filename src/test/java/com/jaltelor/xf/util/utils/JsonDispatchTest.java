/*
 * Feeds JsonHandler and JudgeIsJsonArray each kind of input and records every callback in one
 * list. The single final assertion therefore checks both which inputs reach the callback and in
 * what order.
 */
package com.jaltelor.xf.util.utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** JsonHandler and JudgeIsJsonArray: an array calls back per element, an object once, anything else never. */
@RunWith(RobolectricTestRunner.class)
public class JsonDispatchTest {
    @Test
    public void arraysCallBackPerElementObjectsOnceOtherwiseNever() throws Exception {
        List<String> seen = new ArrayList<>();
        new JsonHandler("[{\"n\":\"1\"},{\"n\":\"2\"}]", o -> seen.add(o.getString("n"))).handler();
        new JsonHandler("{\"n\":\"3\"}", o -> seen.add(o.getString("n"))).handler();
        // Text that is not JSON and a null string call nothing, and handler lets no exception out.
        new JsonHandler("not json", o -> seen.add("bad")).handler();
        new JsonHandler(null, o -> seen.add("null")).handler();
        JudgeIsJsonArray.judge(new JSONObject("{\"k\":[{\"n\":\"4\"},{\"n\":\"5\"}]}"), "k", o -> seen.add(o.getString("n")));
        // A single object under the key is handed over once, just like one element of an array.
        JudgeIsJsonArray.judge(new JSONObject("{\"k\":{\"n\":\"6\"}}"), "k", o -> seen.add(o.getString("n")));
        // A missing key produces no callback.
        JudgeIsJsonArray.judge(new JSONObject("{\"j\":[{\"n\":\"7\"}]}"), "k", o -> seen.add(o.getString("n")));
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), seen);
    }
}
