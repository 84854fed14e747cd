package com.belderix.iyd;

import android.app.Application;

import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.app.IydBaseApplication;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's bus as tests use it. The app takes EventBus.getDefault(), which outlives the
 * application of each test, so the actions of earlier tests' apps are dropped from it first.
 */
public class AppBus {

    public final EventBus bus;
    public final Recorder seen = new Recorder();

    public AppBus(Application app) {
        bus = ((IydBaseApplication) app).getEventBus();
        // Dropping comes before the recorder is registered: the recorder is not a BaseAction, so
        // dropStale would unregister it as well.
        dropStale(app);
        bus.register(seen);
    }

    /** Unregisters from the app's bus every subscriber but this app's own actions. */
    @SuppressWarnings("unchecked")
    public static void dropStale(Application app) {
        EventBus bus = ((IydBaseApplication) app).getEventBus();
        try {
            Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
            subscribers.setAccessible(true);
            Field owner = BaseAction.class.getDeclaredField("mIydApp");
            owner.setAccessible(true);
            // The keys are copied first because unregister removes entries from the map being
            // walked.
            for (Object s : new ArrayList<Object>(((Map<Object, ?>) subscribers.get(bus)).keySet())) {
                // Only this app's actions are kept. Recorders and the actions of earlier tests'
                // apps are removed.
                if (!(s instanceof BaseAction) || owner.get(s) != app) {
                    bus.unregister(s);
                }
            }
            // Main-thread deliveries an earlier test queued but never ran (its main looper was
            // reset) are dropped, and the poster is made to ask the looper again: left as it was,
            // it would wait for a message that no longer exists and deliver nothing more.
            Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
            posterField.setAccessible(true);
            Object poster = posterField.get(bus);
            Field queueField = poster.getClass().getDeclaredField("queue");
            queueField.setAccessible(true);
            Object queue = queueField.get(poster);
            java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
            poll.setAccessible(true);
            // The queue is drained and the flag reset under the poster's lock, which its enqueue
            // also takes, so no delivery slips in between.
            synchronized (poster) {
                while (poll.invoke(queue) != null) {
                }
                Field active = poster.getClass().getDeclaredField("handlerActive");
                active.setAccessible(true);
                active.setBoolean(poster, false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts from a worker thread, so the background handlers have run when this returns. */
    public void post(final Object event) {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                bus.post(event);
            }
        });
        worker.start();
        try {
            // Events posted from a non-main thread reach background handlers on that same thread,
            // so joining waits for them.
            worker.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every event posted on the bus. */
    public static class Recorder {
        /**
         * Copy-on-write, because events are recorded from worker threads and the main looper while
         * the test reads the list.
         */
        public final List<Object> events = new CopyOnWriteArrayList<Object>();

        /**
         * onEvent(Object) matches every event type, so every post is recorded.
         */
        public void onEvent(Object event) {
            events.add(event);
        }

        public <T> List<T> of(Class<T> type) {
            List<T> list = new ArrayList<T>();
            for (Object e : events) {
                // Matches the exact class only, so subclasses of type are left out; the list keeps
                // posting order.
                if (e.getClass() == type) {
                    list.add(type.cast(e));
                }
            }
            return list;
        }
    }
}
