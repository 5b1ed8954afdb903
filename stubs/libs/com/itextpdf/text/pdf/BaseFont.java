// Stand-in for iText 5's com.itextpdf.text.pdf.BaseFont (iText is AGPL; this project hands its API
// on to OpenPDF, com.lowagie.text): it wraps the OpenPDF BaseFont that does the work.
package com.itextpdf.text.pdf;

import android.content.res.Resources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BaseFont {

    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;

    private final com.lowagie.text.pdf.BaseFont font;

    private BaseFont(com.lowagie.text.pdf.BaseFont font) {
        this.font = font;
    }

    /**
     * name is a font file path, or a path inside the app's package as Resources.getString gives
     * it for a raw resource ("res/raw/yahei.ttf"). A path that is no file is read as a classpath
     * resource, else as the app resource of that type and name (raw/yahei).
     */
    public static BaseFont createFont(String name, String encoding, boolean embedded) throws IOException {
        if (new File(name).isFile()) {
            return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
        }
        byte[] bytes;
        try (InputStream in = openResource(name)) {
            bytes = in.readAllBytes();
        }
        return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded, true, bytes, null));
    }

    private static InputStream openResource(String name) throws IOException {
        InputStream in = BaseFont.class.getClassLoader().getResourceAsStream(name);
        if (in != null) {
            return in;
        }
        android.app.Application app;
        try {
            app = (android.app.Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new FileNotFoundException(name);
        }
        if (app == null) {
            throw new FileNotFoundException(name);
        }
        // "res/raw/yahei.ttf" -> type "raw", entry "yahei"
        File file = new File(name);
        String type = file.getParentFile() == null ? "raw" : file.getParentFile().getName();
        String entry = file.getName();
        int dot = entry.lastIndexOf('.');
        if (dot > 0) {
            entry = entry.substring(0, dot);
        }
        Resources res = app.getResources();
        int id = res.getIdentifier(entry, type, app.getPackageName());
        if (id == 0) {
            throw new FileNotFoundException(name);
        }
        return res.openRawResource(id);
    }

    /**
     * The OpenPDF font this one hands on to.
     */
    public com.lowagie.text.pdf.BaseFont getOpenPdfFont() {
        return font;
    }
}
