/*
 * Checks the three PDF reports (gauge readings, scale weights, one charge or recovery run) by
 * writing each one to a file and reading its text back. Each test builds an ExportPDFUtil for one
 * device through util(), hands it records, and calls the matching create method, which must return
 * true. text() then extracts every page, and assertHas matches expected rows with whitespace
 * ignored. Every test writes the same report.pdf and reads it back within the same test.
 */
package com.fenvolix.hvacr.utils;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.model.ChargingRecoveryLog;
import com.fenvolix.hvacr.model.DMGRecordDataModel;
import com.fenvolix.hvacr.model.RCSRecordDataModel;
import com.fenvolix.hvacr.ui.device.DeviceDetailActivity;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * What the three reports hold, read back from the written PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportPDFUtilTest {

    /**
     * Readings set to this value are asserted to print as -- in the gauge report.
     */
    private static final float NO_VALUE = -32768;

    /**
     * JUnit makes a new instance for each test, so each test gets these fields afresh, but all of
     * them point at the same file path.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File file = new File(app.getExternalFilesDir(null), "report.pdf");

    @Test
    public void mgReportHasDeviceBlockDateRangeAndReadingsWithOverloadAndMissingMarks() throws Exception {
        ExportPDFUtil util = util(257, "MG-10W");
        util.setDmgRecordDataModelList(Arrays.asList(
                mg("2025-03-04 10:00:00", 8.1f, 23.4f, 20.5f, 38.0f),
                mg("2025-03-04 10:00:01", 600f, 23.4f, NO_VALUE, NO_VALUE)));
        assertTrue(util.createPDFMG());

        String text = text();
        assertHas(text, "Device name MAC Device type");
        assertHas(text, "MG-10W F0:0D:01:01:00:01 MG-10W");
        assertHas(text, "Created");
        assertHas(text, "Report date 2025-03-04 10:00:00 ~ 2025-03-04 10:00:01");
        assertHas(text, "Time LP Ev TL SH HP Co TH SC Refrigerant");
        // Columns follow the setters in mg(): LP is the low pressure, Ev the vsat, TL the low
        // temperature, SH the superheat, HP the high pressure, Co the lsat, TH the high
        // temperature and SC the subcooling. The second row's 600 bar is roughly 8700 psi.
        assertHas(text, "8.1bar 4.5℃ 20.5℃ 16.0℃ 23.4bar 43.1℃ 38.0℃ 5.1℃ R410A");
        // Above 8000 psi reads OL; a temperature the device doesn't have reads --.
        assertHas(text, "OL 4.5℃ -- 16.0℃ 23.4bar 43.1℃ -- 5.1℃ R410A");
    }

    @Test
    public void rcsReportHasWeightsInTheirUnitModesAndOverload() throws Exception {
        ExportPDFUtil util = util(515, "RCS-320W");
        util.setRcsRecordDataModelList(Arrays.asList(
                rcs("2025-03-04 10:00:00", 12345, 0x00, 0),
                rcs("2025-03-04 10:00:01", 120000, 0x00, 1)));
        assertTrue(util.createPDFRCS());

        String text = text();
        assertHas(text, "RCS-320W F0:0D:02:03:00:01 RCS-320W");
        assertHas(text, "Report date 2025-03-04 10:00:00 ~ 2025-03-04 10:00:01");
        // Time and weight cells run together once spaces are stripped. 12345 g in kg-g shows as
        // 12kg 345g.
        assertHas(text, "2025-03-04 10:00:0012kg 345g");
        // The overload flag of 1 makes the second row print OL in place of its 120000 g.
        assertHas(text, "2025-03-04 10:00:01OL");
    }

    @Test
    public void chargeRecoveryReportHasModeValueAndRun() throws Exception {
        ExportPDFUtil util = util(517, "RCS-320CW");
        ChargingRecoveryLog log = new ChargingRecoveryLog();
        log.setMode(1);
        log.setValue("2kg 500g");
        log.setStartTime("2025-03-04 10:00:00");
        log.setEndTime("2025-03-04 10:05:00");
        util.setChargingRecoveryLog(log);
        assertTrue(util.createPDFChargingRecovery());

        String text = text();
        assertHas(text, "RCS-320CW F0:0D:02:05:00:01 RCS-320CW");
        assertHas(text, "Report date 2025-03-04 10:00:00 ~ 2025-03-04 10:05:00");
        // Mode 1 prints as Recovery, followed by the value string exactly as set.
        assertHas(text, "Recovery 2kg 500g");
    }

    private ExportPDFUtil util(int type, String name) {
        // The MAC is picked by device type so each report's device row can be asserted exactly.
        BlueToothModel device = new BlueToothModel(type == 257 ? "F0:0D:01:01:00:01"
                : type == 515 ? "F0:0D:02:03:00:01" : "F0:0D:02:05:00:01", name);
        device.setType(type);
        // This static field is shared by all tests, so each test sets it before building the util.
        DeviceDetailActivity.deviceName = name;
        ExportPDFUtil util = new ExportPDFUtil(app, file);
        util.setDeviceInfo(device);
        return util;
    }

    private static DMGRecordDataModel mg(String time, float lowBar, float highBar, float lowTemp, float highTemp) {
        DMGRecordDataModel model = new DMGRecordDataModel();
        model.setRecordTime(time);
        model.setPressureUnit("bar");
        model.setTemperUnit("℃");
        model.setLowPressure(lowBar);
        model.setHighPressure(highBar);
        model.setLowTemp(lowTemp);
        model.setHighTemp(highTemp);
        model.setVsat(4.5f);
        model.setSh(16.0f);
        model.setLsat(43.1f);
        model.setSc(5.1f);
        model.setRefrigerant("R410A");
        return model;
    }

    private static RCSRecordDataModel rcs(String time, float grams, int mode, int overload) {
        RCSRecordDataModel model = new RCSRecordDataModel();
        model.setRecordTime(time);
        model.setWeight(grams);
        model.setWeightUnit("kg-g");
        model.setWorkMode(mode);
        model.setExceedingRangeFlag(overload);
        return model;
    }

    /**
     * Cells wrap and the extractor spaces words at will, so spaces don't count.
     */
    private static void assertHas(String text, String expected) {
        // On failure the whole extracted text is the message. Any whitespace run is removed from
        // the text, but only spaces from the expectation.
        assertTrue(text, text.replaceAll("\\s+", "").contains(expected.replace(" ", "")));
    }

    private String text() throws IOException {
        PdfReader reader = new PdfReader(file.getPath());
        try {
            StringBuilder text = new StringBuilder();
            PdfTextExtractor extractor = new PdfTextExtractor(reader);
            // PdfReader numbers pages from 1.
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                text.append(extractor.getTextFromPage(page)).append('\n');
            }
            return text.toString();
        } finally {
            // The reader is closed even when extraction throws.
            reader.close();
        }
    }
}
