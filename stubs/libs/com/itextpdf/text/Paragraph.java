// Stand-in for iText 5's com.itextpdf.text.Paragraph (iText is AGPL; this project hands its API on
// to OpenPDF, com.lowagie.text): an OpenPDF Paragraph built with the wrapped font.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {

    public Paragraph(String string, Font font) {
        super(string, openPdfFont(font));
    }

    public Paragraph(float leading, String string, Font font) {
        super(leading, string, openPdfFont(font));
    }

    /**
     * A null font (the app's font setup failed) goes on to OpenPDF as null.
     */
    private static com.lowagie.text.Font openPdfFont(Font font) {
        return font == null ? null : font.getOpenPdfFont();
    }
}
