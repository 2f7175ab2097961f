/*
 * Stand-in for Google Play services' com.google.android.gms.maps.MapView (not served here): a view that
 * holds a stand-in GoogleMap (which draws nothing) and hands it to getMapAsync callbacks on the main
 * looper once onCreate has been called, as the real view does.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        waiting.add(callback);
        if (map != null) handOut();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(this);
        handOut();
    }

    /**
     * Empty in this stub, unlike the library's view, which resumes the map's drawing here and
     * pauses it in onPause.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        waiting.clear();
    }

    private void handOut() {
        final GoogleMap ready = map;
        for (final OnMapReadyCallback callback : waiting) {
            handler.post(() -> callback.onMapReady(ready));
        }
        waiting.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (map != null && w > 0 && h > 0) map.onViewSized();
    }
}
