/*
 * Binds a TopicSummary's inner topic text into the shared profileRow layout and reports a tap as
 * action 1 with the summary. The new marker compares topic.topic.modifyTime with the lastTime
 * given at construction, and only on the user's own list.
 */
package com.elmetia.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.ListItem;
import com.elmetia.core.ui.ListItemActionListener;
import com.elmetia.model.TopicSummary;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;

/**
 * A topic of a user's topic list: its text, marked new on the own list when it changed after
 * lastTime (the previous load's server time); a tap asks the listener to open it (action 1).
 */
public class TopicRowItem extends ListItem {
    private final TopicSummary topic;
    private final ListItemActionListener listener;
    private final long lastTime;
    private final boolean isSelf;

    public TopicRowItem(TopicSummary topic, ListItemActionListener listener, long lastTime, boolean isSelf) {
        this.topic = topic;
        this.listener = listener;
        this.lastTime = lastTime;
        this.isSelf = isSelf;
    }

    @Override
    public Object getData() {
        return topic;
    }

    @Override
    public View getView(Context context, View convertView) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(LayoutRes.profileRow, null);
        // profileRow carries an icon that topic rows never use, so it is hidden on every bind.
        row.findViewById(IdRes.rowIcon).setVisibility(View.GONE);
        ((TextView) row.findViewById(IdRes.rowTitle)).setText(topic.topic.content);
        // Only a strictly later time counts: with lastTime 1000, a modifyTime of 1500 shows the
        // marker and 1000 does not. Both values must use the same time unit.
        row.findViewById(IdRes.rowNew).setVisibility(isSelf && topic.topic.modifyTime > lastTime ? View.VISIBLE : View.GONE);
        return row;
    }

    @Override
    public void onClick(Context context) {
        listener.onItemAction(this, 1, topic);
    }
}
