// Stand-in for iText 5's com.itextpdf.text.Font (iText is AGPL; this project hands its API on to
// OpenPDF, com.lowagie.text). It wraps an OpenPDF Font: OpenPDF's getBaseFont returns its own
// BaseFont, where iText's returns com.itextpdf.text.pdf.BaseFont.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font {

    public static final int UNDEFINED = com.lowagie.text.Font.UNDEFINED;
    public static final int BOLD = com.lowagie.text.Font.BOLD;

    private final BaseFont baseFont;
    private final com.lowagie.text.Font font;

    public Font(BaseFont bf, float size, int style) {
        this.baseFont = bf;
        this.font = new com.lowagie.text.Font(bf.getOpenPdfFont(), size, style);
    }

    public BaseFont getBaseFont() {
        return baseFont;
    }

    public void setColor(BaseColor color) {
        font.setColor(color);
    }

    /**
     * The OpenPDF font the iText-side classes hand on.
     */
    com.lowagie.text.Font getOpenPdfFont() {
        return font;
    }
}
