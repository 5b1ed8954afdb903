// Stand-in for iText 5's com.itextpdf.text.FontFactory (iText is AGPL; this project hands its API
// on to OpenPDF, com.lowagie.text). The font file is resolved by BaseFont.createFont.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

import java.io.IOException;

public final class FontFactory {

    private FontFactory() {
    }

    /**
     * A font of undefined size and style from the font file at fontname. A font that can't be
     * read throws (an unchecked OpenPDF ExceptionConverter).
     */
    public static Font getFont(String fontname, String encoding, boolean embedded) {
        try {
            return new Font(BaseFont.createFont(fontname, encoding, embedded), Font.UNDEFINED, Font.UNDEFINED);
        } catch (IOException e) {
            throw new com.lowagie.text.ExceptionConverter(e);
        }
    }
}
