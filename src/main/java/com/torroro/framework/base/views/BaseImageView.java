/*
 * An image view that shows a network image through two caches: a file on disk, named from a UUID
 * of the URL or from a given name, and an in-memory bitmap cache keyed by that same name.
 * `downloadImage` checks for the file first; if it is present, it decodes the file when no bitmap
 * is cached and then shows the bitmap. If the file is absent, it queues a download job, storing
 * the job id in a view tag so that the next request cancels the previous one. When a download
 * finishes, work moves to the main thread, where the file is decoded with power-of-two
 * downsampling toward `imageSizeBound`, rotated by its EXIF orientation, cached, shown, and
 * announced through `ReadyListener`. The `fileName` field links all these steps, including the
 * re-decode in `onDraw` when the cached bitmap has been recycled.
 */
package com.torroro.framework.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torroro.framework.R;
import com.torroro.framework.image.ImageDownLoadManager;
import com.torroro.framework.image.ImageDownLoader;
import com.torroro.framework.image.cache.BitmapCacher;
import com.torroro.framework.util.FileManager;

import java.io.File;
import java.util.UUID;

public class BaseImageView extends AppCompatImageView {

    private ReadyListener readyListener;

    /**
     * Limit in pixels on the larger side when choosing a sample size. Sampling only divides by
     * powers of two, so a decoded side can still exceed it: 1500 px with a bound of 1024 gives a
     * ratio of 1.46, hence sample size 1.
     */
    private int imageSizeBound = 1024;

    /**
     * Both the disk file name and the memory cache key for the current image; it is set by
     * `downloadImage`.
     */
    private String fileName;

    /**
     * Posts to the main looper so that decoding and `setImageBitmap` run on the UI thread,
     * whichever thread reports completion; it uses the `fileName` field rather than the callback
     * argument.
     */
    private DownloadListener downloadlistener = new DownloadListener() {

        @Override
        public void onDownloadFinish(final String fileName) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        addToFileCache();
                        addBitmap();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Only `android:scaleType` is read; -1 means it was absent, and in that case CENTER_CROP
        // becomes the default, while an explicit value is left as the superclass applied it.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{ android.R.attr.scaleType });

        int index = a.getInt(0, -1);

        if (index == -1) {
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        DisplayMetrics display = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(display);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap fails, so the view clears it, removes the stale cache entry
        // and decodes the file again before drawing.
        if (getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && bitmap.isRecycled()) {
                setImageBitmap(null);
                BitmapCacher.getInstance().removeBitmapFromCache(fileName);
                addToFileCache();
            }
        }
        super.onDraw(canvas);
    }

    private void roundCornersOfImageView(Canvas canvas, float upperLeft, float upperRight, float lowerRight, float lowerLeft) {
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        Path clipPath = composeRoundedRectPath(rect, upperLeft, upperRight, lowerRight, lowerLeft);
        canvas.clipPath(clipPath);
    }

