/*
 * Lets the user write a new topic in a category with at most one image, either picked by the user
 * or handed over by a share request in the router's root intent. setupView fills the text from the
 * share description, starts loadSharedImage and then marks the share actions consumed; a
 * screenshot or shared file reaches the UI as message 1 and is shown through showSelectedImage.
 * Picked and shared images both go through addImageThumbnail, which records a null entry per path
 * and lets cacheImage replace it with JPEG bytes and post the thumbnail as message 3. publishTopic
 * sends the text, category and finished images through TopicApi.createTopic.
 */
package com.elmetia.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.event.NotificationCenter;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.KeyboardUtil;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ModuleRouter;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.login.LoginManager;
import com.elmetia.loginpage.BasePage;
import com.elmetia.open.KTError;
import com.elmetia.res.R;
import com.elmetia.tools.ImagePicker;
import com.elmetia.tools.ToastUtil;
import com.elmetia.topic.api.TopicApi;
import com.elmetia.widget.InputCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TopicPublishPage extends BasePage {
    
    /**
     * Category sent with the topic; it stays 0 when the intent is null or lacks "category-id".
     */
    private int categoryId = 0;
    /**
     * Maps the path of each attached image to its JPEG bytes, or to null while encoding runs.
     * Insertion order is upload order.
     */
    private LinkedHashMap<String, byte[]> pendingImages;
    
    public TopicPublishPage(Context context, Intent intent,
            HashMap<String, Object> params) {
        super(context, intent, params);
        categoryId = intent != null ? intent.getIntExtra("category-id", 0) : 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lanvotec_page_topic_publish;
    }
    
    @Override
    public void onDestroy(Context context) {
        pendingImages = null;
        super.onDestroy(context);
    }
    
    @Override
    protected void setupView(Context context, View rootView) {
        super.setupView(context, rootView);
        
        EditText editText = (EditText) rootView.findViewById(R.id.lanvotec_text);
        editText.setHint(context.getString(R.string.lanvotec_topic_publish_hint));
        editText.setMaxLines(1000);
        // Either kind of share prefills the editor with the shared "ui-description" text.
        if (ShareHelper.isImageShareRequested() || ShareHelper.isScreenshotShareRequested()) {
            editText.setText(ModuleRouter.getRootIntent().getStringExtra("ui-description"));
        }
        
        TextView tvTextNum = (TextView) rootView.findViewById(R.id.lanvotec_tv_input_num);
        // Attaches a counter for the editor to the counter view with a limit of 1000.
        new InputCounter(context).attach(editText, tvTextNum, 1000);

        // loadSharedImage reads the same share flags, so it has to run before clearShareRequests
        // changes the router's handled state.
        loadSharedImage();
        ShareHelper.clearShareRequests();
    }
    
    @Override
    public void onResume(Context context) {
        super.onResume(context);
    }
    
    @Override
    public int[] getClickableIds() {
        // The image button is the one id that onClick acts on.
        return new int[] {R.id.lanvotec_image};
    }
    
    @Override
    protected View createHeaderView(Context context) {
        ViewBuilder.Options op = new ViewBuilder.Options();
        op.showBackButton = true;
        op.rightIconRes = R.drawable.lanvotec_btn_main;
        op.rightText = context.getString(R.string.send);
        op.rightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishTopic();
            }
        };
        return ViewBuilder.build(context, this, op);
    }
    
    // 1: shared image loaded, 2: open image picker, 3: thumbnail encoded
    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                String path = (String) map.get("path");
                showSelectedImage((Bitmap) map.get("image"), path);
                // Message 1 returns here and skips the base handler, unlike messages 2 and 3.
                return true;

            case 2:
                // The picker opens only while no image is attached, which keeps the count at one.
                if (getPendingImages().size() < 1) {
                    ImagePicker.pickImage((Activity) getPageContext(), getView(), true, false, new ImagePicker.Callback() {
                        @Override
                        public void onImageSelected(byte type, Bitmap bitmap, String path) {
                            if (bitmap != null) {
                                addImageThumbnail(bitmap, path);
                                // Hides the image button and shows the image bar; the preview's
                                // close button reverses both.
                                getView().findViewById(R.id.lanvotec_image).setVisibility(View.GONE);
                                ViewGroup container = (ViewGroup) getView().findViewById(R.id.lanvotec_image_bar);
                                container.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                break;
            case 3:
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
        return super.handleMessage(msg);
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lanvotec_image) {
            KeyboardUtil.hideKeyboard(view);

            // Message 2 opens the picker 500 ms after the keyboard is hidden.
            getHandler().sendEmptyMessageDelayed(2, 500);
        }
    }
    
    @SuppressWarnings("unchecked")
    private HashMap<String, byte[]> getPendingImages() {
        if (pendingImages == null) {
            pendingImages = new LinkedHashMap<String, byte[]>();
        }
        return pendingImages;
    }
    
    private void showSelectedImage(Bitmap bitmap, final String path) {
        // The screenshot callback passes on whatever bitmap it gets, so a null bitmap is ignored
        // here.
        if (bitmap == null) {
            return;
        }
        addImageThumbnail(bitmap, path);
        getView().findViewById(R.id.lanvotec_image).setVisibility(View.GONE);
        ViewGroup container = (ViewGroup) getView().findViewById(R.id.lanvotec_image_bar);
        container.setVisibility(View.VISIBLE);
    }
    
    private void addImageThumbnail(Bitmap bitmap, final String key) {
        Activity activity = (Activity) getPageContext();
        // A path that is already attached only hides the loading indicator; no second preview is
        // made.
        if (getPendingImages().containsKey(key)) {
            hideLoading();
        } else {
            final ViewGroup container = (ViewGroup) getView().findViewById(R.id.lanvotec_image_bar);
            final View layUpload = activity.getLayoutInflater().inflate(R.layout.lanvotec_page_preview_image, container, false);
            ImageView imgPreview = (ImageView) layUpload.findViewById(R.id.lanvotec_img_preview);
            ImageView imgClose = (ImageView) layUpload.findViewById(R.id.lanvotec_img_preview_close);
            
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.removeView(layUpload);
                    // With the key gone, a late encode result for this path is discarded in
                    // cacheImage.
                    getPendingImages().remove(key);
                    // Brings the image button back so another image can be picked.
                    getView().findViewById(R.id.lanvotec_image).setVisibility(View.VISIBLE);
                    container.setVisibility(View.GONE);
                }
            });
            
            imgPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    byte[] buff = getPendingImages().get(key);
                    // Passes the stored bytes, which are null until the encode has finished.
                    ErrorHandler.previewImage(buff, null, null);
                }
            });
            
            container.addView(layUpload);
            getView().findViewById(R.id.lanvotec_image).setVisibility(View.GONE);
            // The path holds null until its encode finishes; closing the image removes it.
            getPendingImages().put(key, null);
            cacheImage(key, bitmap);
        }
    }
    
    /**
     * Encodes on a new thread at JPEG quality 60 and stores the bytes under the path on the UI
     * thread, unless the image was closed meanwhile. The preview is decoded from those bytes down
     * to the uploaded image size dimension and handed to the UI thread as message 3.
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
                int pictureSize = getPageContext().getResources().getDimensionPixelSize(R.dimen.lanvotec_uploaded_image_size);
                Bitmap thumbnail = BitmapUtil.optimizeBitmap(image, pictureSize, pictureSize);
                // The thumbnail may be null; message 3 ignores a null thumbnail.
                getHandler().obtainMessage(3, thumbnail).sendToTarget();
            }
        });
        t.start();
    }

    private void loadSharedImage() {
        // The screenshot share is checked first, so when both flags are set only the screenshot is
        // loaded.
        if (ShareHelper.isScreenshotShareRequested()) {
            // captureScreen's path and bitmap travel to the UI thread as message 1, packed in a
            // map.
            ImagePicker.captureScreen((Activity) getPageContext(), false, new ImagePicker.Callback() {
                @Override
                public void onImageSelected(byte type, Bitmap bitmap, String path) {
                    Handler handler = getHandler();
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("path", path);
                    data.put("image", bitmap);
                    handler.sendMessage(handler.obtainMessage(1, data));
                }
            });
        } else if (ShareHelper.isImageShareRequested()) {
            final String sharedPath = ModuleRouter.getRootIntent().getStringExtra("ui-path");
            // An empty or missing shared path loads nothing.
            if (!TextUtils.isEmpty(sharedPath)) {
                new Thread() {
                    @Override
                    public void run() {
                        // Decodes the shared file bounded to 1024 by 1024 off the UI thread. A
                        // null result sends no message.
                        Bitmap bitmap = BitmapUtil.optimizeBitmap(sharedPath, 1024, 1024);
                        if (bitmap != null) {
                            Handler handler = getHandler();
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("path", sharedPath);
                            params.put("image", bitmap);
                            handler.sendMessage(handler.obtainMessage(1, params));
                        }
                    }
                }.start();
            }
        }
    }
     

    private void publishTopic() {
        // Nothing is sent unless checkLogin returns true.
        if (!ErrorHandler.checkLogin(this)) {
            return;
        }

        EditText et = (EditText) getView().findViewById(R.id.lanvotec_text);

        if (! isTextValid(et.getEditableText().toString())) {
            return;
        }

        // The context captured here is what the callback later passes to goBack.
        final Context context = getPageContext();
        String text = et.getEditableText().toString();
        KeyboardUtil.hideKeyboard(getView());
        showLoading();

        ArrayList<byte[]> uploadImages = new ArrayList<byte[]>();
        
        // An image still being encoded holds null and is not sent.
        for (Map.Entry<String, byte[]> entry : getPendingImages().entrySet()) {
            if (entry.getValue() != null) {
                uploadImages.add(entry.getValue());
            }
        }
        // The returned request id is registered with addCancelTag below.
        int requestId = TopicApi.createTopic(text, categoryId, uploadImages, new RequestCallback() {
            @Override
            public void onComplete(final NetRequest request, final boolean isOk, Object data, final Object errorData) {
                hideLoading();
                if (isOk) {
                    // On success, the user's post count rises by one, a toast confirms, a
                    // created-topic notification is posted by name, and the page goes back.
                    LoginManager.getInstance().postCount++;
                    ToastUtil.show(R.string.lanvotec_sent_successfully);
                    NotificationCenter.post("elmetia.notification.community.createdtopic");
                    goBack(context);
                } else {
                    // errorData is cast to KTError; its code is logged and its description is
                    // shown.
                    KTError error = (KTError) errorData;
                    KTLog.d("YpPublishTopicPage", "denny all friend request, errorCode = " + error.code);
                    ToastUtil.show(error.description);
                }
            }
        });
        addCancelTag(requestId);
    }
    
    private boolean isTextValid(String text) {
        // Text is trimmed before the empty check, so text made only of spaces is rejected with a
        // toast.
        if (text == null || TextUtils.isEmpty(text.trim())) {
            ToastUtil.show(R.string.lanvotec_content_empty);
            return false;
        }

        return true;
    }

}
