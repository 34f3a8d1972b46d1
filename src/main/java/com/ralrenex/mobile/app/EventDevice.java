/*
 * An event message carrying an action code and an optional payload of type T, delivered to the
 * handlers listed in EventSubscriberIndex.
 */
package com.ralrenex.mobile.app;

public final class EventDevice<T> {

    public enum EventActions {
        SWITCH_CHIND_PAGE,//切换到指定页面
        BIND_MT4_SUCCESS,//绑定Mt4成功
        ACTION_SWITCH_MT4_SUCCESSFUL,

        //用户登录
        ACTION_CARRYON_LOGIN,//继续登录
        ACTION_LOGIN_SUCCESS,//登录成功
        ACTION_EXIT_LOGIN,//退出登录

        //交易圈
        ACTION_UPDATE_CIRCLE,
        ACTION_CIRCLE_TOP_UPDATE,
        ACTION_EXIT_CIRCLE,

        //圈子
        ACTION_UPDATE_TOPIC,//列表更新
        ACTION_ADDED_TOPIC,//添加主题贴

        //跟随
        ACTION_ADD_FOLLOW_SUCCESSFUL,
        ACTION_CANCEL_FOLLOW_SUCCESSFUL,

        ACTION_CANCELED_ATTENTION,

        ACTION_QUOTES_CHANGE_OPTIONAL


    }

    /**
     * Every handler receives this same class, so the action is what tells them apart.
     */
    public EventActions action;

    public T data;

    /**
     * data stays null with this constructor, so receivers must not assume a payload.
     */
    public EventDevice(EventActions action) {
        this.action = action;
    }

    public EventDevice(EventActions action, T data) {
        this.action = action;
        this.data = data;
    }

}
