/*
 * Builds PDF reports with iText from device data and records that the caller hands in through
 * setters, writing each report to the one output file given at construction. Each of the three
 * create methods follows the same path: bind a PdfWriter to the file, build fonts and colours with
 * setFont, open the document, then add a run of small tables. Those tables are a device banner, a
 * device row, the creation time, a report period, and then either one row per record or a single
 * mode/value row. The methods share the device, list and log fields, so those setters must run
 * before the matching create call. Each method returns true when the document closes normally and
 * false on a file or document error.
 */
package com.fenvolix.hvacr.utils;

import android.content.Context;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.model.BlueToothModel;
import com.fenvolix.hvacr.model.ChargingRecoveryLog;
import com.fenvolix.hvacr.model.DMGRecordDataModel;
import com.fenvolix.hvacr.model.RCSRecordDataModel;
import com.fenvolix.hvacr.ui.device.DeviceDetailActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

/**
 * One instance holds one output file and whatever data was last set. Every create call reopens
 * that file, so a later call replaces the report written by an earlier one.
 */
public class ExportPDFUtil {

    /**
     * Used for every localized label via getString, and by setFont to resolve the font resource.
     */
    private Context context;
    /**
     * Target of every create method; a new FileOutputStream is opened on it for each call.
     */
    private File file;
    /**
     * Border colour for the three title-banner cells; assigned only in setFont.
     */
    private BaseColor lightGrey;

    /**
     * The named colours below are null until setFont runs. Each one pairs with one of the 4-point
     * public fonts.
     */
    private BaseColor BLUE;
    private BaseColor DARK_RED;
    private BaseColor SEA_GREEN;
    private BaseColor YELLOW;
    private BaseColor LIGHT_GREEN;
    private BaseColor RED;
    private BaseColor DARK_PURPLE;
    private BaseColor LIGHT_BLUE;
    private BaseColor ICE_BLUE;
    private BaseColor ORANGE;

    /**
     * Gate for all report content: when it is null, each create method adds nothing between open
     * and close. It also supplies the MAC and the type text in the device row.
     */
    private BlueToothModel deviceInfo;
    /**
     * Must hold at least one record before createPDFMG runs with a device set. Element 0 and the
     * last element give the report period, so the list is expected in time order.
     */
    private List<DMGRecordDataModel> dmgRecordDataModelList;
    /**
     * Same rules as the DMG list, but read by createPDFRCS.
     */
    private List<RCSRecordDataModel> rcsRecordDataModelList;
    private File image;
    /**
     * Font names give point size then text colour, and all of them are bold. They are built from
     * the single BaseFont that setFont loads, so they share one typeface.
     */
    private Font FontChinese14BoldWhite;
    private Font FontChinese14BoldBlack;
    private Font FontChinese12BoldBlack;
    private Font FontChinese10BoldWhite;
    private Font FontChinese8BoldWhite;
    private Font FontChinese8BoldBlack;
    private Font FontChinese6BoldWhite;
    private Font FontChinese6BoldBlack;
    /**
     * White is used for header text on black-filled cells; black is used for both body text and
     * header fills.
     */
    private BaseColor white;
    private BaseColor black;
    private Font FontChinese4BoldWhite;
    private Font FontChinese4BoldBlack;
    /**
     * Public and null until the first setFont call, which each create method makes; each call
     * replaces them with new instances.
     */
    public Font FontChinese4BoldPL = null;
    public Font FontChinese4BoldPH = null;
    public Font FontChinese4BoldTL = null;
    public Font FontChinese4BoldTH = null;
    public Font FontChinese4BoldEV = null;
    public Font FontChinese4BoldCO = null;
    public Font FontChinese4BoldSH = null;
    public Font FontChinese4BoldSC = null;
    public Font FontChinese4BoldVACUUM = null;
    public Font FontChinese4BoldWEIGHT = null;
    /**
     * Read only by createPDFChargingRecovery, which calls its getters without a null check, so it
     * must be set before that call when a device is set.
     */
    private ChargingRecoveryLog chargingRecoveryLog;

