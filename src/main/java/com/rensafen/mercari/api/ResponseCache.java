/*
 * Keeps one response text as a file in a given directory, named by CacheKey, with a copy in a
 * process-wide memory cache. read() first rejects the entry by the file's age, then prefers the
 * memory copy, then loads the file and stores it in memory. write() replaces the file and the
 * memory copy together, and clear() drops both. Expiry comes only from the file's modification
 * time, so the memory copy is not served once its file has aged out.
 */
package com.rensafen.mercari.api;

import android.support.v4.util.LruCache;

import com.rensafen.mercari.lang.Logger;
import com.rensafen.mercari.util.FileIo;
import com.rensafen.mercari.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

/**
 * File cache for one response text, fronted by an in-memory LRU cache of 10 entries shared by all
 * instances. Memory entries and files are both keyed by name plus suffix.
 */
public class ResponseCache {

    private static final String logTag = "c";
    /**
     * Holds 10 entries, counted per entry by LruCache's default sizing. read and clear lock on
     * this object when they touch it.
     */
    private static final LruCache<String, String> memoryCache = new LruCache<String, String>(10);
    private final File cacheDir;
    private final CacheKey cacheKey;

    public static class CacheKey {
        private final String name;
        private final String suffix;
        /**
         * Age at which the cached file stops being served. With 0, any file is expired unless its
         * timestamp lies in the future.
         */
        private final long maxAgeMillis;
        /**
         * Used both as the memory key and as the file name; for example, name "feed" and suffix
         * ".json" give "feed.json".
         */
        private final String combinedKey;

        public CacheKey(String name, String suffix, long maxAgeMillis) {
            this.name = name;
            this.suffix = suffix;
            this.maxAgeMillis = maxAgeMillis;
            this.combinedKey = name + suffix;
        }

        public String getName() {
            return name;
        }

        public long getMaxAgeMillis() {
            return maxAgeMillis;
        }

        public String getCombinedKey() {
            return combinedKey;
        }
    }

    public ResponseCache(File cacheDir, CacheKey cacheKey) {
        if (cacheDir == null || cacheKey == null) {
            throw new IllegalArgumentException("Any of the arguments is null.");
        }
        this.cacheKey = cacheKey;
        this.cacheDir = cacheDir;
    }

    public String read() {

        // The age check runs first, so an expired entry returns null even while memory still holds
        // it.
        long current = Calendar.getInstance().getTimeInMillis();
        long lastModified = lastModified();
        if (isExpired(current, lastModified, cacheKey.getMaxAgeMillis())) {
            Logger.debug(logTag, "Cache Expired");
            return null;
        }

        //if it's in memory, return it
        synchronized (memoryCache) {
            String memoryText = memoryCache.get(cacheKey.getCombinedKey());
            if (memoryText != null) {
                Logger.debug(logTag, "Read LruCache content:" + Strings.safeSubstring(memoryText, 0, 200));
                return memoryText;
            }
        }

        //load from storage and cache it
        File cacheFile = fileFor(cacheKey.getCombinedKey());
        if (!cacheFile.exists()) {
            Logger.debug(logTag, "No Cache");
            return null;
        }
        BufferedReader bufferedReader = null;
        StringBuilder buffer = new StringBuilder();
        try {
            // A file judged too large for memory returns null and is not cached in memory.
            if (FileIo.isTooLargeForMemory(cacheFile)) {
                return null;
            }
            bufferedReader = new BufferedReader(new FileReader(cacheFile));
            String line;
            // readLine drops line terminators and each line gets '\n', so a file holding "a\r\nb"
            // is read as "a\nb\n".
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line).append('\n');
            }
        } catch (FileNotFoundException e) {
            // Pass, cache file won't be found.
            return null;
        } catch (IOException e) {
            // Pass, cache won't be generated.
            return null;
        } finally {
            FileIo.closeQuietly(bufferedReader);
        }
        String content = buffer.toString();
        // The loaded text goes into memory, so the next read within the age limit skips the file.
        putMemory(content);
        return content;
    }

    /**
     * Returns false only for null text or when the file cannot be opened, because PrintWriter
     * reports write errors through its status rather than by exception. Any existing file is
     * overwritten.
     */
    public boolean write(String responseText) {
        if (responseText == null) {
            return false;
        }
        File cacheFile = fileFor(cacheKey.getCombinedKey());
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new FileOutputStream(cacheFile));
            pw.print(responseText);
            putMemory(responseText);
        } catch (IOException e) {
            return false;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        return true;
    }

    /**
     * The memory entry is always removed. The result is File.delete's, so it is false when no file
     * existed.
     */
    public boolean clear() {
        synchronized (memoryCache) {
            memoryCache.remove(cacheKey.getCombinedKey());
        }
        File file = fileFor(cacheKey.getCombinedKey());
        return file.delete();
    }

    /**
     * File.lastModified gives 0 for a missing file, which isExpired treats as very old.
     */
    public long lastModified() {
        File cacheFile = fileFor(cacheKey.getCombinedKey());
        return cacheFile.lastModified();
    }

    private File fileFor(String responseKey) {
        return new File(cacheDir, responseKey);
    }

    private synchronized void putMemory(String responseText) {
        memoryCache.put(cacheKey.getCombinedKey(), responseText);
        Logger.debug(logTag, "Write LruCache content:" + Strings.safeSubstring(responseText, 0, 200));
    }

    /**
     * An entry is expired once its age reaches maxAge. With maxAge 60000, a file 60000 ms old is
     * expired and one 59999 ms old is not. A modification time in the future gives a negative age
     * and counts as fresh.
     */
    boolean isExpired(long current, long lastModifiedMillis, long maxAgeMillis) {
        long difMillis = current - lastModifiedMillis;
        if (difMillis >= maxAgeMillis) {
            return true;
        }
        return false;
    }

}
