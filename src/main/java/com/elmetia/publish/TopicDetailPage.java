/*
 * Shows one topic with its replies in a paged, pull-to-refresh list and carries out the player's
 * reply, like, report and delete actions. setupView binds the list and starts the first load.
 * loadData rebuilds the rows on the first page, with the topic as row 0, and on later pages
 * appends reply rows to the same list the adapter holds. Header buttons go to onClick and row
 * actions to onItemAction; both send requests with a callback built by done, which updates counts,
 * posts notifications, and either reloads or leaves the page.
 */
package com.elmetia.publish;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.elmetia.core.AdapterHelper;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.BasePage;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ListItemActionListener;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.item.TopicItem;
import com.elmetia.model.Reply;
import com.elmetia.model.Topic;
import com.elmetia.res.R;
import com.elmetia.response.ReplyListResponse;
import com.elmetia.tools.ToastUtil;
import com.elmetia.topic.api.TopicApi;
import com.elmetia.widget.DialogHelper;
import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.net.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A topic (the Topic under "model") over its replies, oldest first, a page at a time; the player
 * may reply, like, report, and delete the topic or a reply of their own. Deleting tells the lists
 * by the deleted-topic and deleted-reply notifications; a reply made from here comes back as the
 * created-reply one, and the replies load again.
 */
public class TopicDetailPage extends BasePage implements ListItemActionListener {
    /**
     * Asked of the server per page and given to handleResponse, so both use the same page size.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * These are codes that only done() switches on; they are separate from the item action codes 0
     * and 3 that onItemAction receives.
     */
    private static final int LIKE = 1, REPORT = 2, DELETE_TOPIC = 3, DELETE_REPLY = 4;
    private final Topic topic;
    /**
     * The adapter's backing list: made anew for the first page and appended to for later ones, so
     * it stays null until a first page arrives.
     */
    private ArrayList<ListItem> rows;

    public TopicDetailPage(Context context, Intent intent, HashMap<String, Object> extra) {
        super(context, intent);
        topic = (Topic) extra.get("model");
        // Registered in the constructor, so it is in place before the view is set up.
        NotificationCenter.addObserver(this, "elmetia.notification.community.createdreply");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_detail;
    }

    @Override
    protected View createHeaderView(Context context) {
        ViewBuilder.Options options = new ViewBuilder.Options();
        options.showBackButton = true;
        options.title = context.getString(R.string.topicDetailTitle);
        return ViewBuilder.build(context, this, options);
    }

    @Override
    protected int[] getClickableIds() {
        // All four go through onClick, which first requires a login.
        return new int[] { R.id.detailReply, R.id.detailLike, R.id.detailReport, R.id.detailDelete };
    }

    @Override
    public int[] getAdapterViewIds() {
        return new int[] { R.id.replyList };
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected boolean canRefresh() {
        return true;
    }

    @Override
    protected void setupView(Context context, View view) {
        super.setupView(context, view);
        // Delete is offered only when the topic's creator is known and is the current user; a null
        // creator hides it.
        view.findViewById(R.id.detailDelete).setVisibility(topic.creator != null && topic.creator.isCurrentUser() ? View.VISIBLE : View.GONE);
        bindListView((ListView) view.findViewById(R.id.replyList));
        initPullRefresh();
        showLoading();
        // The first load is started directly, after the list is bound, because the callback looks
        // that list up by id.
        loadData();
    }

    @Override
    protected void onPendingEvent(Event event) {
        // Any pending event, whatever its name, triggers a reload.
        reload();
    }

    /** The first page shows the topic above its replies; later pages add replies. */
    @Override
    protected void loadData() {
        // Captured before the request, so the callback tests the page it asked for.
        final int pageIndex = getPageIndex();
        // The two zeros are passed as they stand.
        addCancelTag(TopicApi.getReplies(topic.topicId, pageIndex, PAGE_SIZE, 0, 0, getCursor(), (request, success, result, error) -> {
            // An answer that arrives after the page is destroyed is dropped before it touches any
            // views.
            if (isDestroyed()) {
                return;
            }
            hideLoading();
            // Refresh is finished on every answer, failures included.
            getRefreshView().finishRefresh();
            ReplyListResponse response = success ? (ReplyListResponse) result : null;
            if (response != null) {
                ListView list = (ListView) getView().findViewById(R.id.replyList);
                // On the first page the rows start over, with the topic as row 0, under a new
                // adapter; for example, a refresh after three loaded pages leaves one topic row
                // plus at most 20 replies.
                if (isFirstPage(pageIndex)) {
                    rows = new ArrayList<ListItem>();
                    rows.add(new TopicItem(this, topic));
                    list.setAdapter(new AdapterHelper(getPageContext(), list, rows));
                }
                for (Reply reply : response.getReplies()) {
                    ReplyItem item = new ReplyItem(this, reply);
                    // Each reply row is given the current adapter before it joins the rows.
                    item.attachAdapter(AdapterHelper.from(list));
                    rows.add(item);
                }
                // The rows were changed in place, so the adapter is refreshed rather than
                // replaced.
                AdapterHelper.from(list).refresh();
            } else {
                ErrorHandler.handle(error);
            }
            // Always runs, with a null response on failure and PAGE_SIZE as the page size.
            handleResponse(response, !success, PAGE_SIZE);
        }));
    }

    @Override
    public void onClick(View view) {
        // Every header action, even opening the reply page, needs a login; a false checkLogin
        // stops here.
        if (!ErrorHandler.checkLogin(this)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.detailReply) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("model", topic);
            // The reply page gets the topic under "model"; its outcome comes back as a
            // notification, not as a return value.
            openPage(getPageContext(), new ReplyPublishPage(getPageContext(), null, params));
        } else if (id == R.id.detailLike) {
            addCancelTag(TopicApi.likeTopic(topic.getId(), done(LIKE)));
        } else if (id == R.id.detailReport) {
            addCancelTag(TopicApi.reportTopic(topic.topicId, done(REPORT)));
        } else if (id == R.id.detailDelete) {
            // done() is called only inside the confirm handler, so the loading indicator appears
            // after confirmation, not when the dialog opens.
            DialogHelper.showDialog(getPageContext(), null, R.string.deleteConfirm, R.string.delete,
                    (dialog, which) -> addCancelTag(TopicApi.deleteTopic(topic.topicId, done(DELETE_TOPIC))), true);
        }
    }

