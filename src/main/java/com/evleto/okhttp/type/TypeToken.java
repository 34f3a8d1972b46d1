/*
 * Captures the type argument of an anonymous subclass from its generic superclass; a subclass
 * without one fails the ParameterizedType cast.
 */
package com.evleto.okhttp.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 泛型类型标记: new TypeToken<List<X>>(){}.getType()
 */
public abstract class TypeToken<T> {

    private final Type type;

    protected TypeToken() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
