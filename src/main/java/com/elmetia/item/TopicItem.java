/*
 * Renders a Topic into a topic_item row and turns taps into listener actions. bindPost fills the
 * author, text and picture and is protected so subclasses can fill the same views from other
 * posts; getView adds the counts line.
 */
package com.elmetia.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.ListItem;
import com.elmetia.core.ui.ListItemActionListener;
import com.elmetia.model.Topic;
import com.elmetia.model.User;
import com.elmetia.res.R;

import java.util.List;

/**
 * A topic of a list: its author, text, first picture and counts. A tap on it is action 1 with the
 * topic, a tap on its picture action 0 with the picture's address.
 */
public class TopicItem extends ListItem {
    protected final ListItemActionListener listener;
    private final Topic topic;

    public TopicItem(ListItemActionListener listener, Topic topic) {
        this.listener = listener;
        this.topic = topic;
    }

    @Override
    public Object getData() {
        return topic;
    }

    @Override
    public View getView(Context context, View convertView) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.topic_item, null);
        bindPost(row, topic.creator, topic.content, topic.images);
        ((TextView) row.findViewById(R.id.topicCounts)).setText(context.getString(R.string.topicCounts, topic.replyCount, topic.likeCount));
        return row;
    }

    /** Shows a post's author, text and first picture in a row with the topic_item views. */
    protected void bindPost(View row, User author, String content, List<String> images) {
        ((TextView) row.findViewById(R.id.topicAuthor)).setText(author == null ? "" : author.nickname);
        ((TextView) row.findViewById(R.id.topicContent)).setText(content);
        ImageView picture = (ImageView) row.findViewById(R.id.topicPicture);
        // Only the first address is tried: images ["", "b"] yields null and hides the picture,
        // even though "b" exists.
        final String url = images == null || images.isEmpty() || images.get(0).isEmpty() ? null : images.get(0);
        picture.setVisibility(url == null ? View.GONE : View.VISIBLE);
        if (url != null) {
            loadImage(url, picture);
            // The listener is set only when a picture shows; url is final so the lambda can
            // capture it.
            picture.setOnClickListener(v -> listener.onItemAction(this, 0, url));
        }
    }

    @Override
    public void onClick(Context context) {
        listener.onItemAction(this, 1, topic);
    }
}
