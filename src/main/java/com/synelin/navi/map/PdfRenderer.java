/*
 * Renders the first page of a PDF file into an ARGB_8888 bitmap of the given width, with the
 * height scaled to keep the page's aspect ratio. On API 21 and above it uses the platform PDF
 * renderer, below that PdfiumCore. Any exception is logged and null is returned.
 */
package com.synelin.navi.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;

public class PdfRenderer {
    private Context mCtx;
    private final static String TAG = PdfRenderer.class.getSimpleName();

    private PdfRenderer(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Factory in place of the private constructor; each call makes a new instance bound to ctx.
     */
    public static PdfRenderer create(Context ctx){
        return new PdfRenderer(ctx);
    }

    private Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The requested width is kept exactly; only the height is derived from the page.
     */
    public Bitmap render(File pdfFile, int width) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return renderPdfToBitmapAboveAndAPI21(pdfFile, width);
        } else {
            return renderPdfToBitmapBelowAPI21(pdfFile, width);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private Bitmap renderPdfToBitmapBelowAPI21(File pdfFile, Integer width) {
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfiumCore core = new PdfiumCore(mCtx);
            PdfDocument pdfDocument = core.newDocument(pfd);
            Bitmap imagePdf = null;

            // The page has to be opened before its size can be read or it can be rendered.
            core.openPage(pdfDocument, 0);
            int originalWidth = core.getPageWidthPoint(pdfDocument, 0);
            int originalHeight = core.getPageHeightPoint(pdfDocument, 0);

            // Example: a 612 by 792 point page at width 1080 gives ratio 1.294 and height 1398.
            float ratio = (float) originalHeight / originalWidth;
            int h = Math.round(width * ratio);
            imagePdf = createBitmap(width, h);

            // Drawing from 0,0 at the bitmap's own size makes the page fill the whole bitmap.
            core.renderPageBitmap(pdfDocument, imagePdf, 0, 0, 0,
                    imagePdf.getWidth(), imagePdf.getHeight());

            core.closeDocument(pdfDocument);

            return imagePdf;
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Bitmap renderPdfToBitmapAboveAndAPI21(File pdfFile, Integer width) {
        try {
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            android.graphics.pdf.PdfRenderer renderer = new android.graphics.pdf.PdfRenderer(fileDescriptor);
            // Only page 0 is read; the platform renderer needs the page closed before the renderer
            // is closed, which is the order used below.
            android.graphics.pdf.PdfRenderer.Page page = renderer.openPage(0);

            float originalWidth = page.getWidth();
            float originalHeight = page.getHeight();

            float ratio = originalHeight / originalWidth;
            int h = Math.round(width * ratio);
            Bitmap imagePdf = createBitmap(width, h);

            // Null clip and transform scale the page to fill the whole bitmap.
            page.render(imagePdf, null, null, android.graphics.pdf.PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            renderer.close();

            return imagePdf;
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
            return null;
        }
    }
}
