package com.selrivex.devkit.event.sticky;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus with sticky events: the last event of each class is kept, and a new subscriber gets
 * it first, then everything posted after. Callbacks run on the posting thread.
 * unregister(subscriber) ends its subscriptions and drops the sticky events of the types it
 * listened to, so a later subscriber doesn't replay an earlier session's event.
 */
public class RxStickyBus {

    private static final String TAG = "RxStickyBus";
    private static final RxStickyBus sDefault = new RxStickyBus();

    private final Subject<Object> mBus = PublishSubject.create().toSerialized();
    /** last event per class; guarded by this (also held while posting, so no event is missed
     *  or delivered twice between the replay and the live subscription) */
    private final Map<Class<?>, Object> mStickyEvents = new HashMap<>();
    private final Map<Object, Subscriber> mSubscribers = new HashMap<>();

    public static RxStickyBus getDefault() {
        return sDefault;
    }

    public interface Callback<T> {
        void onEvent(T t);
    }

    public synchronized void postSticky(Object event) {
        mStickyEvents.put(event.getClass(), event);
        mBus.onNext(event);
    }

    /**
     * The callback gets the events assignable to its type argument (Callback<Event> gets Event
     * and its subclasses): first the kept sticky ones, then new posts.
     */
    public synchronized <T> void subscribeSticky(Object subscriber, final Callback<T> callback) {
        final Class<T> type = eventType(callback);
        Subscriber s = mSubscribers.get(subscriber);
        if (s == null) {
            s = new Subscriber();
            mSubscribers.put(subscriber, s);
        }
        s.types.add(type);

        Observable<T> events = mBus.ofType(type);
        for (Object sticky : mStickyEvents.values()) {
            if (type.isInstance(sticky)) {
                events = events.startWith(type.cast(sticky));
            }
        }
        s.disposables.add(events.subscribe(new Consumer<T>() {
            @Override
            public void accept(T t) {
                // One failing callback must not end the subscription.
                try {
                    callback.onEvent(t);
                } catch (Exception e) {
                    Log.e(TAG, "callback failed for " + t, e);
                }
            }
        }));
    }

    public synchronized void unregister(Object subscriber) {
        Subscriber s = mSubscribers.remove(subscriber);
        if (s == null) {
            return;
        }
        s.disposables.dispose();
        for (Iterator<Class<?>> it = mStickyEvents.keySet().iterator(); it.hasNext(); ) {
            Class<?> eventClass = it.next();
            for (Class<?> type : s.types) {
                if (type.isAssignableFrom(eventClass)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * The type argument of the callback's class, e.g. Event for an anonymous
     * {@code new Callback<Event>() {...}}; Object when it can't be read (delivers everything).
     */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> eventType(Callback<T> callback) {
        for (Type t : callback.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == Callback.class) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class) {
                    return (Class<T>) arg;
                }
            }
        }
        return (Class<T>) Object.class;
    }

    private static class Subscriber {
        final CompositeDisposable disposables = new CompositeDisposable();
        final Set<Class<?>> types = new HashSet<>();
    }
}
