/*
 * Stores string and Serializable values as files in one cache directory, one file per key, each
 * starting with an 8-byte expiry in epoch milliseconds (0 for no expiry) followed by the value
 * bytes. The put methods encode values and hand them to write, and the getters decode what read
 * returns. read drops expired or short files and yields null. write and read synchronize on the
 * one shared instance, so calls within the process touch files one at a time.
 */
package com.calrefen.ci101.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * Small disk key/value cache under the app cache dir. Each key is one file holding its expiry time
 * (0 = never) followed by the value: UTF-8 text or a serialised object. Expired entries read as null
 * and are deleted.
 */
public class ACache {
    /**
     * Used both ways, so text written by put comes back unchanged from getAsString.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Built on the first get call and kept for the process.
     */
    private static ACache instance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    // One shared cache whatever context is passed.
    public static synchronized ACache get(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new ACache(new File((app != null ? app : context).getCacheDir(), "ACache"));
        }
        return instance;
    }

    public void put(String key, String value) {
        // A negative time gives expiry 0, so the entry never expires.
        put(key, value, -1);
    }

    public void put(String key, String value, int saveTimeSeconds) {
        // A null value is stored as zero bytes and reads back as "", not null.
        write(key, value == null ? new byte[0] : value.getBytes(UTF8), saveTimeSeconds);
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
            // If serialization fails nothing is written and any earlier entry for the key stays.
            return;
        }
        write(key, bytes.toByteArray(), -1);
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, UTF8);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private File file(String key) {
        // The key is made filename-safe by turning every other character into '_', and its hash is
        // put in front. For example "a/b" and "a_b" both become "a_b", but their hashes differ, so
        // they get separate files.
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    private synchronized void write(String key, byte[] data, int saveTimeSeconds) {
        // Example: 60 seconds at time T gives T + 60000; zero or less gives 0, the no-expiry
        // marker.
        long expiry = saveTimeSeconds > 0 ? System.currentTimeMillis() + saveTimeSeconds * 1000L : 0;
        // Recreates the directory in case it was removed after construction.
        dir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(expiry);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized byte[] read(String key) {
        File file = file(key);
        // A file shorter than 8 bytes has no complete expiry header and counts as missing.
        if (!file.exists() || file.length() < 8) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long expiry = in.readLong();
            if (expiry != 0 && System.currentTimeMillis() > expiry) {
                // The stream is closed before the delete, so the file is not deleted while open
                // here.
                in.close();
                file.delete();
                return null;
            }
            // The value is everything after the 8-byte header.
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
