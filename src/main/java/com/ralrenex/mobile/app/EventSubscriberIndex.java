/*
 * A precomputed EventBus subscriber index that maps each subscriber class to its handler methods'
 * names, event type and thread mode. This lets EventBus find them without scanning the class. The
 * static block builds one SimpleSubscriberInfo per class, and register stores it in a map keyed by
 * that class. getSubscriberInfo is the lookup EventBus calls. Every handler takes EventDevice, so
 * each posted EventDevice reaches all registered handlers of live subscribers, and each handler
 * has to filter by action.
 */
package com.ralrenex.mobile.app;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Index of EventBus subscriber classes and their event handler methods.
 */
public class EventSubscriberIndex implements SubscriberInfoIndex {

    /**
     * Filled only in the static block, before any lookup can run.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // true tells EventBus to also check the superclass for index info. Each method name must
        // match the subscriber's method exactly, or EventBus throws when it cannot find it.
        // Entries with no thread mode, like this one, use POSTING and run on the thread that
        // posted.
        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.follow.MyAttentionActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onCanceledAttentionEvent", EventDevice.class),
        }));

        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.follow.SignalRankFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onHandlerFollowEvent", EventDevice.class),
        }));

        // MAIN_ORDERED queues the call on the main thread even when posted from it, so the handler
        // runs after the posting code returns instead of inline.
        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.home.HomeFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUpdateTopicEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
        }));

        // Four handlers of one class share one entry. Each receives every EventDevice, so each
        // must ignore the actions it does not handle.
        register(new SimpleSubscriberInfo(com.ralrenex.mobile.service.CircleListHandler.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onExitCircleEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
                new SubscriberMethodInfo("onUpdateCircleEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
                new SubscriberMethodInfo("onExitLoginEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
                new SubscriberMethodInfo("onUpdateCircleTopEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
        }));

        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.square.RankManagerFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onHandlerLoginEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
        }));

        // This handler uses the default mode, so it runs synchronously on the posting thread; a
        // post from a background thread would reach it off the main thread.
        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.trade.TradeFollowFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSwitchMt4SuccessEvent", EventDevice.class),
        }));

        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.square.CircleSquareFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUpdateTopicEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
        }));

        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.follow.SignalSourceShowActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onAddFollowSuccessEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
        }));

        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.follow.SignalRankFragment2.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onHandlerFollowEvent", EventDevice.class),
        }));

        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.quotes.OptionalFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUpdateOptionalListEvent", EventDevice.class),
        }));

        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.my.LoginActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onCarryLoginEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
        }));

        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.RalrenexActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onHandlerEventAction", EventDevice.class, ThreadMode.MAIN_ORDERED),
        }));

        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.trade.TradeInterestFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onBindedMT4SuccessEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
        }));

        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.trade.HistoryFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onSwitchMt4SuccessEvent", EventDevice.class),
        }));

        register(new SimpleSubscriberInfo(com.ralrenex.mobile.action.square.CircleShowActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onHandlerUpdateEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
                new SubscriberMethodInfo("onHandlerAddedTopicEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
                new SubscriberMethodInfo("onUpdateTopicEvent", EventDevice.class, ThreadMode.MAIN_ORDERED),
        }));

    }

    /**
     * Keyed by subscriber class, so a second register call for the same class would replace the
     * first entry's methods.
     */
    private static void register(SubscriberInfo subscriberInfo) {
        SUBSCRIBER_INDEX.put(subscriberInfo.getSubscriberClass(), subscriberInfo);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for classes not in the map; EventBus then falls back to finding their
        // methods by reflection.
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
