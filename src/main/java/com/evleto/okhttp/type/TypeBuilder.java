/*
 * Builds a java.lang.reflect.Type from a raw class and type arguments added in order. For example,
 * newInstance(List.class).addTypeParam(Foo.class).build() gives List<Foo>, and built types can be
 * nested.
 */
package com.evleto.okhttp.type;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 泛型类型构造, 如 ResponseEntity<List<X>>
 */
public class TypeBuilder {

    private final Class<?> raw;
    private final List<Type> params = new ArrayList<>();

    private TypeBuilder(Class<?> raw) {
        this.raw = raw;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw);
    }

    public TypeBuilder addTypeParam(Type type) {
        params.add(type);
        return this;
    }

    public Type build() {
        // With no arguments added, the raw class itself is the type.
        if (params.isEmpty()) return raw;
        return TypeToken.getParameterized(raw, params.toArray(new Type[0])).getType();
    }
}
