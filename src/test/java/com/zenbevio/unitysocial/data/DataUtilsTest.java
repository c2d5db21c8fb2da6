/*
 * Tests the DataUtils conversions between Java maps, org.json, Android Bundles and React Native
 * bridge maps and arrays, plus its md5 and elapsed-time helpers. Each test builds one input that
 * mixes several value kinds. A single conversion call therefore covers nulls, nesting, typed
 * arrays and unsupported values together.
 */
package com.zenbevio.unitysocial.data;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {
    /** DataUtils.mapToJson: nested maps, lists, arrays and nulls; unsupported values dropped. */
    @Test
    public void mapToJsonConvertsNestedValues() throws Exception {
        Map<String, Object> map = new HashMap<>();
        // A null value must become JSONObject.NULL under its key, not be dropped; the check below
        // tests both has and isNull.
        map.put("none", null);
        map.put("inner", Collections.singletonMap("k", null));
        map.put("list", Arrays.asList(1, "two", null, Collections.singletonMap("x", true)));
        // A primitive int array, which is not a List, must still become a JSONArray.
        map.put("ints", new int[] {4, 5});
        // Expected back as the string "1.50", which keeps the trailing zero.
        map.put("big", new BigDecimal("1.50"));
        // The test instance itself is a value type the converter does not handle, so the key must
        // be absent from the result.
        map.put("odd", this);
        JSONObject json = DataUtils.mapToJson(map);
        assertTrue(json.isNull("none") && json.has("none"));
        assertTrue(json.getJSONObject("inner").isNull("k"));
        JSONArray list = json.getJSONArray("list");
        assertEquals("two", list.get(1));
        assertEquals(JSONObject.NULL, list.get(2));
        assertTrue(list.getJSONObject(3).getBoolean("x"));
        assertEquals(5, json.getJSONArray("ints").getInt(1));
        assertEquals("1.50", json.get("big"));
        assertFalse(json.has("odd"));
    }

    /** DataUtils.jsonToBundle: typed arrays by first element, empty array as int[0], booleans and nested objects kept. */
    @Test
    public void jsonToBundleKeepsTypes() throws Exception {
        // Each array's type comes from its first element, and elements of other types are dropped.
        // "strs" keeps "a" and "b" but not 2, "ints" keeps 1 and 3 but not 2.5, and "dbls" keeps
        // 1.5 and 2.5 but not 2. "empty" has no first element and becomes int[0]. The null under
        // "nul" adds no key.
        Bundle bundle = DataUtils.jsonToBundle(new JSONObject("{\"objs\":[{\"a\":1},{\"b\":\"x\"}],"
                + "\"strs\":[\"a\",2,\"b\"],\"ints\":[1,2.5,3],\"dbls\":[1.5,2,2.5],\"empty\":[],"
                + "\"disabled\":true,\"off\":false,\"s\":{\"n\":{\"d\":0.5}},\"nul\":null}"));
        assertEquals(2, bundle.getParcelableArray("objs").length);
        assertEquals("x", ((Bundle) bundle.getParcelableArray("objs")[1]).getString("b"));
        assertArrayEquals(new CharSequence[] {"a", "b"}, bundle.getCharSequenceArray("strs"));
        assertEquals(Arrays.asList(1, 3), bundle.getIntegerArrayList("ints"));
        assertArrayEquals(new double[] {1.5, 2.5}, bundle.getDoubleArray("dbls"), 0);
        assertArrayEquals(new int[0], bundle.getIntArray("empty"));
        assertTrue(bundle.getBoolean("disabled"));
        // The default of true in getBoolean means the check passes only if false was actually
        // stored under "off".
        assertTrue(bundle.containsKey("off") && !bundle.getBoolean("off", true));
        assertEquals(0.5, bundle.getBundle("s").getBundle("n").getDouble("d"), 0);
        assertFalse(bundle.containsKey("nul"));
    }

    /** DataUtils.readMap / readArray: JS nulls give null, nested values converted, an empty map gives null. */
    @Test
    public void readMapAndArrayConvertJsValues() {
        WritableMap inner = Arguments.createMap();
        inner.putNull("gone");
        WritableArray array = Arguments.createArray();
        array.pushNull();
        // Pushed as the double 2.0. The expected list shows that readArray gives back the Integer
        // 2.
        array.pushDouble(2.0);
        array.pushMap(inner);
        WritableArray nested = Arguments.createArray();
        nested.pushString("deep");
        array.pushArray(nested);
        WritableMap map = Arguments.createMap();
        map.putNull("nothing");
        map.putDouble("half", 0.5);
        map.putBoolean("yes", true);
        map.putMap("inner", inner);
        map.putArray("list", array);

        Map<String, Object> result = DataUtils.readMap(map);
        assertTrue(result.containsKey("nothing"));
        assertNull(result.get("nothing"));
        assertEquals(0.5, result.get("half"));
        assertEquals(true, result.get("yes"));
        assertEquals(Collections.singletonMap("gone", null), result.get("inner"));
        List<?> list = (List<?>) result.get("list");
        // Nested values are converted recursively: the inner map keeps its null-valued key, and
        // the nested array becomes a List.
        assertEquals(Arrays.asList(null, 2, Collections.singletonMap("gone", null), Arrays.asList("deep")), list);
        // An empty map gives null rather than an empty map, while an empty array gives an empty
        // list.
        assertNull(DataUtils.readMap(Arguments.createMap()));
        assertTrue(DataUtils.readArray(Arguments.createArray()).isEmpty());
    }

    /** DataUtils md5 hex keeps leading zeros; elapsedSeconds subtracts before converting. */
    @Test
    public void md5AndElapsedSeconds() throws Exception {
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "x83".getBytes());
        // The expected hash begins with "00", so hex output that dropped leading zeros would be
        // shorter and fail. The file and the byte array must hash alike.
        assertEquals("00832731e98c486829fc618e71d0b60b", DataUtils.md5OfBytes("x83".getBytes()));
        assertEquals("00832731e98c486829fc618e71d0b60b", DataUtils.md5OfFile(file));
        // A missing file yields an empty string rather than an exception.
        assertEquals("", DataUtils.md5OfFile(new File(file.getPath() + ".missing")));
        assertEquals(1.5, DataUtils.elapsedSeconds(1_000_000_000L, 2_500_000_000L), 0);
        // Both values sit near Long.MAX_VALUE. Subtracting first gives 1_000_000_000 ns, exactly
        // 1.0 s, while converting each to a double first would lose precision at that size.
        assertEquals(1.0, DataUtils.elapsedSeconds(Long.MAX_VALUE - 1_000_000_000L, Long.MAX_VALUE), 0);
        file.delete();
    }
}
