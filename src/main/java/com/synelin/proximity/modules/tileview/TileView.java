package com.synelin.proximity.modules.tileview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.synelin.proximity.modules.tileview.geom.FloatMathHelper;
import com.synelin.proximity.modules.tileview.markers.MarkerLayout;
import com.synelin.proximity.modules.tileview.view.TouchUpGestureDetector;
import com.synelin.proximity.modules.tileview.widgets.ScalingLayout;
import com.torroro.framework.util.FileManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A large image (a floor map) shown in tiles: it can be dragged, flung, pinched and
 * double tapped, and carries markers (views) at points of the image.
 *
 * The image has a size at scale 1 (setSize) and detail levels: for a level of scale s the
 * image was cut, at s times its size, into tiles of TILE_SIZE pixels whose files are named
 * by the level's pattern with the column and row ("floor_2/%d_%d.jpg" is the file 3_1.jpg in
 * the private folder floor_2 of FileManager). At a given scale the view shows the tiles of
 * the smallest level that is at least as large as the scale, loading only those it can see,
 * off the main thread.
 */
public class TileView extends ViewGroup implements TouchUpGestureDetector.OnTouchUpListener {

    public static final int TILE_SIZE = 256;

    private static final int SLIDE_DURATION = 400;

    private int mBaseWidth;
    private int mBaseHeight;

    private float mScale = 1;
    private float mMinScale = 0;
    private float mMaxScale = 1;
    private float mEffectiveMinScale = 0;

    private boolean mShouldRenderWhilePanning = false;

    private final List<DetailLevel> mDetailLevels = new ArrayList<>();
    private DetailLevel mCurrentLevel;
    private Map<String, Bitmap> mTiles = new HashMap<>();
    private final Set<String> mPendingTiles = new HashSet<>();
    private DetailLevel mPreviousLevel;
    private Map<String, Bitmap> mPreviousTiles;
    private final Set<String> mVisibleTiles = new HashSet<>();

    private ExecutorService mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRenderPosted = false;
    private boolean mPaused = false;
    private boolean mDestroyed = false;

    private final ScalingLayout mScalingLayout;
    private final TileCanvasView mTileCanvasView;
    private final MarkerLayout mMarkerLayout;

    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private final TouchUpGestureDetector mTouchUpGestureDetector;
    private ValueAnimator mSlideAnimator;

    private boolean mIsPanning = false;
    private boolean mIsDragging = false;
    private boolean mIsFlinging = false;

    private PanUpdateListener mPanUpdateListener;

    private final Runnable mRenderRunnable = new Runnable() {
        @Override
        public void run() {
            mRenderPosted = false;
            updateTiles();
        }
    };

    public TileView(Context context) {
        super(context);

        setWillNotDraw(false);
        setClipChildren(true);

        mScalingLayout = new ScalingLayout(context);
        mTileCanvasView = new TileCanvasView(context);
        mScalingLayout.addView(mTileCanvasView);
        addView(mScalingLayout);

        mMarkerLayout = new MarkerLayout(context);
        addView(mMarkerLayout);

        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        mTouchUpGestureDetector = new TouchUpGestureDetector(this);
    }

    // ----- size, scale and detail levels

    /** The size of the whole image at scale 1. */
    public void setSize(int width, int height) {
        mBaseWidth = width;
        mBaseHeight = height;
        updateEffectiveMinScale(getWidth(), getHeight());
        applyScale(getConstrainedScale(mScale));
        requestLayout();
        requestRender();
    }

    /**
     * The scale can't go below min nor above max; it never goes below the scale at which
     * the image just fills the view.
     */
    public void setScaleLimits(float min, float max) {
        mMinScale = min;
        mMaxScale = max;
        setScale(mScale);
    }

    /** Whether tiles are loaded while the map moves, or only when it comes to rest. */
    public void setShouldRenderWhilePanning(boolean shouldRender) {
        mShouldRenderWhilePanning = shouldRender;
    }

    public void addDetailLevel(float scale, String pattern) {
        DetailLevel level = new DetailLevel(scale, pattern);
        int index = 0;
        while (index < mDetailLevels.size() && mDetailLevels.get(index).scale < scale) {
            index++;
        }
        if (index < mDetailLevels.size() && mDetailLevels.get(index).scale == scale) {
            mDetailLevels.set(index, level);
        } else {
            mDetailLevels.add(index, level);
        }
        requestRender();
    }

    public float getScale() {
        return mScale;
    }

    /** Sets the scale, keeping the point of the image at the view's top left corner. */
    public void setScale(float scale) {
        float constrained = getConstrainedScale(scale);
        if (constrained != mScale) {
            double imageX = getScrollX() / mScale;
            double imageY = getScrollY() / mScale;
            applyScale(constrained);
            requestLayout();
            scrollTo((int) (imageX * mScale), (int) (imageY * mScale));
            requestRender();
        }
    }

