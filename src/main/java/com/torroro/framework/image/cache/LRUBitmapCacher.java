package com.torroro.framework.image.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Description: Bitmap 을 메모리에 캐싱하는 클래스. 최대 크기는 바이트 단위이며 넘치면
 * LRU(Least Recently Used) 알고리즘으로 가장 오래 쓰이지 않은 Bitmap 부터 버린다.
 *
 * @param <K> 키 타입
 */
public class LRUBitmapCacher<K> {

    private final LruCache<K, Bitmap> cache;

    /**
     * @param maxSize 캐시의 최대 크기 (바이트)
     */
    public LRUBitmapCacher(int maxSize) {
        cache = new LruCache<K, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(K key, Bitmap bitmap) {
                // Size in bytes. A 100x100 ARGB_8888 bitmap is 40,000 bytes, so a maxSize of
                // 4,000,000 holds about 100 of them.
                return bitmap.getByteCount();
            }
        };
    }

    public void addBitmapToCache(K key, Bitmap bitmap) {
        // Nulls are ignored because LruCache rejects null keys and values with an exception.
        if (key == null || bitmap == null)
            return;
        cache.put(key, bitmap);
    }

    public Bitmap getBitmapFromCache(K key) {
        if (key == null)
            return null;
        return cache.get(key);
    }

    public boolean hasBitmapInCache(K key) {
        Bitmap bitmap = getBitmapFromCache(key);
        // A recycled bitmap counts as absent but stays in the cache until it is removed or
        // evicted.
        return bitmap != null && !bitmap.isRecycled();
    }

    public void removeBitmapFromCache(K key) {
        if (key == null)
            return;
        cache.remove(key);
    }
}
