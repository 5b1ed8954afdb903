// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPTable (iText is AGPL; this project hands its
// API on to OpenPDF, com.lowagie.text): an OpenPDF PdfPTable.
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable {

    public PdfPTable(int numColumns) {
        super(numColumns);
    }

    /**
     * OpenPDF's failure comes back as iText's DocumentException, which the app catches.
     */
    @Override
    public void setWidths(int[] relativeWidths) throws DocumentException {
        try {
            super.setWidths(relativeWidths);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
