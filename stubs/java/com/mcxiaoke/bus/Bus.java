/*
 * Stand-in for xBus's com.mcxiaoke.bus.Bus (the library is not served by any registry). Only what
 * the app calls: getDefault(), register, unregister and post. post(event) calls, on the main
 * thread, every @BusReceiver method (declared on the registered object's class or its own
 * superclasses) whose single parameter type accepts the event. Posted from the main thread the
 * delivery happens before post returns, from another thread it is queued to the main looper. An
 * exception thrown by a receiver is logged and does not stop the others. Registering an object
 * twice delivers to it twice; unregister drops all of its registrations.
 */
package com.mcxiaoke.bus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mcxiaoke.bus.annotation.BusReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Bus {

    private static final String TAG = "Bus";
    private static final Bus DEFAULT = new Bus();

    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Bus getDefault() {
        return DEFAULT;
    }

    public void register(Object target) {
        for (Method method : findReceivers(target.getClass())) {
            subscribers.add(new Subscriber(target, method));
        }
    }

    public void unregister(Object target) {
        for (Subscriber subscriber : subscribers) {
            if (subscriber.target == target) {
                subscribers.remove(subscriber);
            }
        }
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    private void deliver(Object event) {
        for (Subscriber subscriber : subscribers) {
            if (subscriber.method.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
                try {
                    subscriber.method.invoke(subscriber.target, event);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "receiver " + subscriber.method + " failed", e.getCause());
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "receiver " + subscriber.method + " not accessible", e);
                }
            }
        }
    }

    // Annotated methods of type and its superclasses up to the framework's classes; a method
    // overridden in a subclass is listed once (invoking it runs the override).
    private static List<Method> findReceivers(Class<?> type) {
        List<Method> receivers = new ArrayList<Method>();
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")) {
                break;
            }
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(BusReceiver.class)) {
                    continue;
                }
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length != 1) {
                    throw new IllegalArgumentException("@BusReceiver method must take one parameter: " + method);
                }
                if (seen.add(method.getName() + "(" + parameterTypes[0].getName() + ")")) {
                    method.setAccessible(true);
                    receivers.add(method);
                }
            }
        }
        return receivers;
    }

    private static class Subscriber {
        final Object target;
        final Method method;

        Subscriber(Object target, Method method) {
            this.target = target;
            this.method = method;
        }
    }
}