    /**
     * Only stores the references; no file is opened and no font is loaded until a create method
     * runs.
     */
    public ExportPDFUtil(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    /**
     * Loads one embeddable base font and derives every colour and Font field from it. The try
     * covers the whole body, so a failure in getFont skips every assignment below. Fields then
     * keep their previous values, which are null on a first call. Called again on each create, so
     * fonts are rebuilt per report rather than cached.
     */
    private void setFont() {
        /* 创建字体 */
        BaseFont baseFont = null;
        try {
            // The raw resource id is read as a string and passed to FontFactory as the font name.
            // IDENTITY_H with embedding on lets Unicode text, including CJK labels, render from
            // the embedded font in any viewer.
            baseFont = FontFactory.getFont(context.getResources().getString(R.raw.yahei),
                    BaseFont.IDENTITY_H,
                    true).getBaseFont();
            // Components are 0–255 red, green and blue, so the hex literals below are the same
            // scale written in base 16.
            lightGrey = new BaseColor(204, 204, 204);
            black = new BaseColor(0, 0, 0);
            white = new BaseColor(255, 255, 255);
            LIGHT_BLUE = new BaseColor(0x25, 0xC1, 0xE9);
            DARK_RED = new BaseColor(0xEB, 0x11, 0x0E);
            BLUE = new BaseColor(0x2C, 0x69, 0xCB);
            DARK_PURPLE = new BaseColor(0xC0, 0x28, 0xAC);
            YELLOW = new BaseColor(0xF6, 0xC6, 0x49);
            LIGHT_GREEN = new BaseColor(0x60, 0xB9, 0xA7);
            RED = new BaseColor(0xE4, 0x5F, 0x59);
            SEA_GREEN = new BaseColor(0x8E, 0xC4, 0x4F);
            ICE_BLUE = new BaseColor(0x01, 0xFD, 0xE0);
            ORANGE = new BaseColor(0xF0, 0x83, 0x00);
            // Each Font takes the base font, a size in points and the BOLD style; the colour is
            // applied afterwards with setColor.
            FontChinese14BoldWhite = new Font(baseFont, 14, Font.BOLD);
            FontChinese14BoldWhite.setColor(white);
            FontChinese14BoldBlack = new Font(baseFont, 14, Font.BOLD);
            FontChinese14BoldBlack.setColor(black);
            FontChinese12BoldBlack = new Font(baseFont, 12, Font.BOLD);
            FontChinese12BoldBlack.setColor(black);
            FontChinese10BoldWhite = new Font(baseFont, 10, Font.BOLD);
            FontChinese10BoldWhite.setColor(white);
            FontChinese8BoldWhite = new Font(baseFont, 8, Font.BOLD);
            FontChinese8BoldWhite.setColor(white);
            FontChinese8BoldBlack = new Font(baseFont, 8, Font.BOLD);
            FontChinese8BoldBlack.setColor(black);
            FontChinese6BoldWhite = new Font(baseFont, 6, Font.BOLD);
            FontChinese6BoldWhite.setColor(white);
            FontChinese6BoldBlack = new Font(baseFont, 6, Font.BOLD);
            FontChinese6BoldBlack.setColor(black);
            FontChinese4BoldWhite = new Font(baseFont, 4, Font.BOLD);
            FontChinese4BoldWhite.setColor(white);
            FontChinese4BoldBlack = new Font(baseFont, 4, Font.BOLD);
            FontChinese4BoldBlack.setColor(black);
            // Ten 4-point fonts, each tied to one of the named colours set above; they differ from
            // each other only in colour.
            FontChinese4BoldPL = new Font(baseFont, 4, Font.BOLD);
            FontChinese4BoldPL.setColor(LIGHT_BLUE);
            FontChinese4BoldPH = new Font(baseFont, 4, Font.BOLD);
            FontChinese4BoldPH.setColor(DARK_RED);
            FontChinese4BoldTL = new Font(baseFont, 4, Font.BOLD);
            FontChinese4BoldTL.setColor(BLUE);
            FontChinese4BoldTH = new Font(baseFont, 4, Font.BOLD);
            FontChinese4BoldTH.setColor(DARK_PURPLE);
            FontChinese4BoldEV = new Font(baseFont, 4, Font.BOLD);
            FontChinese4BoldEV.setColor(YELLOW);
            FontChinese4BoldCO = new Font(baseFont, 4, Font.BOLD);
            FontChinese4BoldCO.setColor(LIGHT_GREEN);
            FontChinese4BoldSH = new Font(baseFont, 4, Font.BOLD);
            FontChinese4BoldSH.setColor(RED);
            FontChinese4BoldSC = new Font(baseFont, 4, Font.BOLD);
            FontChinese4BoldSC.setColor(SEA_GREEN);
            FontChinese4BoldVACUUM = new Font(baseFont, 4, Font.BOLD);
            FontChinese4BoldVACUUM.setColor(ICE_BLUE);
            FontChinese4BoldWEIGHT = new Font(baseFont, 4, Font.BOLD);
            FontChinese4BoldWEIGHT.setColor(ORANGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the DMG report: device banner and details, creation time, the period from first to
     * last record, a ten-column header, then one ten-column table per record. Returns false only
     * for FileNotFoundException or DocumentException; other runtime exceptions, such as an empty
     * record list, leave the method after finally has closed the document.
     */
    public boolean createPDFMG() {
        Document document = new Document();
        try {
            // The writer must be attached before open so content goes to the file. A
            // FileOutputStream that cannot be created throws FileNotFoundException, which returns
            // false before setFont runs.
            PdfWriter.getInstance(document, new FileOutputStream(file));
            // Must run before any cell is built, because every Paragraph below reads a Font field
            // that is null until here.
            setFont();
            // 打开文档
            document.open();
            // Without a device, the document is opened and closed with no tables added.
            if (deviceInfo != null) {
                // Title banner: three cells whose outer two are empty, so the heading sits centred
                // in the 40% middle column.
                PdfPTable pdfPTable = new PdfPTable(3);
                // 设置表格的宽度
                int[] widths = {30, 40, 30};
                // Widths are relative, so 30/40/30 gives the columns 30%, 40% and 30% of the table
                // width. The array length must equal the column count or setWidths throws
                // DocumentException.
                pdfPTable.setWidths(widths);
                // 添加表头
                PdfPCell cell1 = new PdfPCell(new Paragraph("", FontChinese14BoldBlack));
                PdfPCell cell2 = new PdfPCell(new Paragraph(context.getString(R.string.device_info),
                        FontChinese14BoldBlack));
                PdfPCell cell3 = new PdfPCell(new Paragraph("", FontChinese14BoldBlack));
                // 设置高度
                cell1.setFixedHeight(25);
                cell2.setFixedHeight(25);
                cell3.setFixedHeight(25);
                cell1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell3.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell1.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell3.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell1.setBorderColor(lightGrey);
                cell2.setBorderColor(lightGrey);
                cell3.setBorderColor(lightGrey);
                // The arguments 1, 2, 4 and 8 are iText's top, bottom, left and right side flags.
                // Clearing all four leaves the two empty side cells borderless, so only the middle
                // heading cell shows the light grey frame.
                cell1.disableBorderSide(1);
                cell1.disableBorderSide(2);
                cell1.disableBorderSide(4);
                cell1.disableBorderSide(8);
                cell3.disableBorderSide(1);
                cell3.disableBorderSide(2);
                cell3.disableBorderSide(4);
                cell3.disableBorderSide(8);
                pdfPTable.addCell(cell1);
                pdfPTable.addCell(cell2);
                pdfPTable.addCell(cell3);
                document.add(pdfPTable);
                // Column captions in white on black; the data row that follows reuses the same
                // 30/40/30 split so values sit under their captions.
                PdfPTable pdfPTable1 = new PdfPTable(3);
                // 设置表格的宽度
                int[] widths1 = {30, 40, 30};
                pdfPTable1.setWidths(widths1);
                // 添加表头
                PdfPCell cell11 = new PdfPCell(new Paragraph(context.getString(R.string.device_name),
                        FontChinese14BoldWhite));
                PdfPCell cell12 = new PdfPCell(new Paragraph("MAC", FontChinese14BoldWhite));
                PdfPCell cell13 = new PdfPCell(new Paragraph(context.getString(R.string.device_type),
                        FontChinese14BoldWhite));
                // 设置高度
                cell11.setFixedHeight(25);
                cell12.setFixedHeight(25);
                cell13.setFixedHeight(25);
                cell11.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell12.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell13.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell11.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell12.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell13.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell11.setBackgroundColor(black);
                cell12.setBackgroundColor(black);
                cell13.setBackgroundColor(black);
                pdfPTable1.addCell(cell11);
                pdfPTable1.addCell(cell12);
                pdfPTable1.addCell(cell13);

                document.add(pdfPTable1);

                PdfPTable pdfPTable2 = new PdfPTable(3);
                // 设置表格的宽度
                int[] widths2 = {30, 40, 30};
                pdfPTable2.setWidths(widths2);
                // The name comes from a static field on another class, not from deviceInfo, so
                // that field must hold the current device name when this runs.
                PdfPCell cell21 = new PdfPCell(new Paragraph(DeviceDetailActivity.deviceName,
                        FontChinese8BoldBlack));
                // MAC and type text come from deviceInfo, which the gate above has already checked
                // for null.
                PdfPCell cell22 = new PdfPCell(new Paragraph(deviceInfo.getMac(), FontChinese8BoldBlack));
                PdfPCell cell23 = new PdfPCell(new Paragraph(deviceInfo.getDeviceInfo(), FontChinese8BoldBlack));
                // 设置高度
                cell21.setFixedHeight(25);
                cell22.setFixedHeight(25);
                cell23.setFixedHeight(25);
                cell21.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell22.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell23.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell21.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell22.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell23.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                pdfPTable2.addCell(cell21);
                pdfPTable2.addCell(cell22);
                pdfPTable2.addCell(cell23);

                document.add(pdfPTable2);
                // A paragraph of a single space with 18-point leading acts as vertical spacing
                // between table groups; its white font keeps it invisible.
                document.add(new Paragraph(18, " ", FontChinese14BoldWhite));

                // Two-column label/value rows with a 30:70 split; only the label cell gets the
                // black fill.
                PdfPTable pdfPTable3 = new PdfPTable(2);
                // 设置表格的宽度
                int[] widths3 = {30, 70};
                pdfPTable3.setWidths(widths3);
                PdfPCell cell31 = new PdfPCell(new Paragraph(context.getString(R.string.create_time),
                        FontChinese14BoldWhite));
                // The current time is fetched as text and reformatted with the month-day-year
                // pattern used for every time shown in this report.
                String todayDate = DateUtils.getTodayDate(DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss"));
                String newFormatTime = DateUtils.getNewFormatTime(context, todayDate, "MM-dd-yyyy HH:mm:ss");
                PdfPCell cell32 = new PdfPCell(new Paragraph(newFormatTime, FontChinese8BoldBlack));
                // 设置高度
                cell31.setFixedHeight(25);
                cell32.setFixedHeight(25);
                cell31.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell32.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell31.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell32.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell31.setBackgroundColor(black);

                pdfPTable3.addCell(cell31);
                pdfPTable3.addCell(cell32);
                document.add(pdfPTable3);

                PdfPTable pdfPTable4 = new PdfPTable(2);
                // 设置表格的宽度
                int[] widths4 = {30, 70};
                pdfPTable4.setWidths(widths4);
                PdfPCell cell41 = new PdfPCell(new Paragraph(context.getString(R.string.report_date),
                        FontChinese14BoldWhite));
                // The period is the first and last records' times as stored, joined with " ~ ". An
                // empty list makes get(0) throw IndexOutOfBoundsException, which neither catch
                // handles.
                DMGRecordDataModel dmgRecordDataModel1 = dmgRecordDataModelList.get(0);
                DMGRecordDataModel dmgRecordDataModel2 = dmgRecordDataModelList.get(dmgRecordDataModelList.size() - 1);
                PdfPCell cell42 = new PdfPCell(new Paragraph(dmgRecordDataModel1.getRecordTime() + " ~ " +
                        dmgRecordDataModel2.getRecordTime(), FontChinese8BoldBlack));
                // 设置高度
                cell41.setFixedHeight(25);
                cell42.setFixedHeight(25);
                cell41.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell42.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell41.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell42.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell41.setBackgroundColor(black);
                pdfPTable4.addCell(cell41);
                pdfPTable4.addCell(cell42);
                document.add(pdfPTable4);
                document.add(new Paragraph(18, " ", FontChinese14BoldWhite));
                // 添加10列的表格
                PdfPTable pdfPTable5 = new PdfPTable(10);
                // 设置表格的宽度
                int[] widths5 = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
                // Ten equal weights of 10 give each column one tenth of the table width.
                pdfPTable5.setWidths(widths5);
                // 添加表头
                PdfPCell cell51 = new PdfPCell(new Paragraph(context.getString(R.string.time),
                        FontChinese6BoldWhite));
                PdfPCell cell52 = new PdfPCell(new Paragraph(context.getString(R.string.label_lp),
                        FontChinese6BoldWhite));
                PdfPCell cell53 = new PdfPCell(new Paragraph(context.getString(R.string.label_ev),
                        FontChinese6BoldWhite));
                PdfPCell cell54 = new PdfPCell(new Paragraph(context.getString(R.string.label_tl),
                        FontChinese6BoldWhite));
                PdfPCell cell55 = new PdfPCell(new Paragraph(context.getString(R.string.label_sh),
                        FontChinese6BoldWhite));
                PdfPCell cell56 = new PdfPCell(new Paragraph(context.getString(R.string.label_hp),
                        FontChinese6BoldWhite));
                PdfPCell cell57 = new PdfPCell(new Paragraph(context.getString(R.string.label_co),
                        FontChinese6BoldWhite));
                PdfPCell cell58 = new PdfPCell(new Paragraph(context.getString(R.string.label_th),
                        FontChinese6BoldWhite));
                PdfPCell cell59 = new PdfPCell(new Paragraph(context.getString(R.string.label_sc),
                        FontChinese6BoldWhite));
                PdfPCell cell510 = new PdfPCell(new Paragraph(context.getString(R.string.refrigerant),
                        FontChinese6BoldWhite));
                // 设置高度
                cell51.setFixedHeight(25);
                cell52.setFixedHeight(25);
                cell53.setFixedHeight(25);
                cell54.setFixedHeight(25);
                cell55.setFixedHeight(25);
                cell56.setFixedHeight(25);
                cell57.setFixedHeight(25);
                cell58.setFixedHeight(25);
                cell59.setFixedHeight(25);
                cell510.setFixedHeight(25);
                cell51.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell52.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell53.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell54.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell55.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell56.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell57.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell58.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell59.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell510.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell51.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell52.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell53.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell54.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell55.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell56.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell57.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell58.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell59.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell510.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell51.setBackgroundColor(black);
                cell52.setBackgroundColor(black);
                cell53.setBackgroundColor(black);
                cell54.setBackgroundColor(black);
                cell55.setBackgroundColor(black);
                cell56.setBackgroundColor(black);
                cell57.setBackgroundColor(black);
                cell58.setBackgroundColor(black);
                cell59.setBackgroundColor(black);
                cell510.setBackgroundColor(black);

                pdfPTable5.addCell(cell51);
                pdfPTable5.addCell(cell52);
                pdfPTable5.addCell(cell53);
                pdfPTable5.addCell(cell54);
                pdfPTable5.addCell(cell55);
                pdfPTable5.addCell(cell56);
                pdfPTable5.addCell(cell57);
                pdfPTable5.addCell(cell58);
                pdfPTable5.addCell(cell59);
                pdfPTable5.addCell(cell510);

                document.add(pdfPTable5);

                // Each record becomes its own one-row table rather than a row in one large table;
                // the identical widths keep the columns aligned under the header.
                for (int i = 0; i < dmgRecordDataModelList.size(); i++) {
                    DMGRecordDataModel dmgRecordDataModel = dmgRecordDataModelList.get(i);
                    String recordTime = dmgRecordDataModel.getRecordTime();
                    // The stored record time is reformatted to the same month-day-year pattern as
                    // the creation time.
                    String newFormatTime1 = DateUtils.getNewFormatTime(context, recordTime, "MM-dd-yyyy HH:mm:ss");
                    float lowPressure = dmgRecordDataModel.getLowPressure();
                    float highPressure = dmgRecordDataModel.getHighPressure();
                    float lowTemp = dmgRecordDataModel.getLowTemp();
                    float highTemp = dmgRecordDataModel.getHighTemp();
                    float vsat = dmgRecordDataModel.getVsat();
                    float sh = dmgRecordDataModel.getSh();
                    float lsat = dmgRecordDataModel.getLsat();
                    float sc = dmgRecordDataModel.getSc();
                    String refrigerant = dmgRecordDataModel.getRefrigerant();
                    // 添加10列的表格
                    PdfPTable pdfPTable6 = new PdfPTable(10);
                    // 设置表格的宽度
                    int[] widths6 = {10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
                    // Widths must stay identical to the header table's, or the data columns drift
                    // out from under their captions.
                    pdfPTable6.setWidths(widths6);
                    PdfPCell cell61 = new PdfPCell(new Paragraph(newFormatTime1, FontChinese6BoldBlack));
                    // The float's default string form is joined straight to the unit text, so 12.5
                    // with unit "psi" prints as "12.5psi".
                    PdfPCell cell62 = new PdfPCell(new Paragraph(lowPressure + dmgRecordDataModel.getPressureUnit(), FontChinese6BoldBlack));
                    // 超过量程显示 OL
                    if (PressureUnitUtil.getPressureValuePsi(lowPressure, dmgRecordDataModel.getPressureUnit()) > 8000) {
                        cell62 = new PdfPCell(new Paragraph("OL", FontChinese6BoldBlack));
                    }
                    PdfPCell cell63;
                    // Values at or below -3276.8 print as "--" instead of a number. The float
                    // -3276.8f widens to about -3276.80005, which is below the double literal, so
                    // that exact reading also shows "--"; -3276.7 would print with its unit.
                    float temperSatLSat = vsat;
                    if (temperSatLSat <= -3276.8) {
                        cell63 = new PdfPCell(new Paragraph("--", FontChinese6BoldBlack));
                    } else {
                        cell63 = new PdfPCell(new Paragraph(temperSatLSat + dmgRecordDataModel.getTemperUnit(), FontChinese6BoldBlack));
                    }
                    PdfPCell cell64;
                    // Same "--" rule as the saturation column, applied to the low temperature.
                    if (lowTemp <= -3276.8) {
                        cell64 = new PdfPCell(new Paragraph("--", FontChinese6BoldBlack));
                    } else {
                        cell64 = new PdfPCell(new Paragraph(lowTemp + dmgRecordDataModel.getTemperUnit(), FontChinese6BoldBlack));
                    }
                    PdfPCell cell65;
                    // Superheat follows the same "--" threshold and takes the record's temperature
                    // unit.
                    float temperSuper = sh;
                    if (temperSuper <= -3276.8) {
                        cell65 = new PdfPCell(new Paragraph("--", FontChinese6BoldBlack));
                    } else {
                        cell65 = new PdfPCell(new Paragraph(temperSuper + dmgRecordDataModel.getTemperUnit(), FontChinese6BoldBlack));
                    }
                    // High pressure uses the same psi conversion and the same 8000 limit as low
                    // pressure.
                    PdfPCell cell66 = new PdfPCell(new Paragraph(highPressure + dmgRecordDataModel.getPressureUnit(), FontChinese6BoldBlack));
                    if (PressureUnitUtil.getPressureValuePsi(highPressure, dmgRecordDataModel.getPressureUnit()) > 8000) {
                        cell66 = new PdfPCell(new Paragraph("OL", FontChinese6BoldBlack));
                    }
                    PdfPCell cell67;
                    // The second saturation value shares the "--" threshold and the temperature
                    // unit.
                    if (lsat <= -3276.8) {
                        cell67 = new PdfPCell(new Paragraph("--", FontChinese6BoldBlack));
                    } else {
                        cell67 = new PdfPCell(new Paragraph(lsat + dmgRecordDataModel.getTemperUnit(), FontChinese6BoldBlack));
                    }
                    PdfPCell cell68;
                    // High temperature uses the same threshold as the other temperature columns.
                    float temperHigh = highTemp;
                    if (temperHigh <= -3276.8) {
                        cell68 = new PdfPCell(new Paragraph("--", FontChinese6BoldBlack));
                    } else {
                        cell68 = new PdfPCell(new Paragraph(temperHigh + dmgRecordDataModel.getTemperUnit(), FontChinese6BoldBlack));
                    }
                    PdfPCell cell69;
                    // Subcooling uses the same threshold; it is the last numeric column before the
                    // refrigerant name.
                    float temperSubLMx = sc;
                    if (temperSubLMx <= -3276.8) {
                        cell69 = new PdfPCell(new Paragraph("--", FontChinese6BoldBlack));
                    } else {
                        cell69 = new PdfPCell(new Paragraph(temperSubLMx + dmgRecordDataModel.getTemperUnit(), FontChinese6BoldBlack));
                    }
                    // The refrigerant text is printed as stored, with no unit and no range check.
                    PdfPCell cell610 = new PdfPCell(new Paragraph(refrigerant, FontChinese6BoldBlack));
                    // 设置高度
                    cell61.setFixedHeight(25);
                    cell62.setFixedHeight(25);
                    cell63.setFixedHeight(25);
                    cell64.setFixedHeight(25);
                    cell65.setFixedHeight(25);
                    cell66.setFixedHeight(25);
                    cell67.setFixedHeight(25);
                    cell68.setFixedHeight(25);
                    cell69.setFixedHeight(25);
                    cell610.setFixedHeight(25);
                    cell61.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    cell62.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    cell63.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    cell64.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    cell65.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    cell66.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    cell67.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    cell68.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    cell69.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    cell610.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    cell61.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell62.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell63.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell64.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell65.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell66.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell67.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell68.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell69.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell610.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);

                    pdfPTable6.addCell(cell61);
                    pdfPTable6.addCell(cell62);
                    pdfPTable6.addCell(cell63);
                    pdfPTable6.addCell(cell64);
                    pdfPTable6.addCell(cell65);
                    pdfPTable6.addCell(cell66);
                    pdfPTable6.addCell(cell67);
                    pdfPTable6.addCell(cell68);
                    pdfPTable6.addCell(cell69);
                    pdfPTable6.addCell(cell610);

                    // Each record table goes into the document inside the loop, so memory holds
                    // one row's cells at a time.
                    document.add(pdfPTable6);

                }
            }
            // 关闭文档
            document.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (DocumentException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Only reached with an open document when an exception interrupted the try, so partial
            // content is flushed before the method exits.
            if (document.isOpen()) {
                document.close();
            }
        }

    }

    /**
     * Writes the RCS report with the same banner, device row, creation time and period layout as
     * the DMG report. It then adds a three-column header and one three-column table per record
     * holding time, weight and mode. Failure handling matches createPDFMG: only the two checked
     * exceptions return false.
     */
    public boolean createPDFRCS() {
        Document document = new Document();
        try {
            // Opening the stream here truncates any report previously written to the same file.
            PdfWriter.getInstance(document, new FileOutputStream(file));
            // Fonts must exist before the first Paragraph is built below.
            setFont();
            // 打开文档
            document.open();
            // With no device set, the rest of the body is skipped and the method still reaches
            // close.
            if (deviceInfo != null) {
                PdfPTable pdfPTable = new PdfPTable(3);
                // 设置表格的宽度
                int[] widths = {30, 40, 30};
                pdfPTable.setWidths(widths);
                // 添加表头
                PdfPCell cell1 = new PdfPCell(new Paragraph("", FontChinese14BoldBlack));
                PdfPCell cell2 = new PdfPCell(new Paragraph(context.getString(R.string.device_info),
                        FontChinese14BoldBlack));
                PdfPCell cell3 = new PdfPCell(new Paragraph("", FontChinese14BoldBlack));
                // 设置高度
                cell1.setFixedHeight(25);
                cell2.setFixedHeight(25);
                cell3.setFixedHeight(25);
                cell1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell3.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell1.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell3.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell1.setBorderColor(lightGrey);
                cell2.setBorderColor(lightGrey);
                cell3.setBorderColor(lightGrey);
                cell1.disableBorderSide(1);
                cell1.disableBorderSide(2);
                cell1.disableBorderSide(4);
                cell1.disableBorderSide(8);
                cell3.disableBorderSide(1);
                cell3.disableBorderSide(2);
                cell3.disableBorderSide(4);
                cell3.disableBorderSide(8);
                pdfPTable.addCell(cell1);
                pdfPTable.addCell(cell2);
                pdfPTable.addCell(cell3);
                document.add(pdfPTable);
                PdfPTable pdfPTable1 = new PdfPTable(3);
                // 设置表格的宽度
                int[] widths1 = {30, 40, 30};
                pdfPTable1.setWidths(widths1);
                // 添加表头
                PdfPCell cell11 = new PdfPCell(new Paragraph(context.getString(R.string.device_name),
                        FontChinese14BoldWhite));
                PdfPCell cell12 = new PdfPCell(new Paragraph("MAC", FontChinese14BoldWhite));
                PdfPCell cell13 = new PdfPCell(new Paragraph(context.getString(R.string.device_type),
                        FontChinese14BoldWhite));
                // 设置高度
                cell11.setFixedHeight(25);
                cell12.setFixedHeight(25);
                cell13.setFixedHeight(25);
                cell11.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell12.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell13.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell11.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell12.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell13.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell11.setBackgroundColor(black);
                cell12.setBackgroundColor(black);
                cell13.setBackgroundColor(black);
                pdfPTable1.addCell(cell11);
                pdfPTable1.addCell(cell12);
                pdfPTable1.addCell(cell13);

                document.add(pdfPTable1);

                PdfPTable pdfPTable2 = new PdfPTable(3);
                // 设置表格的宽度
                int[] widths2 = {30, 40, 30};
                pdfPTable2.setWidths(widths2);
                // Device name again comes from the static field, so an RCS export shows whatever
                // name that field currently holds.
                PdfPCell cell21 = new PdfPCell(new Paragraph(DeviceDetailActivity.deviceName,
                        FontChinese8BoldBlack));
                PdfPCell cell22 = new PdfPCell(new Paragraph(deviceInfo.getMac(), FontChinese8BoldBlack));
                PdfPCell cell23 = new PdfPCell(new Paragraph(deviceInfo.getDeviceInfo(), FontChinese8BoldBlack));
                // 设置高度
                cell21.setFixedHeight(25);
                cell22.setFixedHeight(25);
                cell23.setFixedHeight(25);
                cell21.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell22.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell23.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell21.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell22.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell23.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                pdfPTable2.addCell(cell21);
                pdfPTable2.addCell(cell22);
                pdfPTable2.addCell(cell23);

                document.add(pdfPTable2);
                document.add(new Paragraph(18, " ", FontChinese14BoldWhite));

                PdfPTable pdfPTable3 = new PdfPTable(2);
                // 设置表格的宽度
                int[] widths3 = {30, 70};
                pdfPTable3.setWidths(widths3);
                PdfPCell cell31 = new PdfPCell(new Paragraph(context.getString(R.string.create_time),
                        FontChinese14BoldWhite));
                // The creation time is built the same way as in the DMG report so both formats
                // match.
                String todayDate = DateUtils.getTodayDate(DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss"));
                String newFormatTime = DateUtils.getNewFormatTime(context, todayDate, "MM-dd-yyyy HH:mm:ss");
                PdfPCell cell32 = new PdfPCell(new Paragraph(newFormatTime, FontChinese8BoldBlack));
                // 设置高度
                cell31.setFixedHeight(25);
                cell32.setFixedHeight(25);
                cell31.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell32.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell31.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell32.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell31.setBackgroundColor(black);

                pdfPTable3.addCell(cell31);
                pdfPTable3.addCell(cell32);
                document.add(pdfPTable3);

                PdfPTable pdfPTable4 = new PdfPTable(2);
                // 设置表格的宽度
                int[] widths4 = {30, 70};
                pdfPTable4.setWidths(widths4);
                PdfPCell cell41 = new PdfPCell(new Paragraph(context.getString(R.string.report_date),
                        FontChinese14BoldWhite));
                // Empty-list behaviour matches the DMG report: get(0) throws and the method exits
                // through finally without returning.
                RCSRecordDataModel rcsRecordDataModel1 = rcsRecordDataModelList.get(0);
                RCSRecordDataModel rcsRecordDataModel2 = rcsRecordDataModelList.get(rcsRecordDataModelList.size() - 1);
                PdfPCell cell42 = new PdfPCell(new Paragraph(rcsRecordDataModel1.getRecordTime() + " ~ " +
                        rcsRecordDataModel2.getRecordTime(), FontChinese8BoldBlack));
                // 设置高度
                cell41.setFixedHeight(25);
                cell42.setFixedHeight(25);
                cell41.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell42.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell41.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell42.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell41.setBackgroundColor(black);
                pdfPTable4.addCell(cell41);
                pdfPTable4.addCell(cell42);
                document.add(pdfPTable4);
                document.add(new Paragraph(18, " ", FontChinese14BoldWhite));
                // Three header captions with a 30:40:30 split, which each record table below
                // repeats.
                PdfPTable pdfPTable5 = new PdfPTable(3);
                // 设置表格的宽度
                int[] widths5 = {30, 40, 30};
                pdfPTable5.setWidths(widths5);
                // 添加表头
                PdfPCell cell51 = new PdfPCell(new Paragraph(context.getString(R.string.time),
                        FontChinese6BoldWhite));
                // The middle caption is a fixed literal rather than a resource, so it reads the
                // same in every locale.
                PdfPCell cell52 = new PdfPCell(new Paragraph("重量",
                        FontChinese6BoldWhite));
                // Third caption from resources, placed above the mode text of each record.
                PdfPCell cell53 = new PdfPCell(new Paragraph(context.getString(R.string.tab_test_subtitle),
                        FontChinese6BoldWhite));
                // 设置高度
                cell51.setFixedHeight(25);
                cell52.setFixedHeight(25);
                cell53.setFixedHeight(25);

                cell51.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell52.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell53.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

                cell51.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell52.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell53.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);

                cell51.setBackgroundColor(black);
                cell52.setBackgroundColor(black);
                cell53.setBackgroundColor(black);

                pdfPTable5.addCell(cell51);
                pdfPTable5.addCell(cell52);
                pdfPTable5.addCell(cell53);

                document.add(pdfPTable5);

                // One three-column table per record, added in list order.
                for (int i = 0; i < rcsRecordDataModelList.size(); i++) {
                    RCSRecordDataModel rcsRecordDataModel = rcsRecordDataModelList.get(i);
                    String recordTime = rcsRecordDataModel.getRecordTime();
                    String newFormatTime1 = DateUtils.getNewFormatTime(context, recordTime, "MM-dd-yyyy HH:mm:ss");
                    // The weight and its unit go to WeightUnitUtil, whose returned string is
                    // printed unchanged.
                    String s = WeightUnitUtil.convertWeight(rcsRecordDataModel.getWeight(), rcsRecordDataModel.getWeightUnit());
                    PdfPTable pdfPTable6 = new PdfPTable(3);
                    // 设置表格的宽度
                    int[] widths6 = {30, 40, 30};
                    // Widths repeat the header's 30/40/30 so values sit under their captions.
                    pdfPTable6.setWidths(widths6);
                    PdfPCell cell61 = new PdfPCell(new Paragraph(newFormatTime1, FontChinese6BoldBlack));
                    PdfPCell cell62 = new PdfPCell(new Paragraph(s, FontChinese6BoldBlack));
                    // Any flag above zero replaces the weight text with "OL"; zero or a negative
                    // flag keeps the converted weight.
                    if (rcsRecordDataModel.getExceedingRangeFlag() > 0) {
                        cell62 = new PdfPCell(new Paragraph("OL", FontChinese6BoldBlack));
                    }
                    // The mode text is built by the record using the context, so it follows the
                    // device's locale.
                    String modeStr = rcsRecordDataModel.getModeStr(context);
                    PdfPCell cell63 = new PdfPCell(new Paragraph(modeStr, FontChinese6BoldBlack));
                    // 设置高度
                    cell61.setFixedHeight(25);
                    cell62.setFixedHeight(25);
                    cell63.setFixedHeight(25);

                    cell61.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    cell62.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    cell63.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

                    cell61.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell62.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                    cell63.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);


                    // Data cells keep the default white background and black text, unlike the
                    // black-filled header.
                    pdfPTable6.addCell(cell61);
                    pdfPTable6.addCell(cell62);
                    pdfPTable6.addCell(cell63);

                    document.add(pdfPTable6);

                }
            }
            // 关闭文档
            document.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (DocumentException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (document.isOpen()) {
                document.close();
            }
        }

    }

    /**
     * Writes a single-log report: device banner and details, creation time, the log's start and
     * end times, then one row pairing the log's mode with its value. It holds no per-record loop,
     * and the label cells use 12-point black text with no fill.
     */
    public boolean createPDFChargingRecovery() {
        Document document = new Document();
        try {
            // Same file handling as the other reports: opening the stream replaces earlier output.
            PdfWriter.getInstance(document, new FileOutputStream(file));
            setFont();
            // 打开文档
            document.open();
            // chargingRecoveryLog is dereferenced only inside this block, so a missing log matters
            // only when a device is set.
            if (deviceInfo != null) {
                PdfPTable pdfPTable = new PdfPTable(3);
                // 设置表格的宽度
                int[] widths = {30, 40, 30};
                pdfPTable.setWidths(widths);
                // 添加表头
                PdfPCell cell1 = new PdfPCell(new Paragraph("", FontChinese14BoldBlack));
                PdfPCell cell2 = new PdfPCell(new Paragraph(context.getString(R.string.device_info),
                        FontChinese14BoldBlack));
                PdfPCell cell3 = new PdfPCell(new Paragraph("", FontChinese14BoldBlack));
                // 设置高度
                cell1.setFixedHeight(25);
                cell2.setFixedHeight(25);
                cell3.setFixedHeight(25);
                cell1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell3.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell1.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell3.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell1.setBorderColor(lightGrey);
                cell2.setBorderColor(lightGrey);
                cell3.setBorderColor(lightGrey);
                cell1.disableBorderSide(1);
                cell1.disableBorderSide(2);
                cell1.disableBorderSide(4);
                cell1.disableBorderSide(8);
                cell3.disableBorderSide(1);
                cell3.disableBorderSide(2);
                cell3.disableBorderSide(4);
                cell3.disableBorderSide(8);
                pdfPTable.addCell(cell1);
                pdfPTable.addCell(cell2);
                pdfPTable.addCell(cell3);
                document.add(pdfPTable);
                PdfPTable pdfPTable1 = new PdfPTable(3);
                // 设置表格的宽度
                int[] widths1 = {30, 40, 30};
                pdfPTable1.setWidths(widths1);
                // 添加表头
                PdfPCell cell11 = new PdfPCell(new Paragraph(context.getString(R.string.device_name),
                        FontChinese14BoldWhite));
                PdfPCell cell12 = new PdfPCell(new Paragraph("MAC", FontChinese14BoldWhite));
                PdfPCell cell13 = new PdfPCell(new Paragraph(context.getString(R.string.device_type),
                        FontChinese14BoldWhite));
                // 设置高度
                cell11.setFixedHeight(25);
                cell12.setFixedHeight(25);
                cell13.setFixedHeight(25);
                cell11.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell12.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell13.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell11.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell12.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell13.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell11.setBackgroundColor(black);
                cell12.setBackgroundColor(black);
                cell13.setBackgroundColor(black);
                pdfPTable1.addCell(cell11);
                pdfPTable1.addCell(cell12);
                pdfPTable1.addCell(cell13);

                document.add(pdfPTable1);

                PdfPTable pdfPTable2 = new PdfPTable(3);
                // 设置表格的宽度
                int[] widths2 = {30, 40, 30};
                pdfPTable2.setWidths(widths2);
                PdfPCell cell21 = new PdfPCell(new Paragraph(DeviceDetailActivity.deviceName,
                        FontChinese8BoldBlack));
                PdfPCell cell22 = new PdfPCell(new Paragraph(deviceInfo.getMac(), FontChinese8BoldBlack));
                PdfPCell cell23 = new PdfPCell(new Paragraph(deviceInfo.getDeviceInfo(), FontChinese8BoldBlack));
                // 设置高度
                cell21.setFixedHeight(25);
                cell22.setFixedHeight(25);
                cell23.setFixedHeight(25);
                cell21.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell22.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell23.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell21.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell22.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell23.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                pdfPTable2.addCell(cell21);
                pdfPTable2.addCell(cell22);
                pdfPTable2.addCell(cell23);

                document.add(pdfPTable2);
                document.add(new Paragraph(18, " ", FontChinese14BoldWhite));

                PdfPTable pdfPTable3 = new PdfPTable(2);
                // 设置表格的宽度
                int[] widths3 = {30, 70};
                pdfPTable3.setWidths(widths3);
                // Unlike the other reports, these label cells keep the default background and use
                // 12-point black text.
                PdfPCell cell31 = new PdfPCell(new Paragraph(context.getString(R.string.create_time),
                        FontChinese12BoldBlack));
                String todayDate = DateUtils.getTodayDate(DateUtils.getTodayDate("yyyy-MM-dd HH:mm:ss"));
                String newFormatTime = DateUtils.getNewFormatTime(context, todayDate, "MM-dd-yyyy HH:mm:ss");
                PdfPCell cell32 = new PdfPCell(new Paragraph(newFormatTime, FontChinese12BoldBlack));
                // 设置高度
                cell31.setFixedHeight(25);
                cell32.setFixedHeight(25);
                cell31.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell32.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell31.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell32.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);

                pdfPTable3.addCell(cell31);
                pdfPTable3.addCell(cell32);
                document.add(pdfPTable3);

                PdfPTable pdfPTable4 = new PdfPTable(2);
                // 设置表格的宽度
                int[] widths4 = {30, 70};
                pdfPTable4.setWidths(widths4);
                PdfPCell cell41 = new PdfPCell(new Paragraph(context.getString(R.string.report_date),
                        FontChinese12BoldBlack));

                // Start and end times are printed as the log returns them, joined with " ~ ",
                // without the month-day-year reformatting applied to the creation time.
                PdfPCell cell42 = new PdfPCell(new Paragraph(chargingRecoveryLog.getStartTime() + " ~ " +
                        chargingRecoveryLog.getEndTime(), FontChinese12BoldBlack));
                // 设置高度
                cell41.setFixedHeight(25);
                cell42.setFixedHeight(25);
                cell41.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell42.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell41.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell42.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                pdfPTable4.addCell(cell41);
                pdfPTable4.addCell(cell42);
                document.add(pdfPTable4);

                // Final 30:70 row holding the localized mode name on the left and the log's value
                // string on the right.
                PdfPTable pdfPTable5 = new PdfPTable(2);
                // 设置表格的宽度
                int[] widths5 = {30, 70};
                pdfPTable5.setWidths(widths5);
                PdfPCell cell51 = new PdfPCell(new Paragraph(chargingRecoveryLog.getModeStr(context),
                        FontChinese12BoldBlack));
                PdfPCell cell52 = new PdfPCell(new Paragraph(chargingRecoveryLog.getValue(),
                        FontChinese12BoldBlack));
                // 设置高度
                cell51.setFixedHeight(25);
                cell52.setFixedHeight(25);
                cell51.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell52.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell51.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
                cell52.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);

                pdfPTable5.addCell(cell51);
                pdfPTable5.addCell(cell52);

                document.add(pdfPTable5);
                // Trailing spacer after the last table, using the same single-space paragraph as
                // between the other groups.
                document.add(new Paragraph(18, " ", FontChinese14BoldWhite));

            }
            // 关闭文档
            document.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (DocumentException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the document only after an exception; the normal path has already closed it
            // above.
            if (document.isOpen()) {
                document.close();
            }
        }

    }

    public BlueToothModel getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Setting null makes every create method skip all content, so call this with a device before
     * exporting.
     */
    public void setDeviceInfo(BlueToothModel deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public List<DMGRecordDataModel> getDmgRecordDataModelList() {
        return dmgRecordDataModelList;
    }

    /**
     * The list is stored by reference; its order sets the report period and the row order in
     * createPDFMG.
     */
    public void setDmgRecordDataModelList(List<DMGRecordDataModel> dmgRecordDataModelList) {
        this.dmgRecordDataModelList = dmgRecordDataModelList;
    }

    public List<RCSRecordDataModel> getRcsRecordDataModelList() {
        return rcsRecordDataModelList;
    }

    /**
     * Stored by reference; the first and last entries give the RCS report period.
     */
    public void setRcsRecordDataModelList(List<RCSRecordDataModel> rcsRecordDataModelList) {
        this.rcsRecordDataModelList = rcsRecordDataModelList;
    }

    /**
     * Required before createPDFChargingRecovery when a device is set, since that method reads the
     * log without a null check.
     */
    public void setChargingRecoveryLog(ChargingRecoveryLog chargingRecoveryLog) {
        this.chargingRecoveryLog = chargingRecoveryLog;
    }
}
