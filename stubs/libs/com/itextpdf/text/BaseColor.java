// Stand-in for iText 5's com.itextpdf.text.BaseColor (iText is AGPL; this project hands its API on
// to OpenPDF, com.lowagie.text). OpenPDF takes java.awt.Color, so this is one.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
