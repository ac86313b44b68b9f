/*
 * Checks that every bean's fromJSONData survives bad input and fills absent keys with defaults. It
 * also pins how StartBean and ZjAdListBean stop partway through their input. assertAllFields
 * reflects over a bean's public instance fields and picks the expected value by field type. A
 * field added to any listed bean is therefore checked without changing the tests.
 */
package com.dalrorix.tvhd.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    /**
     * Adding a parser to this list brings its bean under both default-value tests.
     */
    private static final List<Function<String, Object>> PARSERS = Arrays.asList(
            AdBean::fromJSONData, CloudControlBean::fromJSONData, LoginBean::fromJSONData,
            LunboBean::fromJSONData, RespBean::fromJSONData, SourceZipBean::fromJSONData,
            StartAdBean::fromJSONData, StartBean::fromJSONData, UpdateBean::fromJSONData,
            UserConfigBean::fromJSONData, ZjAdBean::fromJSONData, ZjAdListBean::fromJSONData);

    /** Every public field of the bean parsed from data, compared with what its type gives for absent data. */
    private static void assertAllFields(Function<String, Object> parser, String data, String string) throws Exception {
        Object bean = parser.apply(data);
        // A parser must return a bean even for null or malformed data, and the data is used as the
        // failure message.
        assertNotNull(data, bean);
        for (Field f : bean.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            Class<?> t = f.getType();
            // Strings expect the caller's value, while int, long and boolean expect zero or false.
            // Every other type, nested beans and lists included, expects null.
            Object want = t == String.class ? string : t == int.class ? (Object) 0
                    : t == long.class ? (Object) 0L : t == boolean.class ? (Object) false : null;
            assertEquals(bean.getClass().getSimpleName() + "." + f.getName() + " from " + data, want, f.get(bean));
        }
    }

    @Test
    public void emptyOrMalformedDataLeavesDefaults() throws Exception {
        for (Function<String, Object> p : PARSERS) {
            for (String data : new String[]{null, "", "{", "[1]", "not json"}) {
                // None of these inputs is a JSON object, so string fields stay null rather than
                // empty.
                assertAllFields(p, data, null);
            }
        }
    }

    @Test
    public void absentKeysGiveEmptyStringsAndZero() throws Exception {
        for (Function<String, Object> p : PARSERS) {
            // StartBean stops at its first missing object, before any string field.
            assertAllFields(p, "{}", p.apply("{}") instanceof StartBean ? null : "");
        }
    }

    @Test
    public void startBeanMissingObjectStopsLaterFields() {
        String head = "{\"servTime\":7,\"updateData\":{\"apkVersion\":3},\"sourceData\":{\"sourceVersion\":4},";
        String tail = "\"startAd\":{\"time\":5},\"userConfigData\":{\"zdy\":true},\"desc\":\"d\",\"apk\":\"a\"}";
        StartBean b = StartBean.fromJSONData(head + tail);
        assertEquals(7, b.servTime);
        assertEquals(3, b.updateBean.apkVersion);
        assertEquals(4, b.sourceBean.sourceVersion);
        // Without adData, parsing ends after sourceData. Fields read before that keep their
        // values, and later ones stay null even though they are present in the text.
        assertNull(b.adBean);
        assertNull(b.startAdBean);
        assertNull(b.userConfigBean);
        assertNull(b.desc);
        assertNull(b.apk);

        b = StartBean.fromJSONData(head + "\"adData\":{\"adVersion\":2}," + tail);
        assertEquals(2, b.adBean.adVersion);
        assertEquals(5, b.startAdBean.time);
        assertEquals(true, b.userConfigBean.zdy);
        assertEquals("d", b.desc);
        // Once adData is present, the later objects are read, and the absent govMsg becomes an
        // empty string.
        assertEquals("", b.govMsg);
    }

    @Test
    public void startBeanWithUserConfigSerializes() throws Exception {
        StartBean b = StartBean.fromJSONData("{\"updateData\":{},\"sourceData\":{},\"adData\":{},\"startAd\":{},\"userConfigData\":{}}");
        // Writing must not throw, so each nested bean reached here must be serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(b);
    }

    @Test
    public void zjAdListBadElementEndsListAndMissingDataKeepsHead() {
        ZjAdListBean b = ZjAdListBean.fromJSONData(
                "{\"code\":1,\"msg\":\"m\",\"data\":[{\"title\":\"t1\"},5,{\"title\":\"t3\"}]}");
        assertEquals(1, b.code);
        // The non-object 5 ends the list and drops the valid t3. Keys missing from t1 become empty
        // strings.
        assertEquals(1, b.zjAdBeanList.size());
        assertEquals("t1", b.zjAdBeanList.get(0).title);
        assertEquals("", b.zjAdBeanList.get(0).img);

        b = ZjAdListBean.fromJSONData("{\"code\":2,\"msg\":\"m\",\"data\":\"x\"}");
        assertEquals(2, b.code);
        assertEquals("m", b.msg);
        // When data is not an array, code and msg read before it are kept, but the list stays
        // null.
        assertNull(b.zjAdBeanList);
    }
}
