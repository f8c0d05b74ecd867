package com.bumptech.glide.grobot.disklrucache;

import java.io.File;
import java.io.IOException;

/**
 * Relocated name of Glide's DiskLruCache (com.bumptech.glide.grobot.*): hands on to the served
 * com.bumptech.glide:disklrucache.
 */
public final class DiskLruCache {
    private final com.bumptech.glide.disklrucache.DiskLruCache cache;

    private DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache cache) {
        this.cache = cache;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskLruCache(com.bumptech.glide.disklrucache.DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    public Value get(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Value v = cache.get(key);
        return v == null ? null : new Value(v);
    }

    public Editor edit(String key) throws IOException {
        com.bumptech.glide.disklrucache.DiskLruCache.Editor e = cache.edit(key);
        return e == null ? null : new Editor(e);
    }

    public static final class Value {
        private final com.bumptech.glide.disklrucache.DiskLruCache.Value value;

        Value(com.bumptech.glide.disklrucache.DiskLruCache.Value value) {
            this.value = value;
        }

        public File getFile(int index) {
            return value.getFile(index);
        }

        public String getString(int index) throws IOException {
            return value.getString(index);
        }
    }

    public static final class Editor {
        private final com.bumptech.glide.disklrucache.DiskLruCache.Editor editor;

        Editor(com.bumptech.glide.disklrucache.DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public File getFile(int index) throws IOException {
            return editor.getFile(index);
        }

        public void set(int index, String value) throws IOException {
            editor.set(index, value);
        }

        public void commit() throws IOException {
            editor.commit();
        }

        public void abortUnlessCommitted() {
            editor.abortUnlessCommitted();
        }
    }
}
