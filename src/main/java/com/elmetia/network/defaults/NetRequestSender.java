/*
 * Assembles outgoing requests with app, device, SDK and locale parameters, attaches the JSON
 * parser and DefaultResponseParser, and numbers each request with a tag taken from a counter. send
 * queues a request on the lazily created dispatcher and returns its tag, which cancel later uses
 * to withdraw it.
 */
package com.elmetia.network.defaults;

import android.content.Context;
import android.os.Build;

import com.lanvotec.net.JsonParser;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.net.RequestDispatcher;
import com.lanvotec.util.SysUtils;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.SdkVersion;

import java.util.Locale;

/**
 * Static entry point that builds requests with common parameters and hands them to one shared
 * dispatcher. Every method synchronizes on the class, so counter and dispatcher access never
 * interleave.
 */
public class NetRequestSender {

    private static RequestDispatcher dispatcher;
    /**
     * Tags start at 1000 and rise by one per built request: the first request gets 1000 and the
     * second 1001. This keeps them clear of the 0 that send returns for a null request.
     */
    private static int requestCounter = 1000;

    public synchronized static int send(NetRequest request) {
        int tag = 0;
        if (request != null) {
            // requests with method 1 are signed before sending
            if (request.getMethod() == 1) {
                request.setOption("sign-required", true);
            }
            NetRequestSender.getDispatcher().enqueue(request);
            tag = request.getTag();
        }
        return tag;
    }

    private synchronized static RequestDispatcher getDispatcher() {
        if (NetRequestSender.dispatcher == null) {
            NetRequestSender.dispatcher = new RequestDispatcher();
            // A single DefaultNetHandler serves both roles. As handler, its fetch runs before a
            // request is sent; as listener, its onResponse receives the built result or error.
            DefaultNetHandler handler = new DefaultNetHandler();
            NetRequestSender.dispatcher.addHandler(handler);
            NetRequestSender.dispatcher.addListener(handler);
        }
        return NetRequestSender.dispatcher;
    }

    public synchronized static NetRequest buildRequest(String url, boolean needAuth, RequestCallback callback) {
        NetRequest request = new NetRequest();
        request.setUrl(url);
        request.addCallback(callback);

        request.addParam("os", "android");
        request.addParam("platform", "android");
        request.addParam("channel_id", ChannelConfig.CHANNEL_SDK_ANDROID);
        request.addParam("app_key", ActivityHolder.getAppKey());
        request.addParam("os_version", Build.VERSION.RELEASE);

        Context context = ActivityHolder.getContext();
        // Without a Context, the app name, version, package and device id parameters are left out.
        if (context != null) {
            request.addParam("app_name", SysUtils.getAppName(context));
            request.addParam("app_version", SysUtils.getVersionName(context));
            request.addParam("package_name", SysUtils.getPackageName(context));
            request.addParam("device_id", SysUtils.generateDeviceId(context));
        }
        request.addParam("sdk_versioncode", "" + SdkVersion.getVersionCode());
        request.addParam("sdk_version", SdkVersion.getVersionName());
        request.addParam("language", SysUtils.iOSStyleLanguage(context));
        request.addParam("country", Locale.getDefault().getCountry());

        if (needAuth) {
            // Read by DefaultNetHandler.fetch, which returns the need-login response when no user
            // is logged in.
            request.setOption("auth-required", true);
        }
        request.setParser(JsonParser.getInstance());
        request.setHandler(DefaultResponseParser.getInstance());
        request.setTag(NetRequestSender.requestCounter++);
        return request;
    }

    public synchronized static void cancel(int tag) {
        NetRequestSender.getDispatcher().cancel(tag);
    }
}