    /**
     * Negative radii are clamped to 0. Each corner is a quadratic curve with the rectangle corner
     * as its control point, spanning half the given value along each edge: `upperLeft` 20 starts
     * the path at left plus 10 and curves down to top plus 10.
     */
    public static Path composeRoundedRectPath(RectF rect, float upperLeft, float upperRight, float lowerRight, float lowerLeft) {

        if (upperLeft < 0)
            upperLeft = 0;
        if (upperRight < 0)
            upperRight = 0;
        if (lowerLeft < 0)
            lowerLeft = 0;
        if (lowerRight < 0)
            lowerRight = 0;

        Path path = new Path();
        path.moveTo(rect.left + upperLeft / 2, rect.top);
        path.lineTo(rect.right - upperRight / 2, rect.top);
        path.quadTo(rect.right, rect.top, rect.right, rect.top + upperRight / 2);
        path.lineTo(rect.right, rect.bottom - lowerRight / 2);
        path.quadTo(rect.right, rect.bottom, rect.right - lowerRight / 2, rect.bottom);
        path.lineTo(rect.left + lowerLeft / 2, rect.bottom);
        path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - lowerLeft / 2);
        path.lineTo(rect.left, rect.top + upperLeft / 2);
        path.quadTo(rect.left, rect.top, rect.left + upperLeft / 2, rect.top);
        path.close();
        return path;
    }

    /**
     * 네트워크에서 이미지를 다운로드한다. 파일 이름을 주소로 생성
     *
     * @param url   이미지 주소
     */
    public void downloadImage(String url) {
        downloadImage(url, null, 0);
    }

    /**
     * 네트워크에서 이미지를 다운로드한다. 파일 이름 명시적 지정
     *
     * @param url      이미지 주소
     * @param fileName 파일 이름, null 이라면 주소로 생성
     */
    public void downloadImage(String url, String fileName) {
        downloadImage(url, fileName, 0);
    }

    /**
     * 네트워크에서 이미지를 다운로드한다. 파일 이름을 주소로 생성, 리소스 아이디로 표시되는 이미지를 세팅
     *
     * @param url   이미지 주소
     * @param resId 리소스 아이디, 0 이라면 세팅 안함
     */
    public void downloadImage(String url, int resId) {
        downloadImage(url, null, resId);
    }

    /**
     * `nameUUIDFromBytes` is deterministic, so the same URL always maps to the same file name and
     * cache key; the bytes come from the platform default charset.
     */
    private String geneRateNameFromUrl(String url) {
        return UUID.nameUUIDFromBytes(url.getBytes()).toString();
    }

    /**
     * 네트워크에서 이미지를 다운로드한다.
     *
     * @param url      이미지 주소
     * @param fileName 파일 이름, null 이라면 주소로 생성
     * @param resId    리소스 아이디, 0 이라면 세팅 안함
     */
    public void downloadImage(String url, String fileName, int resId) {
        // A null or empty URL returns immediately, leaving `fileName` and the current image
        // unchanged.
        if (url == null || url.length() == 0)
            return;

        if (fileName == null) {
            this.fileName = geneRateNameFromUrl(url);
        } else {
            this.fileName = fileName;
        }

        // The resource image acts as a placeholder while the real image is fetched; a value of 0
        // skips it.
        if (resId != 0) {
            setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
        }

        if (FileManager.create().hasFile(getContext(), this.fileName)) { // 파일이 있다. | If have file.
            if (!BitmapCacher.getInstance().hasBitmapInCache(this.fileName)) { // 비트맵이 없다. 이때는 비트맵 생성하고, 캐시에 추가 | String file has. but bitMap isn't have. So making bitMap

                try {
                    addToFileCache();
                    addBitmap();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else { // 비트맵이 있다. | bitMap has.
                addBitmap();
            }
        } else { // 파일 자체가 없다.
            // The tag holds the id of this view's previous download request, which is cancelled
            // before a new one starts.
            Integer workId = (Integer) getTag(R.id.ic__load_id);
            if (workId != null) {
                ImageDownLoadManager.getInstance().cancel(workId);
            }
            // A fresh id is stored in the tag so that the next call can cancel this job.
            int id = ImageDownLoadManager.getInstance().getNewID();
            setTag(R.id.ic__load_id, id);
            download(id, url, this.fileName, downloadlistener);
        }
    }

    private void download(int id, String url, String name, DownloadListener listener) {

        ImageDownLoader worker = new ImageDownLoader(getContext(), id, url, name, listener);

        ImageDownLoadManager.getInstance().add(id, worker);
    }

    /**
     * The file path is the `FileManager` directory, a slash, then `fileName`.
     */
    private void addToFileCache() {
        addToFileCache(new File(FileManager.create().getDirectory(getContext()) + "/" + fileName), fileName);
    }

    private void addToFileCache(File file, String name) {
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills `outWidth` and `outHeight` without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        float scaleRadio = 0;

        // The ratio is the larger side divided by the bound, and stays 0 when both sides fit: 3000
        // by 2000 with a bound of 1024 gives 2.93.
        if (options.outWidth > imageSizeBound || options.outHeight > imageSizeBound) {
            if (options.outWidth > options.outHeight) {
                scaleRadio = options.outWidth / (float) imageSizeBound;
            } else {
                scaleRadio = options.outHeight / (float) imageSizeBound;
            }
        }

        // The ratio is truncated, then rounded up to a power of two: 2.93 becomes 2, so 3000 by
        // 2000 decodes at 1500 by 1000; 4.88 becomes 4, which is kept as 4.
        int sampleSize = (int) scaleRadio < 2 ? 1 : roundToNextPowerOfTwo((int) scaleRadio);

        // Stays 0 (no rotation) if the EXIF data cannot be read.
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            orientation = exifToDegrees(orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BitmapFactory.Options optionsOut = new BitmapFactory.Options();
        optionsOut.inSampleSize = sampleSize;
        // `RGB_565` uses 2 bytes per pixel and drops alpha, halving memory compared with
        // `ARGB_8888`.
        optionsOut.inPreferredConfig = Bitmap.Config.RGB_565;
        // now we are going to load the file.
        try {
            if (orientation == 0) {
                Bitmap bitmap = BitmapFactory.decodeFile(path, optionsOut);
                // A failed decode clears the view and throws; the catch below only logs it, so
                // nothing is cached.
                if (bitmap == null) {
                    setImageBitmap(null);
                    throw new NullPointerException("Bitmap decode error");
                }
                BitmapCacher.getInstance().addBitmapToCache(name, bitmap);
            } else {
                // Rotates the sampled bitmap by the EXIF angle with filtering enabled and caches
                // the rotated copy.
                Bitmap src = BitmapFactory.decodeFile(path, optionsOut);
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                BitmapCacher.getInstance().addBitmapToCache(name, Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true));
            }

            // Shows the new bitmap directly; `ReadyListener` is notified only by `addBitmap`.
            if (name != null) {
                setImageBitmap(BitmapCacher.getInstance().getBitmapFromCache(name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addBitmap() {

        setImageBitmap(BitmapCacher.getInstance().getBitmapFromCache(fileName));

        if (readyListener != null)
            readyListener.onReady();
    }

    /**
     * Only the three pure rotations are mapped; any other EXIF value, including flips, yields 0.
     */
    private int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /** Find the smallest power of two >= the input value; values below 1 give 1. */
    private int roundToNextPowerOfTwo(int x) {
        if (x < 1)
            return 1;
        // Decrementing first keeps exact powers unchanged. 4 becomes 3, the shifts smear its bits
        // to 3, and 4 is returned; 5 becomes 4, smears to 7, and 8 is returned.
        x--;
        x |= x >> 1;
        x |= x >> 2;
        x |= x >> 4;
        x |= x >> 8;
        x |= x >> 16;
        return x + 1;
    }

    /**
     * 이미지가 준비되면(다운로드 완료) 실행되는 리스너
     */
    public interface ReadyListener {
        public void onReady();
    }

    /**
     * 다운로드 종료 리스너
     */
    public interface DownloadListener {
        public void onDownloadFinish(String fileName);
    }

    /**
     * Called from `addBitmap`, after a cached file is shown or a finished download is decoded.
     */
    public void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    /**
     * 비트맵 사이즈 바운드(가로 혹은 세로의 최대크기)를 지정해주면 그 크기로 리사이즈 해서 세팅해준다..
     *
     * @param size 해당 사이즈가 가로나 세로의 최대크기가 된다.
     */
    public void setImageSizeBound(int size) {
        // Applies only to decodes that happen after this call; bitmaps already cached keep their
        // size.
        imageSizeBound = size;
    }

    /**
     * Stays null until `downloadImage` is called with a non-empty URL.
     */
    public String getFileName() {
        return fileName;
    }
}