    /** 0: a picture was tapped (its address); 3: the delete of a reply of the player's (the reply). */
    @Override
    public void onItemAction(ListItem item, int action, Object data) {
        // Action 0 carries a picture address as a String.
        if (action == 0) {
            ErrorHandler.previewImage(null, null, (String) data);
        } else if (action == 3 && ErrorHandler.checkLogin(this)) {
            // replyId is a string that must parse as a long, or parseLong throws before any dialog
            // shows; for example, "1057" becomes 1057L.
            final long replyId = Long.parseLong(((Reply) data).replyId);
            DialogHelper.showDialog(getPageContext(), null, R.string.deleteConfirm, R.string.delete,
                    (dialog, which) -> addCancelTag(TopicApi.deleteReply(topic.topicId, replyId, done(DELETE_REPLY))), true);
        }
    }

    /** The answer to one of the player's actions on the topic or a reply. */
    private RequestCallback done(final int action) {
        // Shown when the callback is built, which is right before each request starts; it is
        // hidden when the answer comes.
        showLoading();
        return (request, success, result, error) -> {
            // Hidden before the destroyed check, so the indicator is cleared even if the page is
            // already gone.
            hideLoading();
            if (isDestroyed()) {
                return;
            }
            if (!success) {
                ErrorHandler.handle(error);
            } else if (action == LIKE) {
                // The like is counted locally instead of reloading; the refresh redraws the rows,
                // including the topic row that holds this Topic.
                topic.likeCount++;
                AdapterHelper.from((ListView) getView().findViewById(R.id.replyList)).refresh();
                ToastUtil.show(R.string.topicLiked);
            } else if (action == REPORT) {
                ToastUtil.show(R.string.topicReported);
            } else if (action == DELETE_TOPIC) {
                NotificationCenter.post("elmetia.notification.community.deletedtopic");
                // Other lists learn of the deletion by notification, then this page closes.
                goBack(getPageContext());
            } else {
                // Any other success is DELETE_REPLY: the count drops by one, for example from 5 to
                // 4, other lists are notified, and this list reloads.
                topic.replyCount--;
                NotificationCenter.post("elmetia.notification.community.deletedreply");
                reload();
            }
        };
    }

    /** A reply: its author, text and first picture, and a delete on the player's own. */
    private static class ReplyItem extends TopicItem {
        private final Reply reply;

        ReplyItem(ListItemActionListener listener, Reply reply) {
            // The superclass gets a null topic; this row keeps and draws the reply instead.
            super(listener, null);
            this.reply = reply;
        }

        @Override
        public Object getData() {
            // The reply is what the base item hands on as this row's data.
            return reply;
        }

        @Override
        public View getView(Context context, View convertView) {
            // A recycled row is reused and rebound below; otherwise reply_item is inflated.
            View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.reply_item, null);
            bindPost(row, reply.creator, reply.content, reply.images);
            // Drawing is shared with TopicItem's bindPost, but the topic counts are hidden for
            // replies.
            row.findViewById(R.id.topicCounts).setVisibility(View.GONE);
            View delete = row.findViewById(R.id.replyDelete);
            // Visibility is set on every bind, so a recycled row never keeps another reply's
            // delete button.
            delete.setVisibility(reply.creator != null && reply.creator.isCurrentUser() ? View.VISIBLE : View.GONE);
            // A fresh listener replaces the old one on each bind and reports action 3 with this
            // reply, which onItemAction turns into a delete dialog.
            delete.setOnClickListener(v -> listener.onItemAction(this, 3, reply));
            return row;
        }

        /**
         * Tapping the row itself does nothing; only its delete button acts.
         */
        @Override
        public void onClick(Context context) {
        }
    }
}
