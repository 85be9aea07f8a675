/*
 * Stand-in for the PdfiumCore of com.github.mhiew:pdfium-android, whose PDFium renderer is Android
 * native code that can't load on the JVM. It reads the page tree of a PDF whose objects are stored
 * plain (page count and page sizes, with inherited MediaBox), decodes no content and draws blank pages.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    // Matched against the file with each run of whitespace made one space.
    private static final Pattern OBJECT = Pattern.compile("(\\d+ \\d+) obj(.*?)endobj");
    private static final Pattern ROOT = Pattern.compile("/Root (\\d+ \\d+) R");
    private static final Pattern PAGES = Pattern.compile("/Pages (\\d+ \\d+) R");
    private static final Pattern KIDS = Pattern.compile("/Kids ?\\[([^\\]]*)\\]");
    private static final Pattern REF = Pattern.compile("(\\d+ \\d+) R");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox ?\\[ ?([^\\]]*)\\]");

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // The file is read whole, so its descriptor is closed here rather than in closeDocument.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return newDocument(in.readAllBytes(), password);
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        String pdf = new String(data, StandardCharsets.ISO_8859_1).replaceAll("\\s+", " ");
        Map<String, String> objects = new HashMap<>();
        for (Matcher object = OBJECT.matcher(pdf); object.find(); ) {
            objects.put(object.group(1), object.group(2));
        }
        Matcher root = ROOT.matcher(pdf);
        Matcher pages = root.find() ? PAGES.matcher(objects.getOrDefault(root.group(1), "")) : null;
        if (pages == null || !pages.find()) {
            throw new IOException("No page tree found");
        }
        List<Size> sizes = new ArrayList<>();
        addPages(objects, pages.group(1), null, sizes);
        return new PdfDocument(sizes);
    }

    /** Adds the sizes of the pages under ref in order; a page without its own MediaBox inherits one. */
    private static void addPages(Map<String, String> objects, String ref, String box, List<Size> sizes) {
        String dict = objects.get(ref);
        Matcher own = MEDIA_BOX.matcher(dict);
        if (own.find()) {
            box = own.group(1);
        }
        Matcher kids = KIDS.matcher(dict);
        if (kids.find()) {
            for (Matcher kid = REF.matcher(kids.group(1)); kid.find(); ) {
                addPages(objects, kid.group(1), box, sizes);
            }
        } else {
            String[] v = box.split(" ");
            sizes.add(new Size(Math.round(Float.parseFloat(v[2]) - Float.parseFloat(v[0])),
                    Math.round(Float.parseFloat(v[3]) - Float.parseFloat(v[1]))));
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return doc.pageSizes.get(index);
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument doc) {
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    /** Maps a rectangle in page points (origin bottom left) to the drawn page's pixels. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        Size page = getPageSize(doc, pageIndex);
        float sx = (float) sizeX / page.getWidth(), sy = (float) sizeY / page.getHeight();
        return new RectF(startX + coords.left * sx, startY + (page.getHeight() - coords.top) * sy,
                startX + coords.right * sx, startY + (page.getHeight() - coords.bottom) * sy);
    }
}
