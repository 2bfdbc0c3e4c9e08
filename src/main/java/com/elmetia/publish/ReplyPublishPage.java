/*
 * Lets the user write a reply to a topic with at most one attached image and send it through
 * TopicApi.createReply. Tapping the picture button hides the keyboard and posts message 0 to the
 * page handler, which opens the picker. A picked bitmap gets a preview row and a null entry in
 * pendingImages keyed by its path. cacheImage then fills that entry with JPEG bytes on a
 * background thread and posts the thumbnail back as message 2. publishReply sends the text plus
 * every finished entry; on success it raises the topic's reply count, posts a created-reply event
 * and leaves the page.
 */
package com.elmetia.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.util.KeyboardUtil;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.login.LoginManager;
import com.elmetia.loginpage.BasePage;
import com.elmetia.model.Topic;
import com.elmetia.open.KTError;
import com.elmetia.res.R;
import com.elmetia.tools.ImagePicker;
import com.elmetia.tools.ToastUtil;
import com.elmetia.topic.api.TopicApi;
import com.elmetia.widget.InputCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ReplyPublishPage extends BasePage {
    
    /**
     * Topic being replied to, taken from the "model" param. Its topicId is sent with the reply,
     * its replyCount is raised on success, and it is cleared in onDestroy.
     */
    private Topic model;
    /**
     * Maps each picked image path to its encoded JPEG bytes, or to null while encoding runs.
     * Background encoding writes to it only through a runnable posted to the page handler.
     */
    private LinkedHashMap<String, byte[]> pendingImages;
    
    public ReplyPublishPage(Context context, Intent intent,
            HashMap<String, Object> params) {
        super(context, intent, params);
        // params must carry a Topic under "model", because publishReply reads its topicId.
        model = (Topic) params.get("model");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lanvotec_page_comments_publish;
    }
    
    @Override
    public void onDestroy(Context context) {
        // Once the map is dropped, an encode that finishes later finds its path missing from a
        // fresh empty map, so its bytes are not stored.
        pendingImages = null;
        model = null;
        super.onDestroy(context);
    }
    
    @Override
    protected void setupView(Context context, View rootView) {
        super.setupView(context, rootView);
        
        EditText et = (EditText) rootView.findViewById(R.id.lanvotec_comments_editor);
        et.setMaxLines(1000);
        View imageBar = rootView.findViewById(R.id.lanvotec_comments_iv_album);
        View addButton = rootView.findViewById(R.id.lanvotec_comments_iv_pic);
        // The page starts with the image bar hidden and the add button shown. The picker callback
        // and the preview's close button swap these two.
        imageBar.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        
        TextView counterView = (TextView) rootView.findViewById(R.id.lanvotec_tv_input_num);
        // Attaches a counter for the editor to the counter view with a limit of 1000.
        new InputCounter(getPageContext()).attach(et, counterView, 1000);
    }
    
    @Override
    public void onResume(Context context) {
        super.onResume(context);
    }
    
    @Override
    public int[] getClickableIds() {
        // Lists the picture button, the one id that onClick handles.
        return new int[] {R.id.lanvotec_comments_iv_pic};
    }
    
    @Override
    protected View createHeaderView(Context context) {
        ViewBuilder.Options op = new ViewBuilder.Options();
        op.rightIconRes = R.drawable.lanvotec_btn_main;
        op.showBackButton = true;
        op.rightText = context.getString(R.string.send);
        // The header's right-hand send button starts publishReply.
        op.rightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplyPublishPage.this.publishReply();
            }
        };
        return ViewBuilder.build(context, this, op);
    }
    
    // 0: open image picker, 2: thumbnail encoded
    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Opens the picker only while no image is held, so at most one image is attached.
                // A delayed message that arrives after an image was picked does nothing.
                if (getPendingImages().size() < 1) {
                    ImagePicker.pickImage((Activity) getPageContext(), getView(), true, false, new ImagePicker.Callback() {
                        @Override
                        public void onImageSelected(byte type, Bitmap bitmap, String path) {
                            if (bitmap != null) {
                                // addImageThumbnail calls hideLoading first, so this loading state
                                // ends almost at once.
                                showLoading();
                                addImageThumbnail(bitmap, path);
                                View rootView = getView();
                                View addButton = rootView.findViewById(R.id.lanvotec_comments_iv_pic);
                                // Hides the add button and shows the image bar; the close button
                                // on the preview reverses both.
                                addButton.setVisibility(View.GONE);
                                View imageBar = rootView.findViewById(R.id.lanvotec_comments_iv_album);
                                imageBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;
            case 2:
                Bitmap thumbnail = (Bitmap) msg.obj;
                if (thumbnail != null) {
                    // The preview is gone when the image was closed before its encode finished.
                    ImageView imageView = (ImageView) getView().findViewById(R.id.lanvotec_img_preview);
                    if (imageView != null) {
                        imageView.setImageBitmap(thumbnail);
                    }
                }
                
                break;
        }
        // Both cases break out to the base handler as well.
        return super.handleMessage(msg);
    }
    
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lanvotec_comments_iv_pic) {
            KeyboardUtil.hideKeyboard(view);

            // Message 0 opens the picker 200 ms after hideKeyboard has been called.
            getHandler().sendEmptyMessageDelayed(0, 200);
        }
    }
    
    @SuppressWarnings("unchecked")
    private HashMap<String, byte[]> getPendingImages() {
        if (pendingImages == null) {
            pendingImages = new LinkedHashMap<String, byte[]>();
        }
        return pendingImages;
    }

    private void addImageThumbnail(Bitmap bitmap, final String key) {
        Activity activity = (Activity) getPageContext();
        hideLoading();
        // A path that is already present adds nothing, so picking the same file twice gives one
        // preview and one upload.
        if (! getPendingImages().containsKey(key)) {
            final View rootView = getView();
            final ViewGroup container = (ViewGroup) rootView.findViewById(R.id.lanvotec_comments_images);
            final View layUpload = activity.getLayoutInflater().inflate(R.layout.lanvotec_page_preview_image, container, false);
            ImageView imgPreview = (ImageView) layUpload.findViewById(R.id.lanvotec_img_preview);
            ImageView imgClose = (ImageView) layUpload.findViewById(R.id.lanvotec_img_preview_close);
            final View addButton = rootView.findViewById(R.id.lanvotec_comments_iv_pic);
            
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.removeView(layUpload);
                    // With the key removed, a later encode result for this path is dropped by the
                    // containsKey check in cacheImage.
                    getPendingImages().remove(key);
                    rootView.findViewById(R.id.lanvotec_comments_iv_album).setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }
            });
            
            imgPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    byte[] buff = getPendingImages().get(key);
                    // Passes the current bytes for the path, which are null until cacheImage has
                    // stored them.
                    ErrorHandler.previewImage(buff, null, null);
                }
            });
            
            container.addView(layUpload);
            addButton.setVisibility(View.GONE);
            // The path holds null until its encode finishes; closing the image removes it.
            getPendingImages().put(key, null);
            cacheImage(key, bitmap);
        }
    }
    
    /**
     * Encodes on a new thread at JPEG quality 60 and stores the bytes under the path on the UI
     * thread, unless the image was closed meanwhile. The decoded preview reaches the UI thread as
     * message 2.
     */
    private synchronized void cacheImage(final String path, final Bitmap bitmap) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] image = BitmapUtil.bitmapToJpeg(bitmap, 60);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (getPendingImages().containsKey(path)) {
                            getPendingImages().put(path, image);
                        }
                    }
                });
                // The thumbnail is decoded from the JPEG bytes, not from the original bitmap, and
                // is bounded on both sides by the uploaded image size dimension.
                int pictureSize = getPageContext().getResources().getDimensionPixelSize(R.dimen.lanvotec_uploaded_image_size);
                Bitmap thumbnail = BitmapUtil.optimizeBitmap(image, pictureSize, pictureSize);
                getHandler().obtainMessage(2, thumbnail).sendToTarget();
            }
        });
        t.start();
    }

    
    private boolean isTextValid(String text) {
        // Rejects null or zero-length text with a toast. Text made only of spaces counts as
        // content here.
        if (text == null ||  text.length() < 1 || TextUtils.isEmpty(text)) {
            ToastUtil.show(R.string.lanvotec_content_empty);
            return false;
        }

        return true;
    }
    
    private void publishReply() {
        // When checkLogin returns false, nothing is sent.
        if (! ErrorHandler.checkLogin(this)) {
            return;
        }

        EditText et = (EditText) getView().findViewById(R.id.lanvotec_comments_editor);

        if (! isTextValid(et.getEditableText().toString())) {
            return;
        }

        String text = et.getEditableText().toString();
        // Loading stays shown until hideLoading runs in the request callback.
        showLoading();
        KeyboardUtil.hideKeyboard(getView());

        ArrayList<byte[]> uploadImages = new ArrayList<byte[]>();

        // Values come in insertion order. An image whose encode has not finished holds null and is
        // not sent.
        for (byte[] buff : getPendingImages().values()) {
            if (buff != null) {
                uploadImages.add(buff);
            }
        }
        
        // The returned request id is registered with addCancelTag below.
        int requestId = TopicApi.createReply(text, uploadImages, model.topicId, new RequestCallback() {
            @Override
            public void onComplete(NetRequest request, boolean isOk, Object data, Object errorData) {
                hideLoading();
                if (isOk) {
                    // Changes the Topic from params in place, and raises the user's post count by
                    // one.
                    model.replyCount ++;
                    LoginManager.getInstance().postCount++;
                    NotificationCenter.post(new Event("elmetia.notification.community.createdreply"));
                    goBack(getPageContext());
                } else {
                    // On failure, errorData is cast to KTError and its description is shown in a
                    // toast.
                    KTError error = (KTError) errorData;
                    ToastUtil.show(error.description);
                }
            }
        });
        addCancelTag(requestId);
    }
}