    /** Sets the scale, keeping the point of the image under (focusX, focusY) of the view in place. */
    private void setScaleFromPosition(float focusX, float focusY, float scale) {
        float constrained = getConstrainedScale(scale);
        if (constrained == mScale) {
            return;
        }
        double imageX = (getScrollX() + focusX) / mScale;
        double imageY = (getScrollY() + focusY) / mScale;
        applyScale(constrained);
        requestLayout();
        scrollTo((int) (imageX * mScale - focusX), (int) (imageY * mScale - focusY));
        requestRender();
    }

    private float getConstrainedScale(float scale) {
        float min = Math.max(mMinScale, mEffectiveMinScale);
        scale = Math.max(scale, min);
        scale = Math.min(scale, mMaxScale);
        return scale > 0 ? scale : mScale;
    }

    private void applyScale(float scale) {
        mScale = scale;
        mScalingLayout.setScale(scale);
        mMarkerLayout.setScale(scale);
        mTileCanvasView.invalidate();
    }

    private void updateEffectiveMinScale(int width, int height) {
        if (width > 0 && height > 0 && mBaseWidth > 0 && mBaseHeight > 0) {
            mEffectiveMinScale = Math.max(width / (float) mBaseWidth, height / (float) mBaseHeight);
        } else {
            mEffectiveMinScale = 0;
        }
    }

    private int getScaledWidth() {
        return FloatMathHelper.scale(mBaseWidth, mScale);
    }

    private int getScaledHeight() {
        return FloatMathHelper.scale(mBaseHeight, mScale);
    }

    // ----- markers

    public MarkerLayout getMarkerLayout() {
        return mMarkerLayout;
    }

    /** Default anchor of the markers, as parts of their own width and height. */
    public void setMarkerAnchorPoints(Float anchorX, Float anchorY) {
        mMarkerLayout.setAnchors(anchorX != null ? anchorX : -0.5f, anchorY != null ? anchorY : -1f);
    }

    public void setMarkerTapListener(MarkerLayout.MarkerTapListener markerTapListener) {
        mMarkerLayout.setMarkerTapListener(markerTapListener);
    }

