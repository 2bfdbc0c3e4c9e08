package com.elmetia.notice;

import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import java.util.Observable;
import java.util.Observer;

public class ResumeObserver {

    public static boolean registered = false;

    private static int priority = 1;

    static {
        // Registered once, when this class is first initialized, for the activity-resume
        // notification.
        NotificationCenter.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (data != null && data instanceof Notification) {
                    Notification event = (Notification) data;

                }
            }
        }, "elmetia.notification.core.activity.resume");
    }
}
