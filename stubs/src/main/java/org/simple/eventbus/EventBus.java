// Stand-in for AndroidEventBus (org.simple.eventbus.EventBus), own code written from this app's calls:
// an event goes to every @Subscriber method (also private) whose tag equals the posted tag and whose
// one parameter accepts the event. Delivery is always posted to the main thread. A sticky event is
// kept (one per tag and event class) and handed to each object that registers with registerSticky.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    /** Pairs of {event, tag}. */
    private final List<Object[]> stickyEvents = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void registerSticky(Object subscriber) {
        register(subscriber);
        List<Object[]> sticky;
        synchronized (stickyEvents) {
            sticky = new ArrayList<>(stickyEvents);
        }
        for (Object[] e : sticky) {
            deliver(subscriber, e[0], (String) e[1]);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event, String tag) {
        for (Object subscriber : subscribers) {
            deliver(subscriber, event, tag);
        }
    }

    public void postSticky(Object event, String tag) {
        synchronized (stickyEvents) {
            for (int i = stickyEvents.size() - 1; i >= 0; i--) {
                Object[] e = stickyEvents.get(i);
                if (e[1].equals(tag) && e[0].getClass() == event.getClass()) {
                    stickyEvents.remove(i);
                }
            }
            stickyEvents.add(new Object[]{event, tag});
        }
        post(event, tag);
    }

    private void deliver(final Object subscriber, final Object event, String tag) {
        for (Class<?> c = subscriber.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (final Method m : c.getDeclaredMethods()) {
                Subscriber s = m.getAnnotation(Subscriber.class);
                if (s == null || !s.tag().equals(tag) || m.getParameterTypes().length != 1
                        || !m.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                m.setAccessible(true);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!subscribers.contains(subscriber)) {
                            return; // unregistered meanwhile
                        }
                        try {
                            m.invoke(subscriber, event);
                        } catch (InvocationTargetException e) {
                            throw new RuntimeException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }
}
