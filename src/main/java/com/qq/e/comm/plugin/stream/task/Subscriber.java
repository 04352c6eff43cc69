/*
 * Base for event listeners: subscribe records each event class once and registers it with the
 * dispatcher, while unsubscribe unregisters every recorded class and forgets them. Subclasses
 * implement onEvent, which the dispatcher calls synchronously on the posting thread.
 */
package com.qq.e.comm.plugin.stream.task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Subscriber {
    protected Dispatcher dispatcher;
    private List<Class<? extends Events.Event>> classes;

    public Subscriber(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        classes = new CopyOnWriteArrayList<>();
    }

    public Subscriber subscribe(Class<? extends Events.Event> cls) {
        if (!classes.contains(cls)) {
            classes.add(cls);
            dispatcher.register(cls, this);
        }
        return this;
    }

    public void unsubscribe() {
        for (Class<? extends Events.Event> cls : classes) {
            dispatcher.unregister(cls, this);
        }
        classes.clear();
    }

    public abstract void onEvent(Events.Event event);
}
