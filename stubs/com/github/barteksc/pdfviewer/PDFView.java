// Stand-in for com.github.barteksc.pdfviewer.PDFView of barteksc's AndroidPdfViewer (not served by the
// registry; it renders through pdfium's native code, which cannot load on a JVM). It opens the document
// it is given, from a file or the app's assets, and finds its pages by their /Type /Page dictionaries,
// also those packed in compressed object streams; it draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends RelativeLayout {
    private static final String TAG = PDFView.class.getSimpleName();
    /**
     * The count comes from these matches, not the page tree pdfium reads, so it can differ from
     * the library's.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern STREAM = Pattern.compile("stream\\r?\\n");

    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(final File file) {
        return new Configurator() {
            @Override
            InputStream open() throws IOException {
                return new FileInputStream(file);
            }
        };
    }

    public Configurator fromAsset(final String assetName) {
        return new Configurator() {
            @Override
            InputStream open() throws IOException {
                return getContext().getAssets().open(assetName);
            }
        };
    }

    /** The pages of the document loaded last (0 until one is loaded, or when it could not be read). */
    public int getPageCount() {
        return pageCount;
    }

    /** Where the document comes from; load() opens it. */
    public abstract class Configurator {
        abstract InputStream open() throws IOException;

        /**
         * The library decodes on a background task and reports through listeners; this stub counts
         * on the calling thread, so getPageCount is set on return.
         */
        public void load() {
            pageCount = 0;
            try (InputStream in = open()) {
                pageCount = countPages(readAll(in));
            } catch (IOException e) {
                Log.e(TAG, "load pdf error", e);
            }
            requestLayout();
            invalidate();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static int countPages(byte[] pdf) throws IOException {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("File is not a PDF document");
        }
        int pages = count(text);
        // page dictionaries may also sit in compressed object streams
        Matcher stream = STREAM.matcher(text);
        while (stream.find()) {
            int start = stream.end();
            int end = text.indexOf("endstream", start);
            if (end < 0) {
                break;
            }
            int dictStart = text.lastIndexOf(" obj", stream.start());
            boolean objectStream = dictStart >= 0 && text.substring(dictStart, stream.start()).contains("/ObjStm");
            String inflated = objectStream ? inflate(pdf, start, end - start) : null;
            if (inflated != null) {
                pages += count(inflated);
            }
            stream.region(end, text.length());
        }
        if (pages == 0) {
            throw new IOException("PDF document has no pages");
        }
        return pages;
    }

    private static int count(String text) {
        int n = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            n++;
        }
        return n;
    }

    private static String inflate(byte[] data, int offset, int length) {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data, offset, length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        } catch (DataFormatException e) {
            return null; // not a Flate stream
        } finally {
            inflater.end();
        }
    }
}
