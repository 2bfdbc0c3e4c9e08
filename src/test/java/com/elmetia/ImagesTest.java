/*
 * Checks the ImageCache bitmap loaders and User avatar loading against the test server. Photos are
 * uploaded as PNGs through modifyProfile; load drives a loader through its callback and polls the
 * shared loaded field, so only one load may be in flight at a time. Server hit counts show whether
 * an image came from memory or the network.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ApiUrls;
import com.elmetia.imagecache.ImageCache;
import com.elmetia.login.LoginManager;
import com.elmetia.model.User;
import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.util.bitmap.BitmapCallback;
import com.lanvotec.util.bitmap.BitmapLoader;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Observer;

import javax.imageio.ImageIO;

public class ImagesTest extends SdkTestBase {

    private Bitmap loaded;

    private Bitmap load(BitmapLoader loader, String url) {
        // Cleared first so the poll waits for this load and not an earlier one; onLoadFailed never
        // sets it.
        loaded = null;
        loader.load(url, new BitmapCallback() {
            @Override
            public void onLoaded(Bitmap bmp) {
                loaded = bmp;
            }

            @Override
            public void onLoadFailed() {
            }
        });
        await(() -> loaded != null);
        return loaded;
    }

    /** Uploads a 2000 x 1000 picture as the user's photo; the server then serves it. */
    private User userWithPhoto() throws Exception {
        assertTrue(send(cb -> AccountApi.registerByNickname("iris", "pw", cb)).success);
        LoginManager.loginWithAccount("iris", "pw", null);
        await(LoginManager::isLoggedIn);
        return uploadPhoto();
    }

    private User uploadPhoto() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2000 x 1000 image keeps the 2:1 ratio the scaled sizes are checked against.
        ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "png", png);
        assertTrue(send(cb -> AccountApi.modifyProfile(LoginManager.getCurrentUser(), null, png.toByteArray(), cb)).success);
        return LoginManager.getCurrentUser();
    }

    @Test
    public void theThreeLoadersScaleToTheirSizeAndAnswerFromMemoryTheSecondTime() throws Exception {
        String url = userWithPhoto().headUrl;
        BitmapLoader[] loaders = { ImageCache.getThumbnailLoader(), ImageCache.getMediumImageLoader(), ImageCache.getLargeImageLoader() };
        // Each loader scales the picture to its own width and keeps the ratio, e.g. 180 x 90 for
        // the thumbnail loader.
        int[] widths = { 180, 480, 1280 };
        for (int i = 0; i < loaders.length; i++) {
            Bitmap bitmap = load(loaders[i], url);
            assertEquals(widths[i], bitmap.getWidth());
            assertEquals(widths[i] / 2, bitmap.getHeight());
        }
        // Each loader fetched once, giving 3 hits; the repeat thumbnail load returns the cached
        // Bitmap itself and adds no hit.
        String path = url.substring(url.indexOf("avatar/"));
        assertEquals(3, server.hits(path));
        assertSame(loaders[0].getCached(url), load(loaders[0], url));
        assertEquals(3, server.hits(path));
    }

    @Test
    public void theLoggedInUsersAvatarArrivesWithANotification() throws Exception {
        User me = userWithPhoto();
        Event[] posted = new Event[1];
        Observer observer = (observable, data) -> posted[0] = (Event) data;
        NotificationCenter.addObserver(observer, "elmetia.notification.account.useravatarchanged");
        // getAvatar returns null at first and the bitmap arrives later; the notification carries
        // the same object getAvatar then returns.
        assertNull(me.getAvatar());
        await(() -> posted[0] != null);
        assertSame(posted[0].data, me.getAvatar());
        NotificationCenter.removeObserver(observer);
    }

    @Test
    public void anAvatarThatFailedToLoadLoadsOnceItIsThere() throws Exception {
        assertTrue(send(cb -> AccountApi.registerByNickname("iris", "pw", cb)).success);
        LoginManager.loginWithAccount("iris", "pw", null);
        await(LoginManager::isLoggedIn);
        User me = LoginManager.getCurrentUser();
        String path = "avatar/" + me.userId + ".png";
        // Points the user at an avatar file that has not been uploaded, so the first fetch fails.
        me.headUrl = ApiUrls.buildUrl(path);
        assertNull(me.getAvatar());
        await(() -> server.hits(path) == 1);
        // Waits 200 ms after the failed fetch before uploading.
        long end = System.currentTimeMillis() + 200;
        await(() -> System.currentTimeMillis() > end);

        uploadPhoto();
        // Once the file exists, asking again leads to a fetch that succeeds.
        me.getAvatar();
        await(() -> me.getAvatar() != null);
    }
}
