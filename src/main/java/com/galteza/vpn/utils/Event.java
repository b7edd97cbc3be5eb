/*
 * Event types for the app's default EventBus, plus static wrappers around it. The marker
 * subclasses carry no data and are posted by class through post or postSticky, which create an
 * instance by reflection. OnDeleteUserDataHolder carries an id and goes through post(T). Every
 * wrapper except post(T) swallows exceptions.
 */
package com.galteza.vpn.utils;

import org.greenrobot.eventbus.EventBus;

public class Event {

    public static class OnLoginEvent extends Event {
    }

    public static class OnLogoutEvent extends Event {
    }

    public static class OnPadsUpdateStartEvent extends Event {
    }

    public static class OnPadsUpdateEndEvent extends Event {
    }

    public static class OnProfileChangeEvent extends Event {
    }

    public static class OnPushEvent extends Event {
    }

    public static class OnDeleteUserDataHolder extends Event {
        public String id;
        public OnDeleteUserDataHolder(String id) {
            this.id = id;
        }
    }

    static public <T extends Event> void post(Class<T> clazz) {
        try {
            // newInstance needs a no-argument constructor; OnDeleteUserDataHolder lacks one, so
            // posting it by class does nothing.
            T instance = clazz.newInstance();
            EventBus.getDefault().post(instance);
        } catch (Throwable ignored) {
        }
    }

    static public <T extends Event> void postSticky(Class<T> clazz) {
        try {
            // EventBus keeps the last sticky instance and delivers it to subscribers that register
            // later, until removeStickyEvent is called.
            T instance = clazz.newInstance();
            EventBus.getDefault().postSticky(instance);
        } catch (Throwable ignored) {
        }
    }

    static public void removeStickyEvent(Object obj) {
        try {
            EventBus.getDefault().removeStickyEvent(obj);
        } catch (Throwable ignored) {
        }
    }

    static public <T extends Event> void post(T event) {
        // Here, unlike the other wrappers, exceptions from EventBus reach the caller.
        EventBus.getDefault().post(event);
    }

    static public void register(Object obj) {
        try {
            EventBus.getDefault().register(obj);
        } catch (Throwable ignored) {
        }
    }

    static public void unregister(Object obj) {
        try {
            EventBus.getDefault().unregister(obj);
        } catch (Throwable ignored) {
        }
    }
}
