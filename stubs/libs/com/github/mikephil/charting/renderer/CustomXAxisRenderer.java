// Stand-in for the CustomXAxisRenderer the app's chart library carried in MPAndroidChart's
// renderer package (com.github.mikephil.charting, not served). Labels are not drawn by the
// stand-in chart, so it adds nothing to XAxisRenderer.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CustomXAxisRenderer extends XAxisRenderer {

    public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }
}
