// Stand-in for React Native's JavaScript-to-native bridge (the JavaScript side's NativeModules calls), for running this library without the real one.
package com.facebook.react.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the start example and tests act as JavaScript: call(context, "Module", "method", json)
 * finds the module by getName() and its @ReactMethod method by name, and invokes it.
 *
 * <p>Arguments: jsonArgs is a JSON array with one item per parameter, in order, except that
 * Callback and Promise parameters take no item: they are made here and print what they receive,
 * "[callback] Module.method -> [args]" or "[promise] Module.method resolve value". JSON objects become ReadableMap, arrays
 * ReadableArray, numbers are narrowed to int, float or double; a missing item or JSON null
 * gives null (0 or false for primitives). An exception thrown by the module goes to the
 * context's NativeModuleCallExceptionHandler (thrown on when there is none).
 */
public final class JSBridge {
    private static volatile ReactApplicationContext current;

    private JSBridge() {
    }

    static void remember(ReactApplicationContext context) {
        current = context;
    }

    static void forget(ReactContext context) {
        if (current == context) {
            current = null;
        }
    }

    /** The ReactApplicationContext made most recently and not yet destroyed, or null. */
    public static ReactApplicationContext currentContext() {
        return current;
    }

    /** Calls moduleName.methodName with the JSON array jsonArgs (null means no arguments). */
    public static void call(ReactContext context, String moduleName, String methodName, String jsonArgs) {
        NativeModule module = context.getNativeModule(moduleName);
        Method method = null;
        for (Method m : module == null ? new Method[0] : module.getClass().getMethods()) {
            // When several @ReactMethod methods share the name, the last one in getMethods() order
            // wins, while React Native rejects a module with two such methods.
            if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("No method " + moduleName + "." + methodName);
        }
        JSONArray json;
        try {
            json = new JSONArray(jsonArgs == null ? "[]" : jsonArgs);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Arguments are not a JSON array: " + jsonArgs, e);
        }
        String label = moduleName + "." + methodName;
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        int item = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Callback.class) {
                args[i] = callback(label);
            } else if (types[i] == Promise.class) {
                args[i] = promise(label);
            } else {
                // Missing items quietly become null, 0 or false, whereas React Native throws when
                // the JavaScript argument count differs from the method's.
                args[i] = convert(Arguments.toBridge(json.opt(item++)), types[i]);
            }
        }
        try {
            // Runs on the caller's thread before call returns, whereas React Native runs module
            // methods on its native modules thread.
            method.invoke(module, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof Exception)) {
                throw (Error) e.getCause();
            }
            context.handleException((Exception) e.getCause());
        }
    }

    /** Narrows a bridge number to an int, float or double parameter; null primitives get 0/false. */
    public static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        }
        if (value == null && type.isPrimitive()) {
            return Array.get(Array.newInstance(type, 1), 0);
        }
        return value;
    }

    /** JSON text of a bridge value, map, array, Object[] or plain value (null gives "null"). */
    public static String toJson(Object value) {
        String text = new JSONArray().put(JSONObject.wrap(plain(value))).toString();
        return text.substring(1, text.length() - 1);
    }

    private static Object plain(Object value) {
        if (value instanceof JavaOnlyMap) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((JavaOnlyMap) value).values.entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        } else if (value instanceof JavaOnlyArray || value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object item : value instanceof Object[] ? Arrays.asList((Object[]) value) : ((JavaOnlyArray) value).values) {
                list.add(plain(item));
            }
            return list;
        }
        return value;
    }

    private static Callback callback(String label) {
        // Prints on every invocation, while a React Native callback allows one invocation and
        // throws on a second.
        return args -> System.out.println("[callback] " + label + " -> " + toJson(args));
    }

    private static Promise promise(final String label) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                System.out.println("[promise] " + label + " resolve " + toJson(value));
            }
        };
    }
}
