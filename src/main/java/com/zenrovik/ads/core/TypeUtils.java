package com.zenrovik.ads.core;

import com.zenrovik.ads.internal.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeUtils {

    /**
     * The class of a plain or parameterized type; null for any other type.
     */
    public static Class<?> getRawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            // Recurses on the raw type, so List<Campaign> gives List.class; arrays, wildcards and
            // type variables give null.
            return getRawClass(((ParameterizedType) type).getRawType());
        }
        return null;
    }

    /**
     * The first type argument, e.g. Campaign for List&lt;Campaign&gt;; null when there is none.
     */
    public static Type getElementType(Type type) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            // Only the first argument is returned, so Map<String, Campaign> gives String.
            return args.length > 0 ? args[0] : null;
        }
        return null;
    }

    /**
     * Made through the no-argument constructor; null when that fails.
     */
    public static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            // Lets private constructors be used as well.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Throwable e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    public static Field getField(Class<?> clazz, String name) {
        try {
            // Finds only fields declared on clazz itself, not inherited ones; a missing field
            // gives null.
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable e) {
            Log.printStackTrace(e);
            return null;
        }
    }
}
