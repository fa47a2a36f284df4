// Stand-in for the outside event-bus library; the real library cannot be had here.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small tag-based event bus. Registered objects receive, on the main thread, every event posted
 * with the tag of one of their {@link Subscriber} methods whose parameter type accepts the event.
 */
public final class EventBus {
    /** The tag of {@link #post(Object)} and the default of {@link Subscriber#tag()}. */
    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private static final Map<Class<?>, Class<?>> WRAPPERS = new HashMap<Class<?>, Class<?>>();
    static {
        WRAPPERS.put(boolean.class, Boolean.class);
        WRAPPERS.put(byte.class, Byte.class);
        WRAPPERS.put(char.class, Character.class);
        WRAPPERS.put(short.class, Short.class);
        WRAPPERS.put(int.class, Integer.class);
        WRAPPERS.put(long.class, Long.class);
        WRAPPERS.put(float.class, Float.class);
        WRAPPERS.put(double.class, Double.class);
    }

    /** Registered objects (by identity, in registration order of first sight) and their methods. */
    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<Object, List<Method>>();
    private final List<Object> order = new ArrayList<Object>();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Registers the object's subscriber methods; a second register of the same object does nothing. */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (this) {
            if (subscribers.containsKey(subscriber)) {
                return;
            }
        }
        List<Method> methods = findSubscriberMethods(subscriber.getClass());
        synchronized (this) {
            if (!subscribers.containsKey(subscriber)) {
                subscribers.put(subscriber, methods);
                order.add(subscriber);
            }
        }
    }

    /** Removes the object; unregistering an unknown object does nothing. */
    public synchronized void unregister(Object subscriber) {
        if (subscriber == null || subscribers.remove(subscriber) == null) {
            return;
        }
        for (int i = 0; i < order.size(); i++) {
            if (order.get(i) == subscriber) {
                order.remove(i);
                break;
            }
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    /** Delivers the event to matching subscribers on the main thread. A null event is ignored. */
    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        final List<Object> targets = new ArrayList<Object>();
        final List<Method> methods = new ArrayList<Method>();
        synchronized (this) {
            for (Object subscriber : order) {
                for (Method m : subscribers.get(subscriber)) {
                    if (m.getAnnotation(Subscriber.class).tag().equals(tag)
                            && accepts(m.getParameterTypes()[0], event.getClass())) {
                        targets.add(subscriber);
                        methods.add(m);
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        final Object ev = event;
        Looper main = Looper.getMainLooper();
        if (main == null || Looper.myLooper() == main) {
            deliver(targets, methods, ev);
        } else {
            new Handler(main).post(new Runnable() {
                @Override
                public void run() {
                    deliver(targets, methods, ev);
                }
            });
        }
    }

    private void deliver(List<Object> targets, List<Method> methods, Object event) {
        for (int i = 0; i < targets.size(); i++) {
            Object target = targets.get(i);
            synchronized (this) {
                if (!subscribers.containsKey(target)) {
                    continue; // unregistered meanwhile
                }
            }
            Method m = methods.get(i);
            try {
                m.invoke(target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException("subscriber " + m + " failed", cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("cannot call subscriber " + m, e);
            }
        }
    }

    private static boolean accepts(Class<?> parameterType, Class<?> eventClass) {
        Class<?> type = parameterType.isPrimitive() ? WRAPPERS.get(parameterType) : parameterType;
        return type != null && type.isAssignableFrom(eventClass);
    }

    /** Subscriber methods of the class and its superclasses; an overridden method is taken once. */
    private static List<Method> findSubscriberMethods(Class<?> type) {
        List<Method> found = new ArrayList<Method>();
        List<String> seen = new ArrayList<String>();
        for (Class<?> c = type; c != null && !isPlatformClass(c); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isBridge() || m.isSynthetic() || m.getAnnotation(Subscriber.class) == null
                        || m.getParameterTypes().length != 1) {
                    continue;
                }
                String signature = m.getName() + Arrays.toString(m.getParameterTypes());
                boolean isPrivate = Modifier.isPrivate(m.getModifiers());
                if (!isPrivate && seen.contains(signature)) {
                    continue; // overridden in a subclass: that one is already taken
                }
                if (!isPrivate) {
                    seen.add(signature);
                }
                m.setAccessible(true);
                found.add(m);
            }
        }
        return found;
    }

    private static boolean isPlatformClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.");
    }
}
