/*
 * Binds a User into the profileRow layout with nickname, avatar and a new marker, and reports a
 * tap as action 1 with the user. lastTime and myProfile are fixed at construction, so a new load
 * must build new items for the marker to change.
 */
package com.elmetia.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.ListItem;
import com.elmetia.core.ui.ListItemActionListener;
import com.elmetia.model.User;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;

/**
 * A user in a list: avatar and nickname, marked new on the own likes list when they were liked
 * after lastTime (the previous load's server time); a tap asks the listener to open them
 * (action 1).
 */
public class UserLikeItem extends ListItem {
    private final User user;
    private final ListItemActionListener listener;
    private final long lastTime;
    private final boolean myProfile;

    public UserLikeItem(User user, ListItemActionListener listener, long lastTime, boolean myProfile) {
        this.user = user;
        this.listener = listener;
        this.lastTime = lastTime;
        this.myProfile = myProfile;
    }

    @Override
    public Object getData() {
        return user;
    }

    @Override
    public View getView(Context context, View convertView) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(LayoutRes.profileRow, null);
        ((TextView) row.findViewById(IdRes.rowTitle)).setText(user.nickname);
        // Only a strictly later time counts: with lastTime 1000, a lastLikeDate of 1001 marks the
        // row and 1000 does not. On another user's profile the marker never shows.
        row.findViewById(IdRes.rowNew).setVisibility(myProfile && user.lastLikeDate > lastTime ? View.VISIBLE : View.GONE);
        // headUrl goes straight to loadImage with no empty check, unlike MessageItem's icon.
        loadImage(user.headUrl, row.findViewById(IdRes.rowIcon));
        return row;
    }

    @Override
    public void onClick(Context context) {
        listener.onItemAction(this, 1, user);
    }
}
