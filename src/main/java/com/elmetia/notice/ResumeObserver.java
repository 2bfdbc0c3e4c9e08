/*
 * Registers an observer for the activity-resume notification when the class is first initialized;
 * the observer only checks that the payload is an Event.
 */
package com.elmetia.notice;

import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;

import java.util.Observable;
import java.util.Observer;

public class ResumeObserver {

    public static boolean registered = false;

    private static int priority = 1;

    static {
        NotificationCenter.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (data != null && data instanceof Event) {
                    Event event = (Event) data;

                }
            }
        }, "elmetia.notification.core.activity.resume");
    }
}
