/*
 * Maps error codes to user-facing text from Android string resources, using the Context held by
 * ActivityHolder.
 */
package com.elmetia.network.defaults;

import android.content.Context;
import android.text.TextUtils;

import com.lanvotec.util.DateFormatUtils;
import com.elmetia.core.ActivityHolder;
import com.elmetia.r.res.StringResources;

import java.util.Date;

public class ErrorMessages {

    /**
     * Looks up a string resource named s_kt_error_code_ plus the code, so 20001 looks up
     * s_kt_error_code_20001. For an unknown name getIdentifier returns 0, getString then throws,
     * and null is returned.
     */
    private static String getResourceMessage(int code) {
        String name = "s_kt_error_code_" + code;
        Context context = ActivityHolder.getContext();
        String result = null;
        try {
            result = context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        } catch (Exception e) {
            //ignore this exception, maybe it is code that is not predefined
        }
        return result;
    }

    public static String getErrorMessage(int code, String desc) {
        String result = null;
        Context context = ActivityHolder.getContext();
        switch (code) {
            case 10104:
            case 10101: {
                result = context.getString(StringResources.networkError);
            }
            break;

            // These three codes always map to null, leaving no message.
            case 150101:
            case 150102:
            case 150104:
                break;
            case 150105: {
                if (TextUtils.isEmpty(desc)) {
                    result = context.getString(StringResources.error150105);
                } else {
                    // desc holds seconds since the epoch, scaled to milliseconds for Date, so "90"
                    // becomes 90000 ms. Non-numeric text makes parseLong throw out of this method.
                    Date lockedUntil = new Date(Long.parseLong(desc) * 1000l);
                    result = String.format(context.getString(StringResources.error150105WithDate), DateFormatUtils.formatDate(context, lockedUntil));
                }
            }
            break;
            default: {
                // Other codes prefer a matching resource string and fall back to the given desc,
                // which may itself be null.
                result = ErrorMessages.getResourceMessage(code);
                if (TextUtils.isEmpty(result)) {
                    result = desc;
                }
            }
            break;
        }
        return result;
    }
}
