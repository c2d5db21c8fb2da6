// Stand-in for React Native's ViewManager, for running this library without the real one.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.JSBridge;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes and updates one kind of native view for JavaScript. createView, createShadowNode,
 * updateProperties and dropView are stand-in helpers that play the part of the UI manager.
 */
public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
    private static int nextTag = 2;

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext context);

    public abstract C createShadowNodeInstance();

    public abstract Class<? extends C> getShadowNodeClass();

    protected void addEventEmitters(ThemedReactContext context, T view) {
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    public void onDropViewInstance(T view) {
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    /** Makes a view, gives it the next view tag as its id, then adds its event emitters. */
    public T createView(ThemedReactContext context) {
        T view = createViewInstance(context);
        synchronized (ViewManager.class) {
            view.setId(nextTag++);
        }
        addEventEmitters(context, view);
        return view;
    }

    /** Makes a shadow node that knows context. */
    public C createShadowNode(ThemedReactContext context) {
        C node = createShadowNodeInstance();
        node.setThemedContext(context);
        return node;
    }

    /**
     * Calls the @ReactProp setter named by each key of props, in the map's order, with the value
     * converted to the setter's type (JSBridge.convert); keys without a setter are skipped. Then
     * calls onAfterUpdateTransaction.
     */
    public void updateProperties(T view, ReadableMap props) {
        Map<String, Method> setters = new HashMap<>();
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null) {
                setters.put(prop.name(), method);
            }
        }
        for (ReadableMapKeySetIterator keys = props.keySetIterator(); keys.hasNextKey(); ) {
            String key = keys.nextKey();
            Method setter = setters.get(key);
            if (setter == null) {
                continue;
            }
            ReadableType type = props.getType(key);
            Object value = type == ReadableType.Boolean ? (Object) props.getBoolean(key)
                    : type == ReadableType.Number ? (Object) props.getDouble(key)
                    : type == ReadableType.String ? props.getString(key)
                    : type == ReadableType.Map ? props.getMap(key)
                    : type == ReadableType.Array ? props.getArray(key) : null;
            try {
                setter.invoke(this, view, JSBridge.convert(value, setter.getParameterTypes()[1]));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
        onAfterUpdateTransaction(view);
    }

    /** Drops a view made by createView. */
    public void dropView(T view) {
        onDropViewInstance(view);
    }
}
