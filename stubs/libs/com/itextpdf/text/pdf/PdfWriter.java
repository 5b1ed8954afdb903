// Stand-in for iText 5's com.itextpdf.text.pdf.PdfWriter (iText is AGPL; this project hands its
// API on to OpenPDF, com.lowagie.text): getInstance attaches OpenPDF's writer to the document and
// returns it.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public final class PdfWriter {

    private PdfWriter() {
    }

    public static com.lowagie.text.pdf.PdfWriter getInstance(Document document, OutputStream os)
            throws DocumentException {
        try {
            return com.lowagie.text.pdf.PdfWriter.getInstance(document, os);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
