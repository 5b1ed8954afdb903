// Stand-in for iText 5's com.itextpdf.text.pdf.PdfPCell (iText is AGPL; this project hands its
// API on to OpenPDF, com.lowagie.text): an OpenPDF PdfPCell. Alignments, heights, colours and
// borders are OpenPDF's own members.
package com.itextpdf.text.pdf;

import com.lowagie.text.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

    public PdfPCell(Phrase phrase) {
        super(phrase);
    }
}
