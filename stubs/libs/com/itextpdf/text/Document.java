// Stand-in for iText 5's com.itextpdf.text.Document (iText is AGPL; this project hands its API on
// to OpenPDF, com.lowagie.text): an OpenPDF Document.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    public Document() {
        super();
    }

    /**
     * OpenPDF's failure comes back as iText's DocumentException, which the app catches.
     */
    @Override
    public boolean add(com.lowagie.text.Element element) throws DocumentException {
        try {
            return super.add(element);
        } catch (DocumentException e) {
            throw e;
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
