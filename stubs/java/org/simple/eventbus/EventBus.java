/*
 * Stands in for the simple EventBus (org.simple.eventbus): registered objects' @Subscriber
 * methods receive the events posted with their tag whose type fits their parameter (an Integer
 * event reaches an int parameter). Delivery is on the main thread. Written from the app's callers.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only post(event, tag) is declared, while the library also has post(event) with a default tag,
 * sticky events and a thread mode per subscriber.
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    /** One @Subscriber method of one registered object. */
    private static class Subscription {
        final Object target;
        final Method method;
        final String tag;
        final Class<?> type;

        Subscription(Object target, Method method, String tag) {
            this.target = target;
            this.method = method;
            this.tag = tag;
            // the boxed form of a primitive parameter, so that isInstance fits the boxed event
            this.type = MethodType.methodType(method.getParameterTypes()[0]).wrap().returnType();
        }
    }

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Registers the public @Subscriber methods of the object; registering it again changes nothing. */
    public synchronized void register(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.target == subscriber) {
                return;
            }
        }
        for (Method method : subscriber.getClass().getMethods()) {
            Subscriber annotation = method.getAnnotation(Subscriber.class);
            if (annotation != null && method.getParameterTypes().length == 1) {
                subscriptions.add(new Subscription(subscriber, method, annotation.tag()));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscriptions.removeIf(subscription -> subscription.target == subscriber);
    }

    /** Calls the subscribers of the tag that take the event, at once on the main thread, else posted there. */
    public void post(final Object event, final String tag) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> post(event, tag));
            return;
        }
        for (Subscription subscription : subscriptions) {
            if (subscription.tag.equals(tag) && subscription.type.isInstance(event)) {
                try {
                    subscription.method.invoke(subscription.target, event);
                } catch (ReflectiveOperationException e) {
                    // a subscriber's own failure comes out as the cause
                    throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
                }
            }
        }
    }
}
