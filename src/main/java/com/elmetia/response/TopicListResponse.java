/*
 * Fills three lists from one JSON object: topics, topic images and games, each built by the same
 * loop over its own array key. The lists are created once with the object and cleared at the start
 * of their section in parse. A caller holding a list from a getter therefore sees it emptied and
 * refilled by the next parse. This response reports no count, total or timestamp; those overrides
 * return 0 whatever was parsed.
 */
package com.elmetia.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.model.GameInfo;
import com.elmetia.model.Topic;

public class TopicListResponse implements Response {
    private static JSONObject lastJson;
    private ArrayList<Topic> topics = new ArrayList<Topic>();
    private ArrayList<Topic> topicImages = new ArrayList<Topic>();
    private ArrayList<GameInfo> games = new ArrayList<GameInfo>();

    public TopicListResponse() {

    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void parse(JSONObject json, String keyPath) {
        lastJson = json;
        topics.clear();
        JSONArray topicsJson = json.optJSONArray("topics");
        int n = topicsJson == null ? 0 : topicsJson.length();

        for (int i = 0; i < n; ++i) {
            JSONObject item = topicsJson.optJSONObject(i);
            Topic t = Topic.fromJson(item);
            topics.add(t);
        }

        topicImages.clear();
        // Topic images use the Topic type too and are parsed from the "topic_images" key; a
        // missing key just leaves this list empty.
        JSONArray topicImagesJson = json.optJSONArray("topic_images");
        n = topicImagesJson == null ? 0 : topicImagesJson.length();

        for (int i = 0; i < n; ++i) {
            JSONObject item = topicImagesJson.optJSONObject(i);
            Topic t = Topic.fromJson(item);
            topicImages.add(t);
        }

        games.clear();
        JSONArray gamesJson = json.optJSONArray("games");
        n = gamesJson == null ? 0 : gamesJson.length();

        for (int i = 0; i < n; ++i) {
            JSONObject item = gamesJson.optJSONObject(i);
            GameInfo g = GameInfo.fromJson(item);
            games.add(g);
        }
    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public int getTotalCount() {
        return 0;
    }

    public ArrayList<Topic> getTopics() {
        return topics;
    }

    public ArrayList<Topic> getTopicImages() {
        return topicImages;
    }

    public ArrayList<GameInfo> getGames() {
        return games;
    }
}
