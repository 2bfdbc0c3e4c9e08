/*
 * Static registry of java.util.Observer lists keyed by event name. post looks up the list for the
 * event's name under the class lock, copies it, and calls each observer outside the lock.
 */
package com.lanvotec.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;

/**
 * The one event hub. Observers are told on the posting thread, with the Event as the update data.
 */
public class NotificationCenter
{
    private static final HashMap<String, ArrayList<Observer>> observers = new HashMap<String, ArrayList<Observer>>();

    public static synchronized void addObserver(Observer observer, String name) {
        ArrayList<Observer> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<Observer>();
            observers.put(name, list);
        }
        // An observer is listed at most once per name, so adding it twice still gets one update
        // per post.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    /** Stops every notification to this observer. */
    public static synchronized void removeObserver(Observer observer) {
        for (ArrayList<Observer> list : observers.values()) {
            // Lists emptied this way stay in the map under their names.
            list.remove(observer);
        }
    }

    public static void post(String name) {
        post(new Event(name));
    }

    public static void post(Event event) {
        ArrayList<Observer> list;
        synchronized (NotificationCenter.class) {
            ArrayList<Observer> registered = observers.get(event.name);
            if (registered == null) {
                return;
            }
            // The copy lets observers add or remove observers while they are being told. An
            // observer removed mid-post still gets this event.
            list = new ArrayList<Observer>(registered);
        }
        for (Observer observer : list) {
            observer.update(null, event);
        }
    }
}
