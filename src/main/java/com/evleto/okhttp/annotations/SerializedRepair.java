package com.evleto.okhttp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 解析后修复字段值: 条件成立时, 字符串字段取 targetValue, isObject 字段取 targetObj 的新实例
 * (未给出 targetObj 时取字段类型)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedRepair {

    String targetValue() default "";

    Condition condition();

    boolean isObject() default false;

    Class<?> targetObj() default Object.class;
}
