/*
 * Turns a Message into a box row and routes every tap back to the page's ListItemActionListener
 * with the item, an action number and the message. The claim state lives here, not in the message:
 * notifyChanged sets it and the next getView disables the button.
 */
package com.elmetia.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.ListItem;
import com.elmetia.core.ui.ListItemActionListener;
import com.elmetia.model.Message;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;

/**
 * A message of the box: its icon (when it has one), title and text, the button the server titles
 * (download for a promotion, claim for a reward) and a delete button. Taps go to the page as
 * actions: 0 the icon, 2 delete, 3 download, 4 claim the reward.
 */
public class MessageItem extends ListItem {
    private final ListItemActionListener listener;
    private final Message message;
    /** Its reward was claimed (change 1): the claim button is spent. */
    private boolean claimed;

    public MessageItem(ListItemActionListener listener, Message message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public Object getData() {
        return message;
    }

    @Override
    public View getView(Context context, View convertView) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(LayoutRes.messageItem, null);
        ((TextView) row.findViewById(IdRes.messageTitle)).setText(message.title);
        ((TextView) row.findViewById(IdRes.messageContent)).setText(message.content);
        ImageView icon = (ImageView) row.findViewById(IdRes.messageIcon);
        boolean hasIcon = !TextUtils.isEmpty(message.iconUrl);
        // GONE also keeps the hidden icon from receiving the tap bound below.
        icon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        if (hasIcon) {
            loadImage(message.iconUrl, icon);
        }
        bindAction(icon, 0);
        bindAction(row.findViewById(IdRes.messageDelete), 2);
        TextView button = (TextView) row.findViewById(IdRes.messageAction);
        button.setText(message.buttonTitle);
        button.setVisibility(TextUtils.isEmpty(message.buttonTitle) ? View.GONE : View.VISIBLE);
        // Once claimed, the button stays disabled on every later redraw, because nothing here
        // clears the flag.
        button.setEnabled(!claimed);
        // Any non-empty downloadUrl makes the button a download (3) and an empty one makes it a
        // claim (4). For example, a reward message parsed without download_url gets "" and so
        // action 4.
        bindAction(button, TextUtils.isEmpty(message.downloadUrl) ? 4 : 3);
        return row;
    }

    private void bindAction(View view, final int action) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAction(MessageItem.this, action, message);
            }
        });
    }

    @Override
    public void notifyChanged(int what, int arg, Object data) {
        // The |= keeps claimed true for good: notifyChanged(1, …) followed by notifyChanged(2, …)
        // leaves it true.
        claimed |= what == 1;
        super.notifyChanged(what, arg, data);
    }
}
