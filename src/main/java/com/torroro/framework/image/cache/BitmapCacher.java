package com.torroro.framework.image.cache;

/**
 * Description: Bitmap을 캐싱하는 클래스. 키 값이 String이며 기본 작동은 LRU(Least Recently Used) 알고리즘이다.
 * 단순 URL String을 key값으로 사용하고 싶을 때 사용하면 된다.
 */
public class BitmapCacher extends LRUBitmapCacher<String> {

    private static BitmapCacher instance;

    public BitmapCacher() {
        // One eighth of the heap limit, e.g. a 256 MB heap gives 33554432.
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    /**
     * Lazily created on first call, then shared by every caller.
     */
    public static BitmapCacher getInstance() {
        if (instance == null) {
            instance = new BitmapCacher();
        }
        return instance;
    }
}
