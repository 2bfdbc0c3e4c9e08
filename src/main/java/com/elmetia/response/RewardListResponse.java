/*
 * Parses a reward message into KTRewardItem objects along with its msg_id and signature, and lets
 * callers check that signature. parse logs and skips any array entry that fails to convert, so
 * later entries still load. verifySignature rebuilds the signed text from msgId and the parsed
 * rewards in array order, hashes the signing key plus that text, and compares the result with the
 * server signature, ignoring case.
 */
package com.elmetia.response;

import com.lanvotec.util.KTLog;
import com.elmetia.core.ActivityHolder;
import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardListResponse implements Response {
    private static JSONObject lastJson;
    public String msgId;
    public String signature;
    public ArrayList<KTRewardItem> rewards;

    public RewardListResponse() {

    }

    @Override
    public int getCount() {
        return getRewards() == null ? 0 : getRewards().size();
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        msgId = json.optString("msg_id");
        signature = json.optString("signature");

        JSONArray arr = json.optJSONArray("contents");
        int n = arr == null ? 0 : arr.length();

        rewards = new ArrayList<KTRewardItem>();
        for (int i = 0; i < n; ++i) {
            try {
                // getJSONObject throws for a non-object entry, and the catch turns that into a
                // logged skip.
                KTRewardItem r = KTRewardItem.createFromJSON(arr.getJSONObject(i));
                rewards.add(r);
            } catch (Exception e) {
                KTLog.e("YpGameRewardsPagination", "parse failed", e);
            }

        }
    }

    public ArrayList<KTRewardItem> getRewards() {
        return rewards;
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTotalCount() {
        return rewards.size();
    }

    public boolean verifySignature() {
        ArrayList<KTRewardItem> rewards = getRewards();
        boolean first = true;
        String params = "";

        // 以 "%26" 连接各项 "typeId%3Dvalue"
        for (KTRewardItem r : rewards) {
            // The separators are percent-encoded '&' and '='. For example, rewards (1,5) then
            // (2,10) with msgId "7" give the text "71%3D5%262%3D10".
            params += (first ? "" : "%26") + r.getTypeId() + "%3D" + r.getValue();
            first = false;
        }

        String msg = msgId + params;
        String sig = com.lanvotec.util.HashUtils.hash(ActivityHolder.getSigningKey() + msg);
        return sig.equalsIgnoreCase(signature);
    }
}
