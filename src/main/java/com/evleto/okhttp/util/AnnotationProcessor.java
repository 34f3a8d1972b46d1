/*
 * Walks an object graph after parsing and rewrites fields marked with SerializedRepair whose
 * condition holds. Collections are walked item by item, and entity classes field by field up
 * through their entity superclasses. Each field value, repaired or not, is walked in turn, and one
 * identity set shared through the walk stops cycles.
 */
package com.evleto.okhttp.util;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * 解析后按 @SerializedRepair 修复实体字段, 包括嵌套的实体与列表中的实体
 */
public final class AnnotationProcessor {

    private AnnotationProcessor() {
    }

    public static void procesResetValue(Object value) {
        repair(value, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
    }

    public static void procesResetValues(List values) {
        procesResetValue(values);
    }

    private static void repair(Object value, Set<Object> visited) {
        // visited compares by identity, so equal but distinct objects are each handled, while an
        // object already seen stops here.
        if (value == null || !visited.add(value)) return;
        if (value instanceof Collection) {
            for (Object item : (Collection) value) repair(item, visited);
            return;
        }
        // Maps, arrays, strings and boxed values stop here, so entities held only in a Map or an
        // array are left as they are.
        if (!isEntity(value.getClass())) return;
        for (Class<?> cls = value.getClass(); cls != null && isEntity(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                // Static fields do not belong to the object, and synthetic fields such as an inner
                // class's outer reference are skipped.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                try {
                    field.setAccessible(true);
                    Object fieldValue = field.get(value);
                    SerializedRepair repair = field.getAnnotation(SerializedRepair.class);
                    if (repair != null && matches(repair.condition(), fieldValue)) {
                        // Example: a null field marked isObject with no targetObj gets a new
                        // instance of its declared type through the no-arg constructor. Without
                        // isObject the field is set to targetValue, so such a field must accept a
                        // String.
                        fieldValue = repair.isObject() ? newInstance(repair.targetObj() == Object.class
                                ? field.getType() : repair.targetObj()) : repair.targetValue();
                        field.set(value, fieldValue);
                    }
                    // A freshly created instance is walked too, so its own marked fields are
                    // repaired.
                    repair(fieldValue, visited);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot repair " + field, e);
                }
            }
        }
    }

    private static boolean matches(Condition condition, Object value) {
        return condition == Condition.EMPTY
                && (value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0));
    }

    private static Object newInstance(Class<?> cls) throws ReflectiveOperationException {
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** 只处理应用自己的实体类, 不进入 JDK, Android 与 Gson 的类 */
    private static boolean isEntity(Class<?> cls) {
        if (cls.isPrimitive() || cls.isArray() || cls.isEnum() || cls == Object.class) return false;
        String name = cls.getName();
        return !(name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("com.google.gson.") || name.startsWith("org.json."));
    }
}
