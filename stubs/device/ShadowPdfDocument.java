// Stand-in for the device's PDF engine (android.graphics.pdf.PdfDocument is native, and Robolectric
// has none): each page's canvas keeps the text drawn on it, and writeTo writes a plain PDF with
// that text at its places in Helvetica. Shapes and pictures are not kept. Registered in
// src/test/resources/robolectric.properties, so tests and the device stand-in both use it.
package device;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Replaces PdfDocument under Robolectric. startPage hands out a page whose canvas records only
 * drawText(String, …) calls, with y turned to PDF's bottom-up origin and characters outside
 * printable ASCII written as ?. writeTo numbers the objects: catalog 1, pages 2, then page and
 * content pairs from 3, and the font last. Unlike Android's PdfDocument, finishPage does nothing,
 * and no call checks for an unfinished page or a closed document.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<TextCanvas> pages = new ArrayList<>();

    /** A page's canvas: it keeps each drawText as a PDF text operation. */
    static class TextCanvas extends Canvas {
        final int width;
        final int height;
        final StringBuilder content = new StringBuilder();

        TextCanvas(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            content.append(String.format(Locale.US, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n",
                    paint.getTextSize(), x, height - y,
                    text.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1")));
        }
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        TextCanvas canvas = new TextCanvas(info.getPageWidth(), info.getPageHeight());
        pages.add(canvas);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        final int first = 3;
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(first + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        int font = first + 2 * pages.size();
        for (int i = 0; i < pages.size(); i++) {
            TextCanvas page = pages.get(i);
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page.width + " " + page.height
                    + "] /Contents " + (first + 2 * i + 1) + " 0 R /Resources << /Font << /F1 " + font
                    + " 0 R >> >> >>");
            objects.add("<< /Length " + page.content.length() + " >>\nstream\n" + page.content + "endstream");
        }
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.size()));
            write(pdf, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = pdf.size();
        write(pdf, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start
                + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
