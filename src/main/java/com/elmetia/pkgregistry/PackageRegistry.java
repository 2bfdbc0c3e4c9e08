/*
 * Keeps a shared file, elmetia/d on external storage, listing the apps that have registered, and
 * turns logging on for this process when this app's entry is marked debuggable. register reads the
 * file and stops at this app's entry. If the app is absent, saveRegistry rewrites the whole file
 * with a new entry appended. The file holds a big-endian int count followed by that many entries,
 * each stored as a UTF package name, a boolean and a UTF app name. Every byte is bitwise inverted
 * on write and inverted back on read.
 */
package com.elmetia.pkgregistry;

import android.content.Context;
import android.os.Environment;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Handle registry file in SDCard
 */
public class PackageRegistry {
    private static boolean logEnabled;
    
    /**
     * Add one application's package name to registry, 
     * and read whether the application is in debug mode
     */
    @SuppressWarnings("unchecked")
    public static final void register(Context context) {
        // Without mounted external storage nothing is read or written, and logging stays as it
        // was.
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            return;
        }
        
        String dir = Environment.getExternalStorageDirectory() + "/elmetia";
        File externalDir = new File(dir);
        if (!externalDir.exists()) {
            externalDir.mkdirs();
        }
        
        String path = dir + "/d";
        File registry = new File(path);
        String packageName = SysUtils.getPackageName(context);

        try {
            boolean needUpdate = true;
            ArrayList<RegistryEntry> entries = null;
            
            if (registry.exists()) {
                FileInputStream fileInput = new FileInputStream(registry);
                // The buffer is sized by available() and filled by a single read call before the
                // bytes are inverted back.
                byte[] bytes = new byte[fileInput.available()];
                fileInput.read(bytes);
                fileInput.close();
                bytes = invertBytes(bytes);

                DataInputStream is = new DataInputStream(new ByteArrayInputStream(bytes));
                int count = is.readInt();
                entries = new ArrayList();
                // The loop breaks on a match, so entries after this app's are never read, and no
                // write happens afterwards.
                for (int i = 0; i < count; i++) {
                    RegistryEntry entry = new RegistryEntry();
                    entries.add(entry);
                    entry.readFrom(is);
                    if (packageName.equals(entry.packageName)) {
                        needUpdate = false;
                        // read the configuration of the app
                        if (entry.debuggable) {
                            // Only a match with debuggable true changes anything; a false flag
                            // leaves logging as it was.
                            logEnabled = true;
                            KTLog.setLogOn(true);
                        }

                        break;
                    }
                }
            } else {
                // A missing file is created holding only this app's entry, so its count is 1.
                saveRegistry(context, null);
                return;
            }

            if (needUpdate) {
                saveRegistry(context, entries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final void saveRegistry(Context context, ArrayList<RegistryEntry> entries) throws IOException {
        String dir = Environment.getExternalStorageDirectory() + "/elmetia";
        File externalDir = new File(dir);
        if (!externalDir.exists()) {
            externalDir.mkdirs();
        }
        String path = dir + "/d";

        if (entries == null) {
            entries = new ArrayList<RegistryEntry>();
        }
        // The appended entry keeps the default debuggable false, so registering through this path
        // never turns logging on.
        RegistryEntry entry = new RegistryEntry();
        entry.packageName = SysUtils.getPackageName(context);
        entry.appName = SysUtils.getAppName(context);
        entries.add(entry);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(bos);
        // The count is taken after appending, so it includes the new entry: with two entries read
        // from the file, it writes 3.
        int count = entries.size();
        os.writeInt(count);
        for (int i = 0; i < count; i++) {
            entry = entries.get(i);
            entry.writeTo(os);
        }
        os.close();

        byte[] bytes = bos.toByteArray();
        bytes = invertBytes(bytes);

        FileOutputStream fileOutput = new FileOutputStream(path);
        try {
            fileOutput.write(bytes, 0, bytes.length);
        } finally {
            fileOutput.close();
        }
    }

    public static boolean isLogOn() {
        return logEnabled;
    }
    
    /**
     * Applying ~ to a byte is its own inverse (0x0F becomes 0xF0 and then 0x0F again), so the same
     * method both encodes before writing and decodes after reading.
     */
    private static final byte[] invertBytes(byte[] bytes) {
        int len = bytes.length;
        byte[] inverted = new byte[len];
        for (int i = 0; i < len; i++) {
            inverted[i] = (byte)(~(bytes[i]));
        }
        
        return inverted;
    }
    
    /**
     * readFrom and writeTo must keep the same field order (package name, debuggable, app name), or
     * existing files are misread.
     */
    static class RegistryEntry {
        String packageName;
        String appName;
        boolean debuggable;
        
        void readFrom(DataInputStream is) throws IOException {
            packageName = is.readUTF();
            debuggable = is.readBoolean();
            appName = is.readUTF();
        }
        
        void writeTo(DataOutputStream os) throws UnsupportedEncodingException, IOException {
            os.writeUTF(packageName);
            os.writeBoolean(debuggable);
            os.writeUTF(appName);
        }
    }
}
