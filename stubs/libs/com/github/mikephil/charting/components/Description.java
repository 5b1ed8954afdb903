// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting, not served): the
// chart's description text, kept and not drawn.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String mText = "";

    public Description() {
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getText() {
        return mText;
    }
}
