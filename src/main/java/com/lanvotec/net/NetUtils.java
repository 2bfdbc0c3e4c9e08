/*
 * Writes debug log lines for request events, tagged with the request's tag, the current thread's
 * name and the URL, only while logging is on and the request is non-null.
 */
package com.lanvotec.net;

import com.lanvotec.util.KTLog;

public class NetUtils
{

    final static void logEvent(NetRequest request, String event) {
        logEventDetail(request, event, null);
    }

    public final static void logEventDetail(NetRequest request, String event, String detail) {
        if (KTLog.isLogOn() && request != null) {

            String str = "KTNet- " + event + "(tag=" + request.getTag() + ",thread=" + Thread.currentThread().getName() + ")" + request.url;
            if (detail != null) {
                str += " " + detail;
            }

            KTLog.d("KTNetUtils", str);
        }
    }
}
