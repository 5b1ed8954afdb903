// Stand-in for iText 5's com.itextpdf.text.DocumentException (iText is AGPL; this project hands
// its API on to OpenPDF, com.lowagie.text). It extends OpenPDF's DocumentException; the adapters
// turn OpenPDF's into this one where the app catches it.
package com.itextpdf.text;

public class DocumentException extends com.lowagie.text.DocumentException {

    public DocumentException(Exception ex) {
        super(ex);
    }
}
