/*
 * Parses a message page: total, the last message id, and a "contents" array whose objects are each
 * parsed into a Message. The last message id is the one the server sent, unless that value is
 * empty or "0"; in that case the first parsed message supplies it.
 */
package com.elmetia.response;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.model.Message;

public class MessageListResponse implements Response {
    private static JSONObject lastJson;
    public ArrayList<Message> messages;
    private int total;
    private String lastMsgId;

    public MessageListResponse() {

    }

    @Override
    public int getCount() {
        return getMessages() == null ? 0 : getMessages().size();
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        total = json.optInt("total");
        lastMsgId = json.optString("last_msg_id");

        JSONArray arr = json.optJSONArray("contents");
        int n = arr == null ? 0 : arr.length();

        messages = new ArrayList<Message>();

        for (int i = 0; i < n; ++i) {
            JSONObject item = arr.optJSONObject(i);
            Message m = new Message();
            m.parse(item, null);
            messages.add(m);

            // Only the first message is checked. With last_msg_id "0" and a first msgId of "m9",
            // the result is "m9"; with an empty array the id stays "0" or empty.
            if (i == 0) {
                if (TextUtils.isEmpty(lastMsgId) || "0".equals(lastMsgId)) {
                    lastMsgId = m.msgId;
                }
            }
        }
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTotalCount() {
        return total;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public ArrayList<Message> getMessages() {
        return messages;
    }
}
