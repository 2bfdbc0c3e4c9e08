/*
 * Checks two pieces. Analytics sends nothing until a request has brought BaseInfo's keys, and it
 * then tags primary events with analyticsKeyForKt and secondary ones with analyticsKeyForGame.
 * PackageRegistry keeps one bit-inverted entry per package in a file on external storage, and an
 * entry's true flag switches KTLog on.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.elmetia.account.api.AccountApi;
import com.elmetia.analytics.Analytics;
import com.elmetia.model.BaseInfo;
import com.elmetia.pkgregistry.PackageRegistry;
import com.lanvotec.analytics.AnalyticsAgent;
import com.lanvotec.util.KTLog;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;

public class AnalyticsAndRegistryTest extends SdkTestBase {

    @Test
    public void eventsAndSessionsGoToTheKeysBaseInfoGave() {
        AnalyticsAgent.events.clear();
        // Before any request, events and sessions are dropped, not queued.
        Analytics.trackEvent(activity, "before", null);
        Analytics.startSecondarySession(activity);
        assertTrue(AnalyticsAgent.events.isEmpty());
        assertTrue(AnalyticsAgent.openSessions.isEmpty());

        assertTrue(send(AccountApi::getPrivacyPolicy).success);
        Analytics.trackEvent(activity, "opened", Collections.singletonMap("page", "main"));
        Analytics.trackSecondaryEvent(activity, "played", null);
        Analytics.startSecondarySession(activity);
        // Each recorded event reads as key, name and parameters.
        assertEquals(BaseInfo.analyticsKeyForKt + " opened {page=main}", AnalyticsAgent.events.get(0));
        // Missing parameters print as null.
        assertEquals(BaseInfo.analyticsKeyForGame + " played null", AnalyticsAgent.events.get(1));
        assertTrue(AnalyticsAgent.openSessions.contains(BaseInfo.analyticsKeyForGame));
        Analytics.endSecondarySession(activity);
        assertTrue(AnalyticsAgent.openSessions.isEmpty());
    }

    /** The registry file holds its entries with every bit inverted. */
    private static byte[] invert(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ~bytes[i];
        }
        return bytes;
    }

    @Test
    public void registryIsWrittenReadBackAndADebuggableEntryTurnsLoggingOn() throws Exception {
        // The registry file needs mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "elmetia/d");
        // Deleted so that the first register creates the file.
        file.delete();
        PackageRegistry.register(activity);
        // A second register of the same package must not add a duplicate, so the count stays 1.
        PackageRegistry.register(activity);
        byte[] written = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(written);
        }
        DataInputStream entries = new DataInputStream(new java.io.ByteArrayInputStream(invert(written)));
        assertEquals(1, entries.readInt());
        assertEquals(activity.getPackageName(), entries.readUTF());
        // The test app is not flagged, so logging stays off.
        assertFalse(entries.readBoolean());
        assertFalse(PackageRegistry.isLogOn());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeUTF(activity.getPackageName());
        // The hand-written entry flags the package true and adds one more string.
        out.writeBoolean(true);
        out.writeUTF("game");
        try (FileOutputStream fileOut = new FileOutputStream(file)) {
            fileOut.write(invert(bytes.toByteArray()));
        }
        // register reads the file again and picks up the flag.
        PackageRegistry.register(activity);
        assertTrue(PackageRegistry.isLogOn());
        assertTrue(KTLog.isLogOn());
        // KTLog is static, so it is switched back off for the other tests.
        KTLog.setLogOn(false);
    }
}
