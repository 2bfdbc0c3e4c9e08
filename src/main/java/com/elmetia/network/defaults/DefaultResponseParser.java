/*
 * Turns parsed JSON into results or errors for requests built by NetRequestSender, through one
 * lazily created shared instance. Data counts as successful only when it is a JSONObject with no
 * error_code key. Successful data becomes a result, optionally mapped into a BaseModel subclass,
 * and failed data becomes a KTError built from the error fields.
 */
package com.elmetia.network.defaults;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.NetResponse;
import com.lanvotec.net.ResultHandler;
import com.lanvotec.util.KTLog;
import com.elmetia.model.BaseModel;
import com.elmetia.open.KTError;

import org.json.JSONObject;

public class DefaultResponseParser implements ResultHandler {

    private static DefaultResponseParser instance;

    public synchronized static DefaultResponseParser getInstance() {
        if (DefaultResponseParser.instance == null)
            DefaultResponseParser.instance = new DefaultResponseParser();
        return DefaultResponseParser.instance;
    }

    @Override
    public boolean isSuccessful(NetRequest request, NetResponse response, Object data) {
        return data != null && data instanceof JSONObject && !((JSONObject) data).has("error_code");
    }

    @Override
    public Object buildResult(NetRequest request, NetResponse response, Object data) {
        Object result = null;
        if (data != null && data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            Class<?> clazz = request.getResponseType();
            // A BaseModel subclass is built with its no-argument constructor and filled from the
            // JSON; if construction fails, the exception is logged and null is returned. Any other
            // type, or no type, returns the JSONObject itself.
            if (clazz != null && BaseModel.class.isAssignableFrom(clazz)) {
                try {
                    Object model = clazz.newInstance();
                    ((BaseModel) model).parse(json, null);
                    result = model;
                } catch (InstantiationException e) {
                    KTLog.d("KTNetDefaultModelParser", "", e);
                } catch (IllegalAccessException e) {
                    KTLog.d("KTNetDefaultModelParser", "", e);
                }
            } else {
                result = data;
            }
        }
        return result;
    }

    @Override
    public Object buildError(NetRequest request, NetResponse response, Object data) {
        int errorCode = 0;
        String errorDesc = null;

        // With no data the code is 10104 and the description stays null. Otherwise optInt gives 0
        // and optString gives an empty string when a key is missing.
        if (data == null) {
            errorCode = 10104;
        } else {
            JSONObject json = (JSONObject) data;
            errorCode = json.optInt("error_code");
            errorDesc = json.optString("error");
        }
        return new KTError(errorCode, errorDesc);
    }

}
