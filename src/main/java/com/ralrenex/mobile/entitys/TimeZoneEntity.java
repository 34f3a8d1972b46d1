/*
 * Holds one quote period: its display name, a type code from 1 to 9, and whether it is selected.
 */
package com.ralrenex.mobile.entitys;

/**
 * 行情周期: 名称, 类型(1-9), 是否选中
 */
public class TimeZoneEntity {

    public String name;

    public int type;

    public boolean selected;

    public TimeZoneEntity() {
    }

    public TimeZoneEntity(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
