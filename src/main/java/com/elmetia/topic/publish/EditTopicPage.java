/*
 * Page that shows one topic's text, with a delete button visible only to the topic's creator. A
 * tap on that button opens a confirm dialog with a cancel button. Confirming shows the loading
 * state and sends TopicApi.deleteTopic. On success the page shows a toast, posts the deleted-topic
 * notification and goes back; on failure the error goes to ErrorHandler and the page stays open.
 */
package com.elmetia.topic.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.loginpage.BasePage;
import com.elmetia.model.TopicSummary;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.r.res.StringResources;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtil;
import com.elmetia.topic.api.TopicApi;
import com.elmetia.widget.DialogHelper;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;

import java.util.HashMap;

/**
 * A topic of a user's list (data "model", a TopicSummary); its author may delete it after
 * confirming, which tells the pages through "elmetia.notification.community.deletedtopic".
 */
public class EditTopicPage extends BasePage {
    private final TopicSummary topic;

    public EditTopicPage(Context context, Intent intent, HashMap<String, Object> data) {
        super(context, intent);
        // data must map "model" to a TopicSummary. Any other type throws ClassCastException here,
        // and a missing entry leaves topic null, which fails later in createContentView.
        topic = (TopicSummary) data.get("model");
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View createContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.editTopic, null);
        ((TextView) view.findViewById(IdRes.topicText)).setText(topic.topic.content);
        // GONE, not INVISIBLE, so the button takes no room for readers who are not the creator.
        view.findViewById(IdRes.deleteTopic).setVisibility(topic.topic.creator.isCurrentUser() ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    protected View createHeaderView(Context context) {
        ViewBuilder.Options options = new ViewBuilder.Options();
        options.showBackButton = true;
        options.title = context.getString(StringResources.topicTitle);
        return ViewBuilder.build(context, this, options);
    }

    @Override
    protected int[] getClickableIds() {
        // Only the delete button is listed, so onClick assumes any view it receives is that button
        // and never checks the id.
        return new int[] { IdRes.deleteTopic };
    }

    @Override
    public void onClick(View v) {
        DialogHelper.showDialog(v.getContext(), v.getContext().getString(StringResources.deleteTopicTitle),
                StringResources.deleteTopicMessage, R.string.elmetia_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Loading is shown before the request starts and hidden first thing in the
                        // callback, on success and failure alike.
                        showLoading();
                        // The request object that TopicApi.deleteTopic returns goes straight to
                        // addCancelTag.
                        addCancelTag(TopicApi.deleteTopic(topic.topic.topicId, new RequestCallback() {
                            @Override
                            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                                hideLoading();
                                if (success) {
                                    ToastUtil.show(StringResources.topicDeleted);
                                    // Posted before goBack, so observers of this name hear of the
                                    // deletion while this page still exists.
                                    NotificationCenter.post("elmetia.notification.community.deletedtopic");
                                    goBack(getPageContext());
                                } else {
                                    ErrorHandler.handle(error);
                                }
                            }
                        }));
                    }
                }, true);
    }
}
