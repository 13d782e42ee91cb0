/*
 * Collects form fields into an ordered map and hands back one object that serves both as that map
 * and as an okhttp request body. add writes straight into the single FormBody the builder owns,
 * and build returns that same instance. So fields added after build still change the body already
 * handed out. The body re-encodes its map into UTF-8 bytes each time the length or the content is
 * asked for.
 */
package com.rallerel.mglive.common;

import com.rallerel.mglive.utils.HttpUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okio.BufferedSink;

/**
 * Builds the form of a request: add(k, v) chains, build() gives a form body that is both the
 * parameter Map (for post(url, Map)) and an okhttp RequestBody (form-urlencoded).
 * A null value is sent as "".
 */
public class FormEncodingBuilderEx {

    private final FormBody mBody = new FormBody();

    public FormEncodingBuilderEx add(String name, String value) {
        // Null becomes empty so the encoder never sees a null value; a repeated name replaces the
        // earlier value.
        mBody.put(name, value == null ? "" : value);
        return this;
    }

    public FormBody build() {
        return mBody;
    }

    /**
     * The built form: a Map of the parameters, written as application/x-www-form-urlencoded.
     */
    public static class FormBody extends RequestBody implements Map<String, String> {

        private static final MediaType CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded");

        /**
         * LinkedHashMap keeps the order of first insertion, so the encoded body lists fields in
         * add order; putting an existing key again keeps its old position.
         */
        private final Map<String, String> mParams = new LinkedHashMap<String, String>();

        private byte[] bytes() {
            try {
                // Encoded anew on every call, so contentLength and writeTo agree only while
                // mParams stays unchanged between them. Every Java platform supports UTF-8, so the
                // catch is not expected to run.
                return HttpUtils.encode(mParams).getBytes("UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public MediaType contentType() {
            return CONTENT_TYPE;
        }

        @Override
        public long contentLength() throws IOException {
            return bytes().length;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            sink.write(bytes());
        }

        @Override
        public int size() {
            return mParams.size();
        }

        @Override
        public boolean isEmpty() {
            return mParams.isEmpty();
        }

        @Override
        public boolean containsKey(Object key) {
            return mParams.containsKey(key);
        }

        @Override
        public boolean containsValue(Object value) {
            return mParams.containsValue(value);
        }

        @Override
        public String get(Object key) {
            return mParams.get(key);
        }

        @Override
        public String put(String key, String value) {
            return mParams.put(key, value);
        }

        @Override
        public String remove(Object key) {
            return mParams.remove(key);
        }

        @Override
        public void putAll(Map<? extends String, ? extends String> m) {
            mParams.putAll(m);
        }

        @Override
        public void clear() {
            mParams.clear();
        }

        @Override
        public Set<String> keySet() {
            // Returns the map's live view, so removing through it changes the form that will be
            // sent.
            return mParams.keySet();
        }

        @Override
        public Collection<String> values() {
            return mParams.values();
        }

        @Override
        public Set<Entry<String, String>> entrySet() {
            return mParams.entrySet();
        }

        @Override
        public String toString() {
            return mParams.toString();
        }
    }
}
