// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting, not served). The
// stand-in chart scales its lines to the view itself, so this only exists to be handed to the
// renderer and the transformer as the app's code does.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    public ViewPortHandler() {
    }
}
