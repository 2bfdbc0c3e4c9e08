/*
 * Collects everything about one request, namely URL, method, params, headers, multipart body
 * parts, options, parser, result handler and callbacks, and later delivers its outcome. Params are
 * shared by both sending styles: the connector turns them into the query of a GET URL or the body
 * of a POST. deliver hands the outcome to the callbacks on the main thread, once, and the cancel
 * flag suppresses that hand-off at any point before the callbacks run.
 */
package com.lanvotec.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanvotec.util.KTLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NetRequest
{
    private HashMap<String, Object> options;

    /**
     * 0 is GET and 1 is POST; the default is 0.
     */
    private int method;

    private int tag;

    private ResponseParser parser;

    private ResultHandler handler;

    /**
     * Used only once two or more different callbacks have been added; callback then stays null.
     */
    private ArrayList<RequestCallback> callbacks;

    private RequestCallback callback;

    private String contentType;

    private Class responseType;

    private boolean cancelled;

    private boolean finished;

    private LinkedHashMap<String, Object> params;

    private LinkedHashMap<String, String> headers;

    public String url;

    private LinkedHashMap<String, Object> bodyParts;

    public NetRequest() {
    }
  
    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setParser(ResponseParser parser) {
        this.parser = parser;
    }

    public void setHandler(ResultHandler handler) {
        this.handler = handler;
    }

    /**
     * Null and callbacks already held are ignored. One callback is kept in a field,
     * and a list is used only once a second, different one arrives.
     */
    public void addCallback(RequestCallback newCallback) {
        if (newCallback != null) {

            if (callbacks == null) {
                // no callback yet
                if (callback == null) {
                    callback = newCallback;
                }
                // a second, different callback: switch to the list
                else if (callback != newCallback) {
                    callbacks = new ArrayList<RequestCallback>();
                    callbacks.add(callback);
                    callbacks.add(newCallback);
                    callback = null;
                }

            } else if (!callbacks.contains(newCallback)) {
                callbacks.add(newCallback);
            }
        }
    }

    public void setResponseType(Class responseType) {
        this.responseType = responseType;
    }

    public void setUrl(String url) {

        this.url = url;

        List<NameValuePair> queryParams = null;
        try {
            queryParams = URLEncodedUtils.parse(new URI(url), "utf-8");
        } catch (URISyntaxException e) {
            KTLog.d("KTNetRequest", "", e);
        }

        if (queryParams != null) {
            for (NameValuePair pair : queryParams) {
                addParam(pair.getName(), pair.getValue());
            }
        }

    }

    /**
     * Null keys or values are ignored; a repeated key replaces the value but keeps its first
     * position.
     */
    public void addParam(String key, Object value) {
        if (key != null && value != null) {
            if (params == null) {
                params = new LinkedHashMap<String, Object>();
            }
            params.put(key, value);
        }
    }

    public void addHeader(String headerName, String headerValue) {
        if (headerName != null && headerValue != null) {
            if (headers == null) {
                headers = new LinkedHashMap<String, String>();
            }
            headers.put(headerName, headerValue);
        }
    }

    /**
     * Empty keys and null arrays are ignored; any part added makes isMultipart true.
     */
    public void addBodyPart(String key, byte[] value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (bodyParts == null) {
                bodyParts = new LinkedHashMap<String, Object>();
            }
            bodyParts.put(key, value);
        }
    }

    /**
     * Does nothing once cancelled. With no callbacks the request is marked finished right away on
     * the calling thread; otherwise the outcome is posted to the main thread, arg1 1 or 0 carrying
     * success and obj the result or the error.
     */
    protected void deliver(final boolean success, final Object result, final Object error) {

        if (!cancelled) {
            if (callback == null && (callbacks == null || callbacks.isEmpty())) {
                finished = true;
            } else {
                Handler.Callback deliveryCallback = new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        // Cancellation is checked again here, so a cancel between posting and
                        // handling still stops delivery.
                        if (!cancelled) {

                            boolean success = msg.arg1 > 0;

                            Object result;
                            Object error;
                            if (success) {
                                result = msg.obj;
                                error = null;
                            } else {
                                error = msg.obj;
                                result = null;
                            }

                            // Callbacks are released after their call, so a later delivery finds
                            // none and only marks the request finished.
                            if (callbacks != null) {
                                for (RequestCallback callback : callbacks) {
                                    NetUtils.logEvent(NetRequest.this, "dispatchResponseToListener");
                                    callback.onComplete(NetRequest.this, success, result, error);
                                }
                                callbacks.clear();
                                callbacks = null;
                            }

                            if (NetRequest.this.callback != null) {
                                NetUtils.logEvent(NetRequest.this, "dispatchResponseToListener");
                                NetRequest.this.callback.onComplete(NetRequest.this, success, result, error);
                                NetRequest.this.callback = null;
                            }
                            finished = true;
                        }

                        // Returning false lets the Handler's own handleMessage run, which does
                        // nothing for a plain Handler.
                        return false;
                    }

                };

                Message msg = new Handler(Looper.getMainLooper(), deliveryCallback).obtainMessage(0, success ? 1 : 0, 0, success ? result : error);
                msg.sendToTarget();
            }
        }
    }

    /**
     * A stored value must be a Boolean; a null map, an empty name or an absent name gives the
     * default.
     */
    public boolean getOption(String name, boolean defaultValue) {
        return options != null && !TextUtils.isEmpty(name) && options.containsKey(name) ? (Boolean) options.get(name) : defaultValue;
    }  

    public Object getParam(String name) {
        return params != null ? params.get(name) : null;
    }

    /**
     * Values outside 0..1 fall back to GET, for example setMethod(5) stores 0.
     */
    public void setMethod(int method) {
        if (method >= 0 && method <= 1) {
            this.method = method;
        } else {
            this.method = 0;
        }
    }

    public synchronized void setOption(String name, Object value) {
        if (name != null && value != null) {
            if (options == null) {
                options = new HashMap<String, Object>();
            }
            options.put(name, value);
        }
    }
    
    public Object getBodyPart(String key) {
        return bodyParts != null ? bodyParts.get(key) : null;
    }

    public String getHeader(String headerName) {
        return headers != null ? headers.get(headerName) : null;
    }
    
    public int getTag() {
        return tag;
    }

    public void cancel() {
        NetUtils.logEvent(this, "cancelFromRequest");
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getMethod() {
        return method;
    }
    
    /**
     * && binds tighter than ||: a multipart/form-data content type or at least one body part is
     * enough.
     */
    public boolean isMultipart() {
        return contentType != null && contentType.startsWith("multipart/form-data") || bodyParts != null && !bodyParts.isEmpty();
    }

    /**
     * Null when no param was ever added; otherwise each value's toString is URL-encoded as UTF-8
     * in insertion order, for example q="a b" and n=2 give "q=a+b&n=2".
     */
    public String buildQueryString() {
        String queryString = null;
        if (params != null) {

            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

            for (String parameterName : params.keySet()) {
                parameters.add(new BasicNameValuePair(parameterName, params.get(parameterName).toString()));
            }
            queryString = URLEncodedUtils.format(parameters, "utf-8");
        }

        return queryString;
    }

    public String getUrl() {       
        return url;
    }

    public String getFullUrl() {
        String uri = url;
        if (uri != null) {
            String queryString = buildQueryString();

            if (queryString != null) {
                int index = uri.indexOf("?");
                if (index != -1) {
                    uri = uri.substring(0, index + 1) + queryString;
                } else {
                    uri += "?" + queryString;
                }
            }
        }

        return uri;
    }

    /**
     * These return the live key views of the maps, or null when nothing was added.
     */
    public Set<String> getParamNames() {
        return params != null ? params.keySet() : null;
    }
   
    public Set<String> getBodyPartNames() {
        return bodyParts != null ? bodyParts.keySet() : null;
    }

    public Set<String> getHeaderNames() {
        return headers != null ? headers.keySet() : null;
    }

    public ResultHandler getHandler() {
        return handler;
    }

    public ResponseParser getParser() {
        return parser;
    }

    public Class getResponseType() {
        return responseType;
    }

   
}