    /** Adds a marker at (x, y) pixels of the image at scale 1; null anchors take the default ones. */
    public View addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
        return mMarkerLayout.addMarker(view, x, y, anchorX, anchorY);
    }

    public void moveMarker(View view, double x, double y) {
        mMarkerLayout.moveMarker(view, x, y);
    }

    // ----- scrolling

    public void setPanUpdateListener(PanUpdateListener panUpdateListener) {
        mPanUpdateListener = panUpdateListener;
    }

    /** Scrolls so the point (x, y) of the image at scale 1 is in the middle of the view. */
    public void scrollToAndCenter(double x, double y) {
        scrollTo((int) (x * mScale - getWidth() / 2.0), (int) (y * mScale - getHeight() / 2.0));
    }

    /**
     * Slides, animated, to the middle of the box (x, y, width, height) given in pixels of the
     * map as it is shown now (e.g. a marker's frame), ending at the given scale.
     */
    public void slideToAndCenterWithScale(int x, int y, int width, int height, float scale) {
        double imageX = (x + width / 2.0) / mScale;
        double imageY = (y + height / 2.0) / mScale;
        slideToAndCenterWithScale(imageX, imageY, scale);
    }

    private void slideToAndCenterWithScale(final double imageX, final double imageY, float scale) {
        if (mSlideAnimator != null) {
            mSlideAnimator.cancel();
        }
        mScroller.forceFinished(true);
        mIsFlinging = false;

        final float startScale = mScale;
        final float endScale = getConstrainedScale(scale);
        final double startX = (getScrollX() + getWidth() / 2.0) / mScale;
        final double startY = (getScrollY() + getHeight() / 2.0) / mScale;

        mSlideAnimator = ValueAnimator.ofFloat(0f, 1f);
        mSlideAnimator.setDuration(SLIDE_DURATION);
        mSlideAnimator.setInterpolator(new DecelerateInterpolator());
        mSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                float scale = startScale + (endScale - startScale) * f;
                if (scale != mScale) {
                    applyScale(scale);
                    requestLayout();
                }
                scrollToAndCenter(startX + (imageX - startX) * f, startY + (imageY - startY) * f);
            }
        });
        mSlideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                broadcastPanStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mSlideAnimator == animation) {
                    mSlideAnimator = null;
                }
                broadcastPanEnd();
            }
        });
        mSlideAnimator.start();
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, getScaledWidth() - getWidth());
        int maxY = Math.max(0, getScaledHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
    }

    private void constrainScroll() {
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        requestRender();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            if (!mScroller.isFinished()) {
                ViewCompat.postInvalidateOnAnimation(this);
                return;
            }
        }
        if (mIsFlinging) {
            mIsFlinging = false;
            broadcastPanEnd();
        }
    }

    private void broadcastPanStart() {
        if (mIsPanning) {
            return;
        }
        mIsPanning = true;
        if (mPanUpdateListener != null) {
            mPanUpdateListener.onPanStart();
        }
    }

    private void broadcastPanEnd() {
        if (!mIsPanning || mIsDragging || mIsFlinging || mSlideAnimator != null) {
            return;
        }
        mIsPanning = false;
        if (mPanUpdateListener != null) {
            mPanUpdateListener.onPanEnd();
        }
        requestRender();
    }

    // ----- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean gesture = mGestureDetector.onTouchEvent(event);
        boolean scale = mScaleGestureDetector.onTouchEvent(event);
        boolean touchUp = mTouchUpGestureDetector.onTouchEvent(event);
        return gesture || scale || touchUp || super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        if (mIsDragging) {
            mIsDragging = false;
            broadcastPanEnd();
        }
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (mSlideAnimator != null) {
                mSlideAnimator.cancel();
            }
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            if (mIsFlinging) {
                mIsFlinging = false;
                broadcastPanEnd();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mIsDragging) {
                mIsDragging = true;
                broadcastPanStart();
            }
            scrollTo((int) (getScrollX() + distanceX), (int) (getScrollY() + distanceY));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mScroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY,
                    0, Math.max(0, getScaledWidth() - getWidth()), 0, Math.max(0, getScaledHeight() - getHeight()));
            mIsFlinging = true;
            broadcastPanStart();
            ViewCompat.postInvalidateOnAnimation(TileView.this);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            mMarkerLayout.processHit((int) e.getX() + getScrollX(), (int) e.getY() + getScrollY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // zoom in twice as large around the tapped point; at the largest scale zoom out fully
            float destination = mScale * 2 > mMaxScale ? Math.max(mMinScale, mEffectiveMinScale) : mScale * 2;
            destination = getConstrainedScale(destination);
            double imageX = (getScrollX() + e.getX()) / mScale;
            double imageY = (getScrollY() + e.getY()) / mScale;
            double centerX = imageX + (getWidth() / 2.0 - e.getX()) / destination;
            double centerY = imageY + (getHeight() / 2.0 - e.getY()) / destination;
            slideToAndCenterWithScale(centerX, centerY, destination);
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            setScaleFromPosition(detector.getFocusX(), detector.getFocusY(), mScale * detector.getScaleFactor());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            requestRender();
        }
    }

    // ----- measure and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getScaledWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getScaledHeight() : MeasureSpec.getSize(heightMeasureSpec);

        // the image must at least fill the view
        updateEffectiveMinScale(width, height);
        float constrained = getConstrainedScale(mScale);
        if (constrained != mScale) {
            applyScale(constrained);
        }

        int childWidthSpec = MeasureSpec.makeMeasureSpec(getScaledWidth(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getScaledHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getScaledWidth();
        int height = getScaledHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(0, 0, width, height);
            }
        }
        constrainScroll();
        requestRender();
    }

    // ----- life cycle

    /** Stops loading tiles (e.g. while the screen is paused). */
    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        requestRender();
    }

    /** Lets go of the tiles and the loading threads; the view is not used afterwards. */
    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacks(mRenderRunnable);
        if (mSlideAnimator != null) {
            mSlideAnimator.cancel();
        }
        mScroller.forceFinished(true);
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        mTiles.clear();
        mPendingTiles.clear();
        mPreviousTiles = null;
        mPreviousLevel = null;
        mCurrentLevel = null;
        mTileCanvasView.invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mRenderRunnable);
        mRenderPosted = false;
        super.onDetachedFromWindow();
    }

    // ----- tiles

    private void requestRender() {
        if (!mRenderPosted && !mDestroyed) {
            mRenderPosted = true;
            mHandler.post(mRenderRunnable);
        }
    }

    private DetailLevel getDetailLevelForScale(float scale) {
        if (mDetailLevels.isEmpty()) {
            return null;
        }
        for (DetailLevel level : mDetailLevels) {
            if (level.scale >= scale) {
                return level;
            }
        }
        return mDetailLevels.get(mDetailLevels.size() - 1);
    }

    private void updateTiles() {
        if (mDestroyed || mPaused || mBaseWidth <= 0 || mBaseHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (mIsPanning && !mShouldRenderWhilePanning) {
            return;
        }
        DetailLevel level = getDetailLevelForScale(mScale);
        if (level == null) {
            return;
        }

        if (level != mCurrentLevel) {
            // keep showing the old level's tiles underneath until the new ones are there
            if (mCurrentLevel != null && !mTiles.isEmpty()) {
                mPreviousLevel = mCurrentLevel;
                mPreviousTiles = mTiles;
            }
            mCurrentLevel = level;
            mTiles = new HashMap<>();
            mPendingTiles.clear();
        }

        // the tiles of this level that the view shows
        float levelScale = level.scale;
        int columns = (int) Math.ceil(mBaseWidth * levelScale / TILE_SIZE);
        int rows = (int) Math.ceil(mBaseHeight * levelScale / TILE_SIZE);
        double factor = levelScale / mScale / TILE_SIZE;
        int firstColumn = Math.max(0, (int) Math.floor(getScrollX() * factor));
        int firstRow = Math.max(0, (int) Math.floor(getScrollY() * factor));
        int lastColumn = Math.min(columns - 1, (int) Math.floor((getScrollX() + getWidth() - 1) * factor));
        int lastRow = Math.min(rows - 1, (int) Math.floor((getScrollY() + getHeight() - 1) * factor));

        mVisibleTiles.clear();
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                String key = column + "_" + row;
                mVisibleTiles.add(key);
                if (!mTiles.containsKey(key) && !mPendingTiles.contains(key)) {
                    loadTile(level, column, row, key);
                }
            }
        }

        // let go of the tiles that are out of sight
        Iterator<String> keys = mTiles.keySet().iterator();
        while (keys.hasNext()) {
            if (!mVisibleTiles.contains(keys.next())) {
                keys.remove();
            }
        }
        dropPreviousLevelWhenComplete();
        mTileCanvasView.invalidate();
        mScalingLayout.invalidate();
    }

    private void loadTile(final DetailLevel level, final int column, final int row, final String key) {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "TileView");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        mPendingTiles.add(key);
        final Context context = getContext().getApplicationContext() != null ? getContext().getApplicationContext() : getContext();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeTile(context, level, column, row);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onTileDecoded(level, key, bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap decodeTile(Context context, DetailLevel level, int column, int row) {
        String path = String.format(Locale.US, level.pattern, column, row);
        int slash = path.lastIndexOf('/');
        String directory = slash < 0 ? null : path.substring(0, slash);
        String name = path.substring(slash + 1);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return FileManager.create().getBitmap(context, directory, name, options);
    }

    private void onTileDecoded(DetailLevel level, String key, Bitmap bitmap) {
        if (mDestroyed || level != mCurrentLevel || !mPendingTiles.remove(key)) {
            return;
        }
        if (mVisibleTiles.contains(key)) {
            // a missing tile is kept as null, so it is not asked for again
            mTiles.put(key, bitmap);
        }
        dropPreviousLevelWhenComplete();
        mTileCanvasView.invalidate();
        mScalingLayout.invalidate();
    }

    private void dropPreviousLevelWhenComplete() {
        if (mPreviousTiles != null && mTiles.keySet().containsAll(mVisibleTiles)) {
            mPreviousTiles = null;
            mPreviousLevel = null;
        }
    }

    public interface PanUpdateListener {
        void onPanStart();

        void onPanEnd();
    }

    private static class DetailLevel {
        final float scale;
        final String pattern;

        DetailLevel(float scale, String pattern) {
            this.scale = scale;
            this.pattern = pattern;
        }
    }

    /**
     * Draws the tiles in pixels of the image at scale 1; the ScalingLayout around it
     * brings them to the current scale.
     */
    private class TileCanvasView extends View {
        private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final RectF mDestination = new RectF();

        TileCanvasView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mPreviousTiles != null && mPreviousLevel != null) {
                drawTiles(canvas, mPreviousLevel, mPreviousTiles);
            }
            if (mCurrentLevel != null) {
                drawTiles(canvas, mCurrentLevel, mTiles);
            }
        }

        private void drawTiles(Canvas canvas, DetailLevel level, Map<String, Bitmap> tiles) {
            for (Map.Entry<String, Bitmap> tile : tiles.entrySet()) {
                Bitmap bitmap = tile.getValue();
                if (bitmap == null || bitmap.isRecycled()) {
                    continue;
                }
                String key = tile.getKey();
                int separator = key.indexOf('_');
                int column = Integer.parseInt(key.substring(0, separator));
                int row = Integer.parseInt(key.substring(separator + 1));

                float left = column * TILE_SIZE / level.scale;
                float top = row * TILE_SIZE / level.scale;
                mDestination.set(left, top,
                        left + bitmap.getWidth() / level.scale, top + bitmap.getHeight() / level.scale);
                canvas.drawBitmap(bitmap, null, mDestination, mPaint);
            }
        }
    }
}
