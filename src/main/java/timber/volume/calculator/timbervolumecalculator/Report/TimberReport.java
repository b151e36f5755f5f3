/*
 * Builds timber-list reports for an Android app: a plain-text e-mail body, an Excel workbook
 * through Apache POI, and an HTML document, plus small parsing and locale helpers. Both report
 * builders drive the same writer methods through the SheetI, RowI and CellI abstractions, so one
 * layout path serves both formats. Data flows from a TimberList through excel_LogList_add (column
 * header, one row per item, totals), then optionally through document_partialSums_add and
 * document_sub_sheets_add, and finally through excel_LogList_footer. Row positions pass between
 * these steps in a CellProp or Eprops cursor. The column set chosen in a LogProps must be
 * identical for header, item rows and totals so that the columns line up.
 */
package timber.volume.calculator.timbervolumecalculator.Report;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.LocationText;
import timber.volume.calculator.timbervolumecalculator.MainActivity;
import timber.volume.calculator.timbervolumecalculator.R;
import timber.volume.calculator.timbervolumecalculator.Report.Excel.ExcelWorkBook;
import timber.volume.calculator.timbervolumecalculator.Report.html.HtmlDocument;
import timber.volume.calculator.timbervolumecalculator.Report.html.HtmlWorkBook;
import timber.volume.calculator.timbervolumecalculator.TimberList;
import timber.volume.calculator.timbervolumecalculator.TimberStatistics;
import timber.volume.calculator.timbervolumecalculator.WeightsList;

/**
 * Holds only static members; no instance state is used by any method here.
 */
public class TimberReport
{

    static String TODO_noExcelApp = "No Application available to view Excel";
    /**
     * Stays false until init runs, so toLocal and isVejica report no decimal comma before that.
     */
    static boolean m_isVejica = false;
    static String tab = "\t";

    /**
     * Formats 0.1 with String.format in the default locale and checks the result for a comma: a
     * locale giving "0,1" sets the flag, one giving "0.1" clears it. Nothing else in this class
     * refreshes the flag, so init must be called again after a locale change.
     */
    public static void init()
    {
        // true when the current locale uses a comma as decimal separator
        Float nm = 0.1f;
        m_isVejica = (String.format("%.1f", nm).indexOf(',') >= 0);
    }

    /**
     * Swaps every dot for a comma when the decimal-comma flag is set, so "12.50" becomes "12,50".
     * All dots are replaced, not just one, so a value with several dots has each of them changed.
     * Without the flag the input is returned unchanged.
     */
    public static String toLocal(String value)
    {
        if (!isVejica())
            return value;
        return value.replace(".", ",");
    }

    /**
     * Prepares arbitrary text for use as a sheet name: each of the characters \ / * ? < > : " | '
     * [ ] becomes an underscore, then a result longer than 30 characters keeps only its first 30.
     * For example "Oak/Beech [A]" becomes "Oak_Beech _A_". An empty input stays empty, which is
     * why callers substitute "-" for empty group values before calling.
     */
    public static String fixSheetName(String v)
    {
        // String.replace matches its argument literally, so the first call changes only that exact
        // bracketed sequence; the single-character calls after it do the per-character
        // replacement.
        String v2 = v
                .replace("[\\/:*?\"<>|']", "_")
                .replace("[", "_")
                .replace("\\", "_")
                .replace("/", "_")
                .replace("*", "_")
                .replace("?", "_")
                .replace("<", "_")
                .replace(">", "_")
                .replace(":", "_")
                .replace("\"", "_")
                .replace("|", "_")
                .replace("'", "_")
                .replace("]", "_");

        int s = 30;
        if (v2.length() > s)
            v2 = v2.substring(0, Math.min(v2.length(), s));
        return v2;
    }

    /**
     * Builds the plain-text body from total volume with its cubic unit and the item count, then,
     * only when the log's location is valid, a coordinate line and the link from locationUrlGet,
     * and finally a closing block with the store link. Every line ends with "\n"; the location
     * block follows one blank line and the closing block follows two.
     */
    public static String generateEmailBodyText(MainActivity mainActivity, TimberList log, VolumeCalculator volumeCalculator)
    {

        String result = "";

        // The total volume is already formatted for the locale by getTotalVolume_locale; toLocal
        // is not applied here.
        result += mainActivity.getResources().getString(R.string.totalVolumen) + ": " + mainActivity.getTotalVolume_locale() + " " + volumeCalculator.cubicUnitsStr() + "\n";
        result += mainActivity.getResources().getString(R.string.numOfItems)   + ": " + log.getTotalCount() + "\n";

        if(log.m_location.isValid)
        {
            result += "\n";
            result += mainActivity.getResources().getString(R.string.locatedAt) + ":\n";
            result += LocationText.convert(log.m_location.latitude, log.m_location.longitude) + "\n";
            result += log.locationUrlGet() + "\n";
        }

        result += "\n\n";
        result += mainActivity.getResources().getString(R.string.sentFrom) + ":\n";
        result += "https://play.google.com/store/apps/details?id=timber.volume.calculator.timbervolumecalculator" + "\n";
        return result;
    }

    /**
     * Parses a whole number and returns 0 when the text is not a valid integer, so "", "12.0" and
     * "abc" all give 0 and a bad id is written as 0 instead of failing the report.
     */
    static int toInt(String v) {
        int res=0;
        try {
            res = Integer.parseInt(v);
        } catch (NumberFormatException ex) {
        }
        return res;
    }
    /**
     * Same fallback for decimals: unparsable text yields 0.0. Double.parseDouble only accepts a
     * dot as decimal separator, so "1,25" yields 0.0, not 1.25. This is used for measurements,
     * sums and prices, so an unparsable price counts as zero.
     */
    public static Double toDouble(String v) {
        Double res=0.0;
        try {
            res = Double.parseDouble(v);
        } catch (NumberFormatException ex) {
        }
        return res;
    }
    /**
     * Boxed counterpart of toInt with the same rule of returning 0 for unparsable text.
     */
    static Integer toInteger(String v) {
        Integer res=0;
        try {
            res = Integer.parseInt(v);
        } catch (NumberFormatException ex) {
        }
        return res;
    }

    /**
     * Returns true as soon as one item has a count above 1. An empty list, or one where every
     * count is at most 1, gives false, and then the Number column is left out of header, rows and
     * totals.
     */
    static boolean isMultipleItems(TimberList log)
    {
        for (TimberItem it : log.m_items)
        {
            if(it.m_count > 1)
                return true;
        }
        return false;
    }

    /**
     * Write cursor shared by header, item and total writers: each reads rowNum to know where to
     * start and stores back the next free row and the column count it reached.
     */
    static class CellProp
    {
        int rowNum = 0;
        int colNum = 0;
    }
    /**
     * Column switches for one table. document_add_logHeader, document_add_log and
     * document_add_totalVal test these flags in the same order, so a change in one must be
     * mirrored in the other two or values end up under the wrong heading.
     */
    public static class LogProps
    {
        Boolean isCirc=false;
        Boolean isSawnWood=false;
        Boolean isMultipleItms=false;
        Boolean isAssortiment=false;
        Boolean isSpecies=false;
        Boolean isQuality=false;
        Boolean isMultipleVolStandard=false;
        Boolean isTags=false;
        Boolean isComments=false;
        Boolean isBark=false;
        Boolean isVolumeRemovalRelative=false;
    }
    /**
     * Result of the main list: rowNum is the first free row after its totals, where partial sums
     * and the footer continue; standard is the standard of the last item written, NOT_DEFINED for
     * an empty list.
     */
    public static class Eprops
    {
        VolumeCalculator.VolumeStandard standard;
        int rowNum;
    }

    /**
     * Appends the closing sections starting at eprops.rowNum: sawn-wood results when sawing
     * calculation is on, total weight, average diameter, average price per volume, location, the
     * current date and the header notes. Every section except the date is optional, and each
     * starts a new table before its rows. The row counter is local, so eprops is not advanced and
     * callers cannot learn where the footer ended.
     */
    static void excel_LogList_footer(Eprops eprops,
                                     MainActivity mainActivity, TimberList log, VolumeCalculator volumeCalculator, SheetI sheet,
                                     Boolean anyStandard)
    {
        int rowNum = eprops.rowNum;
        // A blank row separates the footer from whatever was written before it.
        sheet.createRow(rowNum++);

        // Only the measures that are switched on are listed, each as label, value and unit in
        // columns 0 to 2; the quantity line has no unit cell.
        if(mainActivity.isSawingCalc())
        {
            sheet.createNewTable("left");
            sheet.createRow(rowNum++).createCell(0);
            RowI r = sheet.createRow(rowNum++);
            String label = mainActivity.getResources().getString(R.string.sawn_wood) + ": ";
            r.createCell(0).setCellValue(label);

            if (mainActivity.isBoardsQuantity()) {
                String q = mainActivity.calculateQuantityStr();
                r = sheet.createRow(rowNum++);
                label = mainActivity.getResources().getString(R.string.numOfItems) + ": ";
                r.createCell(0).setCellValue(label);
                r.createCell(1).setCellValue(q);
            }
            if (mainActivity.isBoardsSurface()) {
                String q = mainActivity.calculateSurfaceStr();
                r = sheet.createRow(rowNum++);
                label = mainActivity.getResources().getString(R.string.total_surface) + ": ";
                r.createCell(0).setCellValue(label);
                r.createCell(1).setCellValue(q);
                r.createCell(2).setCellValue(mainActivity.surfaceUnits());
            }
            if (mainActivity.isBoardsYieldVolume()) {
                String q = mainActivity.calculateYieldVolumeStr();
                r = sheet.createRow(rowNum++);
                label = mainActivity.getResources().getString(R.string.volume) + ": ";
                r.createCell(0).setCellValue(label);
                r.createCell(1).setCellValue(q);
                r.createCell(2).setCellValue(volumeCalculator.cubicUnitsStr());
            }
        }


        if(mainActivity.isTotalWeight())
        {
            // Weight value and its unit come together from WeightsList.totalWeight and are written
            // as given.
            WeightsList.Result wr = WeightsList.totalWeight(mainActivity, log, volumeCalculator);
            sheet.createNewTable("left");
            sheet.createRow(rowNum++).createCell(0);
            RowI r = sheet.createRow(rowNum++);
            String label = mainActivity.getResources().getString(R.string.total_weight) + ": ";
            r.createCell(0).setCellValue(label);
            r.createCell(1).setCellValue(wr.value);
            r.createCell(2).setCellValue(wr.unit);
        }

        if (mainActivity.isAverageDiameter())
        {
            double sum = log.getAverageDiameter();
            sheet.createNewTable("left");
            sheet.createRow(rowNum++).createCell(0);
            RowI r1 = sheet.createRow(rowNum++);
            String label = mainActivity.getResources().getString(R.string.AverageDiameter) + ": ";
            r1.createCell(0).setCellValue(label);
            r1.createCell(1).setCellValue(sum);
            r1.createCell(2).setCellValue(volumeCalculator.diameterUnits());
        }
        // The average is the total price of the log divided by its total volume, e.g. 500 over 2.5
        // cubic units gives 200 currency per unit. A volume of zero or below leaves it at 0.0 and
        // skips the division.
        if (mainActivity.isAvgPricePerVolume())
        {
            MainActivity.Volume sum = mainActivity.getTotalVolume();
            PricesList pl = PricesList.loadFromSharedPreferences(mainActivity);
            Double price = pl.calculateTotalPrice(log,volumeCalculator,false);
            Double avgPP = 0.0;
            if(sum.volume_double > 0.0)
                avgPP = price / sum.volume_double;
            String units = pl.m_currency + "/" + volumeCalculator.cubicUnitsStr();
            sheet.createNewTable("left");
            // The spacer row is skipped when the average-diameter block has just been written, so
            // the two lines sit together.
            if(!mainActivity.isAverageDiameter())
                sheet.createRow(rowNum++).createCell(0);
            RowI r1 = sheet.createRow(rowNum++);
            String label = mainActivity.getResources().getString(R.string.averagePricePerVolume) + ": ";
            r1.createCell(0).setCellValue(label);
            r1.createCell(1).setCellValue(avgPP);
            r1.createCell(2).setCellValue(units);
        }
        // The location is written as three rows: label, converted coordinates, then the link.
        if(log.m_location.isValid) {
            sheet.createNewTable("left");
            RowI r = sheet.createRow(rowNum++);
            String locationLabel = mainActivity.getResources().getString(R.string.locatedAt) + ":";
            r.createCell(0).setCellValue(locationLabel);
            String locationStr = LocationText.convert(log.m_location.latitude, log.m_location.longitude);
            sheet.createRow(rowNum++).createCell(0).setCellValue(locationStr);
            sheet.createRow(rowNum++).createCell(0).setCellValue(log.locationUrlGet());
        }

        // The date is the moment the report is generated, formatted with the device's date setting
        // through Android's DateFormat.getDateFormat.
        Date currentTime = Calendar.getInstance().getTime();
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(mainActivity);
        String date = dateFormat.format(currentTime);

        sheet.createNewTable();
        sheet.createRow(rowNum++).createCell(0);
        sheet.createRow(rowNum++).createCell(0).setCellValue(date);

        // Notes are written only when they are not empty.
        if (!log.m_header.notes.isEmpty())
        {
            sheet.createNewTable("left");
            sheet.createRow(rowNum++).createCell(0);
            sheet.createRow(rowNum++).createCell(0).setCellValue(log.m_header.notes);
        }

    }

    /**
     * Column header without a document header block, used for sub-sheets, so the column row lands
     * on row 0 of the sheet.
     */
    static void document_add_logHeader(MainActivity mainActivity, SheetI sheet, CellProp ep, LogProps lp, VolumeCalculator volumeCalculator)
    {
        document_add_logHeader(mainActivity, sheet, ep, lp, volumeCalculator, new ReportHeader(), "");
    }
    /**
     * Writes the optional document header and then the column header row, always starting at row 0
     * regardless of what ep holds on entry. Each non-empty party field (company, customer, loading
     * location, driver, timber origin) takes four rows: label with the value in column 2, its info
     * text, and two blank rows; the document number takes two rows and the packet name one. On
     * return ep.rowNum is the row after the column header and ep.colNum the number of columns,
     * e.g. round wood with no optional columns gives #, length, diameter, volume and colNum 4.
     */
    static void document_add_logHeader(MainActivity mainActivity, SheetI sheet, CellProp ep, LogProps lp, VolumeCalculator volumeCalculator, ReportHeader rh, String listPacketName)
    {
        int rowNum = 0;
        int colNum = 0;

        // The packet name is passed in only when list packets are in use; an empty name writes
        // nothing.
        if(!listPacketName.isEmpty())
        {
            sheet.createRow(rowNum++).createCell(0).setCellValue(listPacketName, "left");
        }

        if(!rh.m_documentNumber.isEmpty())
        {
            RowI row_documentNumber = sheet.createRow(rowNum++);
            row_documentNumber.createCell(0).setCellValue(mainActivity.getResources().getString(R.string.DocumentNumber) + ":");
            row_documentNumber.createCell(1);
            row_documentNumber.createCell(2).setCellValue(rh.m_documentNumber, "left");
            //
            sheet.createRow(rowNum++);
        }

        boolean docIsHeaderAdded = false;
        if(!rh.company.isEmpty())
        {
            docIsHeaderAdded = true;
            RowI row_company = sheet.createRow(rowNum++);
            row_company.createCell(0).setCellValue(mainActivity.getResources().getString(R.string.Company) + ":");
            row_company.createCell(1);
            row_company.createCell(2).setCellValue(rh.company, "left");
            //
            RowI row_companyInfo = sheet.createRow(rowNum++);
            row_companyInfo.createCell(0);
            row_companyInfo.createCell(1);
            row_companyInfo.createCell(2).setCellValue(rh.companyInfo, "left");
            //
            sheet.createRow(rowNum++).createCell(0);
            sheet.createRow(rowNum++).createCell(0);
        }

        if(!rh.customer.isEmpty())
        {
            docIsHeaderAdded = true;
            RowI row_customer = sheet.createRow(rowNum++);
            row_customer.createCell(0).setCellValue(mainActivity.getResources().getString(R.string.Customer) + ":");
            row_customer.createCell(1);
            row_customer.createCell(2).setCellValue(rh.customer, "left");
            //
            RowI row_customerInfo = sheet.createRow(rowNum++);
            row_customerInfo.createCell(0);
            row_customerInfo.createCell(1);
            row_customerInfo.createCell(2).setCellValue(rh.customerInfo, "left");
            //
            sheet.createRow(rowNum++).createCell(0);
            sheet.createRow(rowNum++).createCell(0);
        }

        if(!rh.m_loadingLocation.isEmpty())
        {
            docIsHeaderAdded = true;
            RowI row_loadingLocation = sheet.createRow(rowNum++);
            row_loadingLocation.createCell(0).setCellValue(mainActivity.getResources().getString(R.string.LoadingLocation) + ":");
            row_loadingLocation.createCell(1);
            row_loadingLocation.createCell(2).setCellValue(rh.m_loadingLocation, "left");
            //
            RowI row_loadingLocationInfo = sheet.createRow(rowNum++);
            row_loadingLocationInfo.createCell(0);
            row_loadingLocationInfo.createCell(1);
            row_loadingLocationInfo.createCell(2).setCellValue(rh.loadingLocationInfo, "left");
            //
            sheet.createRow(rowNum++).createCell(0);
            sheet.createRow(rowNum++).createCell(0);
        }

        if(!rh.m_driver.isEmpty())
        {
            docIsHeaderAdded = true;
            RowI row_driver = sheet.createRow(rowNum++);
            row_driver.createCell(0).setCellValue(mainActivity.getResources().getString(R.string.Driver) + ":");
            row_driver.createCell(1);
            row_driver.createCell(2).setCellValue(rh.m_driver, "left");
            //
            RowI row_driverInfo = sheet.createRow(rowNum++);
            row_driverInfo.createCell(0);
            row_driverInfo.createCell(1);
            row_driverInfo.createCell(2).setCellValue(rh.m_driverInfo, "left");
            //
            sheet.createRow(rowNum++).createCell(0);
            sheet.createRow(rowNum++).createCell(0);
        }

        if(!rh.m_timberOrigin.isEmpty())
        {
            docIsHeaderAdded = true;
            RowI row_timberOrigin = sheet.createRow(rowNum++);
            row_timberOrigin.createCell(0).setCellValue(mainActivity.getResources().getString(R.string.TimberOrigin) + ":");
            row_timberOrigin.createCell(1);
            row_timberOrigin.createCell(2).setCellValue(rh.m_timberOrigin, "left");
            //
            RowI row_timberOriginInfo = sheet.createRow(rowNum++);
            row_timberOriginInfo.createCell(0);
            row_timberOriginInfo.createCell(1);
            row_timberOriginInfo.createCell(2).setCellValue(rh.m_timberOriginInfo, "left");
            //
            sheet.createRow(rowNum++).createCell(0);
            sheet.createRow(rowNum++).createCell(0);
        }

        // A new table is started only when at least one of the five party fields was written; the
        // document number and packet name do not count.
        if(docIsHeaderAdded)
            sheet.createNewTable();

        RowI r1 = sheet.createRow(rowNum++);
        r1.createCell(colNum++).setCellValue("#");
        r1.createCell(colNum++).setCellValue(mainActivity.getResources().getString(R.string.length) + " [" + volumeCalculator.lengthUnits() +"]");

        // Sawn wood shows width and thickness in place of circumference, diameter and bark.
        if (lp.isSawnWood)
        {
            CellI c = r1.createCell(colNum++);
            c.setCellValue(mainActivity.getResources().getString(R.string.width) + " [" + volumeCalculator.diameterUnits() + "]");
            c = r1.createCell(colNum++);
            c.setCellValue(mainActivity.getResources().getString(R.string.thickness) + " [" + volumeCalculator.thicknessUnits() + "]");
        }
        else
        {
            if (lp.isCirc)
            {
                CellI c1 = r1.createCell(colNum++);
                c1.setCellValue(mainActivity.getResources().getString(R.string.circumference) + " [" + volumeCalculator.diameterUnits() + "]");
            }

            CellI cd = r1.createCell(colNum++);
            cd.setCellValue(mainActivity.getResources().getString(R.string.diameter) + " [" + volumeCalculator.diameterUnits() + "]");

            if (lp.isBark)
            {
                CellI cd2 = r1.createCell(colNum++);
                cd2.setCellValue(mainActivity.getResources().getString(R.string.Bark) + " [" + volumeCalculator.diameterUnits() + "]");
            }
        }

        if(lp.isVolumeRemovalRelative)
        {
            CellI cd3 = r1.createCell(colNum++);
            cd3.setCellValue(mainActivity.getResources().getString(R.string.Defect) + " [%]");
        }

        if(lp.isMultipleItms)
        {
            CellI c2 = r1.createCell(colNum++);
            c2.setCellValue(mainActivity.getResources().getString(R.string.Number));
        }

        // Volume comes after the optional defect and Number columns and before the descriptive
        // ones; document_add_totalVal relies on this position.
        CellI c3 = r1.createCell(colNum++);
        c3.setCellValue(mainActivity.getResources().getString(R.string.volume) + " [" + volumeCalculator.cubicUnitsStr() + "]");


        if(lp.isAssortiment)
        {
            CellI cass = r1.createCell(colNum++);
            cass.setCellValue(mainActivity.getResources().getString(R.string.Assortment));
        }

        if(lp.isSpecies)
        {
            CellI cc = r1.createCell(colNum++);
            cc.setCellValue(mainActivity.getResources().getString(R.string.TreeSpecies));
        }
        if(lp.isQuality)
        {
            CellI cc = r1.createCell(colNum++);
            cc.setCellValue(mainActivity.getResources().getString(R.string.TreeQuality));
        }

        if(lp.isMultipleVolStandard)
        {
            CellI cc = r1.createCell(colNum++);
            cc.setCellValue(mainActivity.getResources().getString(R.string.LogRuleStandard));
        }

        if(lp.isTags)
        {
            CellI cc = r1.createCell(colNum++);
            cc.setCellValue(mainActivity.getResources().getString(R.string.logTag));
        }
        if(lp.isComments)
        {
            CellI cc = r1.createCell(colNum++);
            cc.setCellValue(mainActivity.getResources().getString(R.string.LogComment));
        }
        ep.rowNum = rowNum;
        ep.colNum = colNum;
    }

    static VolumeCalculator.VolumeStandard document_add_log(MainActivity mainActivity, TimberItem item, SheetI sheet, CellProp params, LogProps lp)
    {
        int rowNum = params.rowNum;
        int colNum = 0;

        RowI r = sheet.createRow(rowNum++);

        r.createCell(colNum++).setCellValue( toInt(item.m_id) );
        r.createCell(colNum++).setCellValue( toDouble(item.m_length) );

        // This cell is created before the branch and receives the first measurement: width for
        // sawn wood, circumference when shown, otherwise diameter.
        CellI c = r.createCell(colNum++);

        if(lp.isSawnWood)
        {
            c.setCellValue( toDouble(item.m_width) );
            c = r.createCell(colNum++);
            c.setCellValue( toDouble(item.m_thickness) );
        }
        else
        {

            // With circumference shown, the pre-created cell takes it and a fresh cell is made for
            // the diameter.
            if (lp.isCirc)
            {
                c.setCellValue( toDouble(item.m_circumference) );
                c = r.createCell(colNum++);
            }
            c.setCellValue( toDouble(item.m_diameter) );

            if (lp.isBark)
            {
                c = r.createCell(colNum++);
                c.setCellValue( item.m_bark );
            }
        }

        if(lp.isVolumeRemovalRelative)
        {
            c = r.createCell(colNum++);
            c.setCellValue( item.m_volumeRemovalRelative );
        }

        if(lp.isMultipleItms)
        {
            c = r.createCell(colNum++);
            c.setCellValue( item.m_count );
        }


        c = r.createCell(colNum++);
        c.setCellValue( toDouble(item.m_volume) );

        if(lp.isAssortiment)
        {
            CellI cc = r.createCell(colNum++);
            cc.setCellValue(item.m_assortiment);
        }

        if(lp.isSpecies)
        {
            CellI cc = r.createCell(colNum++);
            cc.setCellValue(item.m_species);
        }
        if(lp.isQuality)
        {
            CellI cc = r.createCell(colNum++);
            cc.setCellValue(item.m_quality);
        }

        if(lp.isMultipleVolStandard)
        {
            CellI cc = r.createCell(colNum++);
            cc.setCellValue(VolumeCalculator.getStandardLang(item.m_standard, mainActivity));
        }

        if(lp.isTags)
        {
            CellI cc = r.createCell(colNum++);
            cc.setCellValue(item.m_tag);
        }
        if(lp.isComments)
        {
            CellI cc = r.createCell(colNum++);
            cc.setCellValue(item.m_comment);
        }

        params.rowNum = rowNum;
        params.colNum = colNum;
        return item.m_standard;
    }

    /**
     * Writes the totals block starting at params.rowNum. Without prices it places a label, the
     * count and the volume under the columns the header used; with prices it starts a new table
     * with a price header, a totals line and, when tax is on, tax and gross lines. On return
     * params.rowNum is the next free row and params.colNum the column after the last one used,
     * fixed at 6 with prices.
     */
    static void document_add_totalVal(
            MainActivity mainActivity, VolumeCalculator volumeCalculator, TimberList log,
            SheetI sheet, CellProp params, LogProps lp, int count, double volume, Boolean isPrices)
    {
        int rowNum = params.rowNum;
        int colNum = params.colNum;

        // Spacer row whose single cell sits at the column count of the previous row.
        RowI r = sheet.createRow(rowNum++);
        r.createCell(colNum);

        CellI c;

        // This row carries the totals in the non-price case; with prices it stays empty as a gap
        // before the new table.
        r = sheet.createRow(rowNum++);
        if(isPrices)
        {
            sheet.createNewTable();

            r = sheet.createRow(rowNum++);
            PricesList pl = PricesList.loadFromSharedPreferences(mainActivity);
            r.createCell(0);
            c = r.createCell(1);
            c.setCellValue(mainActivity.getResources().getString(R.string.Number));
            c = r.createCell(2);
            c.setCellValue(volumeCalculator.cubicUnitsStr());
            c = r.createCell(3);
            c.setCellValue(pl.m_currency + "/" + volumeCalculator.cubicUnitsStr());
            c = r.createCell(4);
            c.setCellValue(mainActivity.getResources().getString(R.string.znesek));

            r = sheet.createRow(rowNum++);
            c = r.createCell(0);
            c.setCellValue(mainActivity.getResources().getString(R.string.totalVolumen_short));
            c = r.createCell(1);
            c.setCellValue(count);
            c = r.createCell(2);
            c.setCellValue(volume);

            // The unit price is the general one for empty species and quality; the totals line
            // holds label, count, volume, price, amount and currency in columns 0 to 5.
            String price_speciesQuality = pl.getPrice_speciesQuality("", "");
            Double price = toDouble(price_speciesQuality);
            c = r.createCell(3);
            c.setCellValue(price);
            Double aPrice = price * volume;
            // The amount is rounded to two decimals: price 80 times volume 3.456 gives 276.48.
            aPrice = Math.round(aPrice * 100.0) / 100.0;

            c = r.createCell(4);
            c.setCellValue(aPrice);
            c = r.createCell(5);
            c.setCellValue(pl.m_currency);

            if (pl.isTax())
            {
                r = sheet.createRow(rowNum++);
                r.createCell(0);
                r.createCell(1);
                r.createCell(2);
                c = r.createCell(3);
                c.setCellValue(mainActivity.getResources().getString(R.string.Tax) + " " + pl.m_tax + " %");

                c = r.createCell(4);
                // Tax is a percentage of the rounded amount, rounded again: 22 % of 276.48 is
                // 60.8256, stored as 60.83, and gross is 276.48 + 60.83 = 337.31.
                Double tax1 = (pl.m_tax * aPrice / 100.0);
                tax1 = Math.round(tax1 * 100.0) / 100.0;
                c.setCellValue(tax1);

                c = r.createCell(5);
                c.setCellValue(pl.m_currency);

                r = sheet.createRow(rowNum++);
                r.createCell(0);
                r.createCell(1);
                r.createCell(2);
                c = r.createCell(3);
                c.setCellValue(mainActivity.getResources().getString(R.string.grossAmount));

                c = r.createCell(4);
                Double gross = aPrice + tax1;
                c.setCellValue(gross);

                c = r.createCell(5);
                c.setCellValue(pl.m_currency);
            }
            colNum = 6;
        }
        else
        {
            c = r.createCell(0);
            c = r.createCell(1);
            c = r.createCell(2);
            // col follows the header layout: columns 0 to 2 hold #, length and the first
            // measurement, then one more cell each for thickness, circumference or bark. c ends as
            // the cell just before the Number or volume column, and the label goes there. Example:
            // round wood with circumference creates cells 0 to 3, the label sits in column 3 over
            // the diameters, and the volume goes to column 4 as in the header.
            int col;
            if(lp.isSawnWood) {
                c = r.createCell(3);
                col = 4;
            }
            else {
                col = 3;
                if(lp.isCirc) {
                    c = r.createCell(col++);
                }

                if (lp.isBark) {
                    c = r.createCell(col++);
                }
            }

            if(lp.isVolumeRemovalRelative) {
                c = r.createCell(col++);
            }
            c.setCellValue(mainActivity.getResources().getString(R.string.totalVolumen_short));

            if(lp.isMultipleItms) {
                c = r.createCell(col++);
                c.setCellValue(count);
            }
            c = r.createCell(col++);
            c.setCellValue(volume);
            colNum = col;
        }

        params.rowNum = rowNum;
        params.colNum = colNum;
    }

    /**
     * Writes the main item table on the given sheet: derives the column flags from the calculation
     * type and the caller's flags, writes the header, every item and the totals, then one blank
     * row, and returns where the next section starts. Sawn wood clears the circumference flag, so
     * at most one of the two is set.
     */
    static Eprops excel_LogList_add(MainActivity mainActivity, TimberList log, VolumeCalculator volumeCalculator,
                                    Boolean anyTreeSpecies, Boolean anyTreeQuality, Boolean anyTag, Boolean comments, Boolean bark,
                                    SheetI sheet, Boolean multipleStandards, Boolean isAssortiment, Boolean anyVolumeRemovalRelative)
    {
        Boolean is_MultipleItems = isMultipleItems(log);

        VolumeCalculator.CalculationType calculationType = mainActivity.calculationType();

        Boolean isCirc = false;
        if(calculationType == VolumeCalculator.CalculationType.Circumference)
            isCirc = true;
        Boolean isSawnWood = false;
        if(calculationType == VolumeCalculator.CalculationType.Sawn_wood)
        {
            isSawnWood = true;
            isCirc = false;
        }

        LogProps lp = new LogProps();

        lp.isSawnWood = isSawnWood;
        lp.isCirc = isCirc;
        lp.isBark = (bark);
        lp.isComments = comments;
        lp.isMultipleItms = is_MultipleItems;
        lp.isAssortiment = isAssortiment;
        lp.isQuality = anyTreeQuality;
        lp.isSpecies = anyTreeSpecies;
        lp.isTags = anyTag;
        lp.isVolumeRemovalRelative = anyVolumeRemovalRelative;
        lp.isMultipleVolStandard = multipleStandards;

        CellProp params = new CellProp();
        params.colNum = 0;
        params.rowNum = 0;

        // The packet name is read from the spinner only when list packets are enabled; otherwise
        // no packet row is written.
        String listPacketName = "";
        if(mainActivity.isListPackets())
            listPacketName = mainActivity.m_listPacket_spinner.getValue();

        document_add_logHeader(mainActivity, sheet, params, lp, volumeCalculator, log.m_header, listPacketName);

        int colNum = params.colNum;
        int rowNum = params.rowNum;

        // After the loop standard holds the last item's standard; for an empty list it stays
        // NOT_DEFINED.
        VolumeCalculator.VolumeStandard standard = VolumeCalculator.VolumeStandard.NOT_DEFINED;
        for (TimberItem it : log.m_items)
        {
            standard = document_add_log(mainActivity, it, sheet, params, lp);
        }


        int totalCount = log.getTotalCount();
        double totalVolume = log.getTotalVolume();

        // Prices go into this totals block only when no grouping attribute is present; with
        // grouping, the priced lines are written per group by document_partialSums_add.
        Boolean anyAdditionalParam = anyTreeQuality || anyTreeSpecies || multipleStandards || isAssortiment;
        Boolean isPrices = PricesList.isAnyPricesOn(mainActivity) && !anyAdditionalParam;
        document_add_totalVal(mainActivity, volumeCalculator, log, sheet, params,
                lp, totalCount, totalVolume, isPrices);

        colNum = params.colNum;
        rowNum = params.rowNum;
        // A final blank row separates the list from the next section and is counted in the
        // returned rowNum.
        sheet.createRow(rowNum++).createCell(colNum++);


        Eprops ep = new Eprops();
        ep.standard = standard;
        ep.rowNum = rowNum;
        return ep;
    }


    /**
     * Adds one extra sheet per value of a single grouping attribute, chosen in this order: tree
     * species, then volume standard, otherwise quality. Each sheet repeats the column header
     * without a document header, lists the matching items and ends with a totals block without
     * prices. The grouping column is hidden because every row on the sheet shares that value. A
     * sheet that receives no items is removed again by its name.
     */
    static void document_sub_sheets_add(WorkbookI workbook,
                                        MainActivity mainActivity, TimberList log, VolumeCalculator volumeCalculator,
                                        Boolean anyTreeSpecies, Boolean anyTreeQuality, Boolean anyTag, Boolean comments, Boolean bark,
                                        Boolean multipleStandards, Boolean isAssortiment, Boolean anyVolumeRemovalRelative)
    {
        VolumeCalculator.VolumeStandard standard = VolumeCalculator.VolumeStandard.NOT_DEFINED;
        ArrayList<String> as = log.getAssortimentList();
        ArrayList<String> sp = log.getTreeSpeciesList();
        ArrayList<String> ql = log.getQualityList();
        ArrayList<VolumeCalculator.VolumeStandard> st = log.getStandardsList();
        // An empty entry is appended to each value list so that items with no species, quality or
        // assortment get a sheet of their own, named "-".
        as.add("");
        sp.add("");
        ql.add("");

        Boolean is_MultipleItems = isMultipleItems(log);
        VolumeCalculator.CalculationType calculationType = mainActivity.calculationType();

        LogProps lp = new LogProps();
        lp.isCirc = calculationType == VolumeCalculator.CalculationType.Circumference;
        lp.isSawnWood = calculationType == VolumeCalculator.CalculationType.Sawn_wood;
        lp.isBark = (bark);
        lp.isComments = comments;
        lp.isMultipleItms = is_MultipleItems;
        lp.isAssortiment = isAssortiment;
        lp.isQuality = anyTreeQuality;
        lp.isSpecies = anyTreeSpecies;
        lp.isTags = anyTag;
        lp.isVolumeRemovalRelative = anyVolumeRemovalRelative;

        // The standard column is shown here only when the list of standards has more than one
        // entry, independent of the multipleStandards argument.
        if(st.size() > 1)
            lp.isMultipleVolStandard = true;
        else
            lp.isMultipleVolStandard = false;

        String sName = "";

        if (anyTreeSpecies)
        {
            lp.isSpecies = false;
            for (String ts : sp)
            {
                // An empty value is shown as "-", then the name is cleaned with fixSheetName.
                sName = ts.isEmpty() ? "-" : ts;
                sName = fixSheetName(sName);
                SheetI sheet = workbook.createSheet(sName);
                CellProp params = new CellProp();
                document_add_logHeader(mainActivity, sheet, params, lp, volumeCalculator);
                Boolean hasDataForSheet = false;
                for (TimberItem it : log.m_items)
                {
                    if (it.m_species.equals(ts))
                    {
                        document_add_log(mainActivity, it, sheet, params, lp);
                        hasDataForSheet = true;
                    }
                }

                if (!hasDataForSheet)
                {
                    // The sheet is found by the cleaned name it was created with.
                    workbook.removeSheetAt(workbook.getSheetIndex(sName));
                }
                else
                {
                    // Sheet totals come from log.getSumVolume filtered by this species, not from
                    // summing the rows just written.
                    TimberList.PartVol pv = log.getSumVolume(ts, "", standard, volumeCalculator, false, true, true, "", true);

                    document_add_totalVal(mainActivity, volumeCalculator, log, sheet, params,
                            lp, pv.num, toDouble(pv.sum), false);
                }
            }
        }
        else if (multipleStandards)
        {
            lp.isMultipleVolStandard = false;
            for (VolumeCalculator.VolumeStandard ts : st)
            {
                // Standard sheets are named with the same localized text that getStandardLang
                // gives for item rows.
                String sNameStd = VolumeCalculator.getStandardLang(ts, mainActivity);
                sNameStd = fixSheetName(sNameStd);
                SheetI sheet = workbook.createSheet(sNameStd);
                CellProp params = new CellProp();
                document_add_logHeader(mainActivity, sheet, params, lp, volumeCalculator);
                Boolean hasDataForSheet = false;
                for (TimberItem it : log.m_items)
                {
                    if (it.m_standard.equals(ts))
                    {
                        document_add_log(mainActivity, it, sheet, params, lp);
                        hasDataForSheet = true;
                    }
                }
                if (!hasDataForSheet)
                {
                    workbook.removeSheetAt(workbook.getSheetIndex(sNameStd));
                }
                else
                {
                    TimberList.PartVol pv = log.getSumVolume("", "", ts, volumeCalculator, true, true, false, "", true);
                    document_add_totalVal(mainActivity, volumeCalculator, log, sheet, params,
                            lp, pv.num, toDouble(pv.sum), false);
                }
            }
        }
        else {
            // This branch runs whenever neither species nor multiple standards apply, including
            // when only assortment is set, so the sheets are then split by quality.
            lp.isQuality = false;

            for (String ts : ql)
            {
                sName = ts.isEmpty() ? "-" : ts;
                sName = fixSheetName(sName);
                SheetI sheet = workbook.createSheet(sName);
                CellProp params = new CellProp();
                document_add_logHeader(mainActivity, sheet, params, lp, volumeCalculator);
                Boolean hasDataForSheet = false;
                for (TimberItem it : log.m_items) {
                    if (it.m_quality.equals(ts)) {
                        document_add_log(mainActivity, it, sheet, params, lp);
                        hasDataForSheet = true;
                    }
                }
                if (!hasDataForSheet) {
                    workbook.removeSheetAt(workbook.getSheetIndex(sName));
                } else {
                    TimberList.PartVol pv = log.getSumVolume("", ts, standard, volumeCalculator, true, false, true, "", true);

                    document_add_totalVal(mainActivity, volumeCalculator, log, sheet, params,
                            lp, pv.num, toDouble(pv.sum), false);
                }
            }
        }
    }

    /**
     * Writes the header of a partial-sums table at ep.rowNum and advances ep directly: an empty
     * first cell, the Number label, the cubic unit when anys is set, and price-per-unit and amount
     * headings when prices are on. With the callers shown anys is always true, because partial
     * sums are only written when one of its four flags is set.
     */
    static void document_add_totals_header(VolumeCalculator volumeCalculator, MainActivity mainActivity,
                                           Boolean isPrices, Eprops ep, SheetI sheet, Boolean anys,
                                           PricesList priceList)
    {
        sheet.createNewTable("left");

        RowI r = sheet.createRow(ep.rowNum++);
        int col = 0;
        r.createCell(col++);
        r.createCell(col++).setCellValue(mainActivity.getResources().getString(R.string.Number));
        if (anys)
            r.createCell(col++).setCellValue(volumeCalculator.cubicUnitsStr());
        if (isPrices)
        {
            r.createCell(col++).setCellValue(priceList.m_currency + "/" + volumeCalculator.cubicUnitsStr());
            r.createCell(col++).setCellValue(mainActivity.getResources().getString(R.string.znesek));
        }
    }
    /**
     * Closes a partial-sums table with a blank row, then a grand total line holding the whole
     * log's count and volume, not those of the listed groups. With prices the summed amount goes
     * to column 4 under the amount heading, with column 3 left blank; tax and gross lines follow
     * as in document_add_totalVal, e.g. a price total of 1000 with 20 % tax gives 200.0 and a
     * gross of 1200.0. ep.rowNum is moved past the rows written.
     */
    static void document_add_totals_footer(Double price,
                                           MainActivity mainActivity, Boolean isPricesOn, Eprops ep, SheetI sheet,
                                           TimberList log, Boolean isTax, PricesList priceList
    )
    {
        int rowNum = ep.rowNum;
        RowI r = sheet.createRow(rowNum++);
        r = sheet.createRow(rowNum++);
        int col = 0;
        r.createCell(col++).setCellValue(mainActivity.getResources().getString(R.string.totalVolumen_short));
        r.createCell(col++).setCellValue(log.getTotalCount());
        r.createCell(col++).setCellValue(log.getTotalVolume());
        if (isPricesOn)
        {
            r.createCell(col++);
            r.createCell(col++).setCellValue(price);
            r.createCell(col++).setCellValue(priceList.m_currency);

            if (isTax)
            {

                r = sheet.createRow(rowNum++);
                col = 0;
                r.createCell(col++);
                r.createCell(col++);
                r.createCell(col++);
                r.createCell(col++).setCellValue(mainActivity.getResources().getString(R.string.Tax) + " " + priceList.m_tax + " %");
                Double tax = (priceList.m_tax * price / 100.0);
                tax = Math.round(tax * 100.0) / 100.0;
                r.createCell(col++).setCellValue(tax);
                r.createCell(col++).setCellValue(priceList.m_currency);

                r = sheet.createRow(rowNum++);
                col = 0;
                r.createCell(col++);
                r.createCell(col++);
                r.createCell(col++);
                r.createCell(col++).setCellValue(mainActivity.getResources().getString(R.string.grossAmount));
                tax = (price + tax);
                r.createCell(col++).setCellValue(tax);
                r.createCell(col++).setCellValue(priceList.m_currency);
            }
        }
        ep.rowNum = rowNum;
    }

    /**
     * Writes the classification summary below the main list, starting at ep.rowNum and advancing
     * it. An assortment table comes first when assortments exist, then at most one further table:
     * species with nested qualities, species alone, standards with nested qualities, standards
     * alone, or quality alone. Each group line holds its name, count and volume from
     * log.getSumVolume and, when the matching price switch is on, unit price, rounded amount and
     * currency; groups with a count of 0 are skipped. Amounts add up in totalPrice, which becomes
     * the price total of that table's footer.
     */
    static void document_partialSums_add(Eprops ep,
                                         MainActivity mainActivity, TimberList log, VolumeCalculator volumeCalculator,
                                         Boolean anyTreeSpecies, Boolean anyTreeQuality, Boolean multipleStandards, SheetI sheet,
                                         Boolean isAssortiment
    )
    {
        VolumeCalculator.VolumeStandard standard = VolumeCalculator.VolumeStandard.NOT_DEFINED;
        PricesList priceList = PricesList.loadFromSharedPreferences(mainActivity);
        Boolean isTax = priceList.isTax();
        ArrayList<String> as = log.getAssortimentList();
        ArrayList<String> sp = log.getTreeSpeciesList();
        ArrayList<String> ql = log.getQualityList();
        ArrayList<VolumeCalculator.VolumeStandard> st = log.getStandardsList();
        // The appended empty entries let items without a value be summed as a group of their own.
        as.add("");
        sp.add("");
        ql.add("");

        Boolean anys = anyTreeSpecies || anyTreeQuality || multipleStandards || isAssortiment;
        double totalPrice = 0.0;

        // A blank row and a title row come before the tables.
        sheet.createNewTable("left");
        RowI r = sheet.createRow(ep.rowNum++);
        r.createCell(0);
        r = sheet.createRow(ep.rowNum++);
        r.createCell(0);
        r.createCell(0).setCellValue(mainActivity.getResources().getString(R.string.Timber_classification));
        int col = 0;
        if(isAssortiment)
        {
            Boolean isPricesOn_aass = PricesList.isPricesOn_assortiments(mainActivity);
            document_add_totals_header(volumeCalculator, mainActivity, isPricesOn_aass, ep, sheet, anys, priceList);

            for (String s1 : as)
            {
                TimberList.PartVol pv = log.getSumVolume("", "", standard, volumeCalculator, true, true, true, s1, false);
                if (pv.num > 0)
                {
                    col = 0;
                    r = sheet.createRow(ep.rowNum++);
                    r.createCell(col++).setCellValue(s1);
                    r.createCell(col++).setCellValue(pv.num);

                    Double d = toDouble(pv.sum);
                    r.createCell(col++).setCellValue(d);
                    if (isPricesOn_aass)
                    {
                        String pr = priceList.getPrice_Assortiment(s1);
                        Double prc = toDouble(pr);
                        r.createCell(col++).setCellValue(prc);
                        Double a = prc * d;
                        a = Math.round(a * 100.0) / 100.0;
                        totalPrice += a;
                        r.createCell(col++).setCellValue(a);
                        r.createCell(col++).setCellValue(priceList.m_currency);
                    }
                }
            }
            document_add_totals_footer(totalPrice, mainActivity, isPricesOn_aass, ep, sheet, log, isTax, priceList);
            // totalPrice is reset so the following table starts its own sum, and the blank row
            // separates the two tables.
            totalPrice = 0.0;
            r = sheet.createRow(ep.rowNum++);
            r.createCell(0);
        }


        // Nested layout: each species with items gets a heading row, with an empty name shown as
        // "-", followed by one row per quality found for it, priced by the species and quality
        // pair. For example, a quality line of 2.5 units at 40 per unit gives an amount of 100.0,
        // which is added to totalPrice.
        if (anyTreeSpecies && anyTreeQuality)
        {
            Boolean isPricesOn = PricesList.isPricesOn_speciesQualityBasic(mainActivity);
            document_add_totals_header(volumeCalculator, mainActivity, isPricesOn, ep, sheet, anys, priceList);
            for (String s1 : sp)
            {
                Boolean flag_any = log.getSumVolume(s1, "", standard, volumeCalculator, false, true, true, "", true).num > 0;
                if (flag_any)
                {
                    r = sheet.createRow(ep.rowNum++);
                    col = 0;
                    CellI sname = r.createCell(col++);
                    if (s1.isEmpty())
                        sname.setCellValue("-");
                    else
                        sname.setCellValue(s1);
                    r.createCell(col++);
                    r.createCell(col++);

                    for (String s2 : ql)
                    {
                        TimberList.PartVol pv = log.getSumVolume(s1, s2, standard, volumeCalculator, false, false, true, "", true);
                        if (pv.num > 0)
                        {
                            col = 0;
                            r = sheet.createRow(ep.rowNum++);
                            r.createCell(col++).setCellValue(s2);
                            CellI count = r.createCell(col++);
                            Double sum = toDouble(pv.sum);
                            count.setCellValue(pv.num);
                            CellI sumC = r.createCell(col++);
                            sumC.setCellValue(sum);
                            if (isPricesOn)
                            {
                                String pr = priceList.getPrice_speciesQuality(s1, s2);
                                Double prc = toDouble(pr);
                                r.createCell(col++).setCellValue(prc);
                                Double a = prc * sum;
                                a = Math.round(a * 100.0) / 100.0;
                                totalPrice += a;
                                r.createCell(col++).setCellValue(a);
                                r.createCell(col++).setCellValue(priceList.m_currency);
                            }
                        }
                    }
                }
            }

            document_add_totals_footer(totalPrice, mainActivity, isPricesOn, ep, sheet, log, isTax, priceList);

        }
        else if (anyTreeSpecies)
        {
            Boolean isPricesOn = PricesList.isPricesOn_speciesQualityBasic(mainActivity);

            document_add_totals_header(volumeCalculator, mainActivity, isPricesOn, ep, sheet, anys, priceList);

            for (String s1 : sp)
            {
                // For species alone the price is looked up with an empty quality.
                TimberList.PartVol pv = log.getSumVolume(s1, "", standard, volumeCalculator, false, true, true, "", true);
                if (pv.num > 0)
                {
                    col = 0;
                    r = sheet.createRow(ep.rowNum++);
                    r.createCell(col++).setCellValue(s1);
                    r.createCell(col++).setCellValue(pv.num);
                    CellI num = r.createCell(col++);
                    Double de = toDouble(pv.sum);
                    num.setCellValue(de);
                    if (isPricesOn)
                    {
                        String pr = priceList.getPrice_speciesQuality(s1, "");
                        Double prc = toDouble(pr);
                        r.createCell(col++).setCellValue(prc);
                        Double a = prc * de;
                        a = Math.round(a * 100.0) / 100.0;
                        totalPrice += a;
                        r.createCell(col++).setCellValue(a);
                        r.createCell(col++).setCellValue(priceList.m_currency);
                    }
                }
            }
            document_add_totals_footer(totalPrice, mainActivity, isPricesOn, ep, sheet, log, isTax, priceList);
        }
        else if (multipleStandards && anyTreeQuality)
        {
            Boolean isPricesOn = PricesList.isPricesOn_speciesQualityBasic(mainActivity);

            document_add_totals_header(volumeCalculator, mainActivity, isPricesOn, ep, sheet, anys, priceList);

            // Each standard with items gets a heading, with NOT_DEFINED shown as "-". The
            // qualities under it are priced by quality alone, so one quality has the same price
            // under every standard.
            for (VolumeCalculator.VolumeStandard s0 : st)
            {
                Boolean flag_any = log.getSumVolume("", "", s0, volumeCalculator, true, true, false, "", true).num > 0;
                if (flag_any)
                {
                    r = sheet.createRow(ep.rowNum++);
                    col = 0;
                    CellI sname = r.createCell(col++);
                    if (s0 == standard)
                        sname.setCellValue("-");
                    else
                        sname.setCellValue(VolumeCalculator.getStandardLang(s0, mainActivity));
                    r.createCell(col++);
                    r.createCell(col++);

                    for (String s2 : ql)
                    {
                        TimberList.PartVol pv = log.getSumVolume("", s2, s0, volumeCalculator, true, false, false, "", true);
                        if (pv.num > 0)
                        {
                            r = sheet.createRow(ep.rowNum++);
                            col = 0;
                            r.createCell(col++).setCellValue(s2);
                            CellI count = r.createCell(col++);
                            Double sum = toDouble(pv.sum);
                            count.setCellValue(pv.num);
                            r.createCell(col++).setCellValue(sum);
                            if (isPricesOn)
                            {
                                String pr = priceList.getPrice_speciesQuality("", s2);
                                Double prc = toDouble(pr);
                                r.createCell(col++).setCellValue(prc);
                                Double a = prc * sum;
                                a = Math.round(a * 100.0) / 100.0;
                                totalPrice += a;
                                r.createCell(col++).setCellValue(a);
                                r.createCell(col++).setCellValue(priceList.m_currency);
                            }
                        }
                    }
                }
            }

            document_add_totals_footer(totalPrice, mainActivity, isPricesOn, ep, sheet, log, isTax, priceList);

        }
        else if (multipleStandards)
        {
            Boolean isPricesOn = PricesList.isPricesOn_speciesQualityBasic(mainActivity);

            document_add_totals_header(volumeCalculator, mainActivity, isPricesOn, ep, sheet, anys, priceList);

            for (VolumeCalculator.VolumeStandard s0 : st)
            {
                TimberList.PartVol pv = log.getSumVolume("", "", s0, volumeCalculator, true, true, false, "", true);
                if (pv.num > 0)
                {
                    r = sheet.createRow(ep.rowNum++);
                    col = 0;
                    r.createCell(col++).setCellValue(VolumeCalculator.getStandardLang(s0, mainActivity));
                    CellI count = r.createCell(col++);
                    Double sum = toDouble(pv.sum);
                    count.setCellValue(pv.num);
                    r.createCell(col++).setCellValue(sum);
                    if (isPricesOn)
                    {
                        // Every standard is priced with the general price for empty species and
                        // quality.
                        String pr = priceList.getPrice_speciesQuality("", "");
                        Double prc = toDouble(pr);
                        r.createCell(col++).setCellValue(prc);
                        Double a = prc * sum;
                        a = Math.round(a * 100.0) / 100.0;
                        totalPrice += a;
                        r.createCell(col++).setCellValue(a);
                        r.createCell(col++).setCellValue(priceList.m_currency);
                    }

                }
            }

            document_add_totals_footer(totalPrice, mainActivity, isPricesOn, ep, sheet, log, isTax, priceList);
        }
        else if (anyTreeQuality)
        {
            Boolean isPricesOn = PricesList.isPricesOn_speciesQualityBasic(mainActivity);

            document_add_totals_header(volumeCalculator, mainActivity, isPricesOn, ep, sheet, anys, priceList);

            // Quality-only lines are priced with an empty species.
            for (String s1 : ql)
            {
                TimberList.PartVol pv = log.getSumVolume("", s1, standard, volumeCalculator, true, false, true, "", true);
                if (pv.num > 0)
                {
                    r = sheet.createRow(ep.rowNum++);
                    col = 0;
                    r.createCell(col++).setCellValue(s1);
                    CellI sumC = r.createCell(col++);
                    Double sum = toDouble(pv.sum);
                    sumC.setCellValue(pv.num);
                    CellI c2 = r.createCell(col++);
                    c2.setCellValue(sum);
                    if (isPricesOn)
                    {
                        String pr = priceList.getPrice_speciesQuality("", s1);
                        Double prc = toDouble(pr);
                        r.createCell(col++).setCellValue(prc);
                        Double a = prc * sum;
                        a = Math.round(a * 100.0) / 100.0;
                        totalPrice += a;
                        r.createCell(col++).setCellValue(a);
                        r.createCell(col++).setCellValue(priceList.m_currency);
                    }
                }
            }

            document_add_totals_footer(totalPrice, mainActivity, isPricesOn, ep, sheet, log, isTax, priceList);
        }
    }


    /**
     * Builds the Excel workbook: the main sheet, named from the report string, holds the item
     * list, then the partial sums and the footer, while the per-group sheets are added to the same
     * workbook. Partial sums must be written before the footer because they advance ep.rowNum and
     * the footer starts from it. The writer methods reach the HSSFWorkbook through the
     * ExcelWorkBook built around it, and the workbook itself is returned.
     */
    public static HSSFWorkbook generateExcelReport(MainActivity mainActivity, TimberList log, VolumeCalculator volumeCalculator)
    {
        Boolean anyTreeAssortiment = log.isAnyTreeAssortiment();
        Boolean anyTreeSpecies = log.isAnyTreeSpecies();
        Boolean anyTreeQuality = log.isAnyTreeQuality();
        Boolean anyMultipleStandards = log.isMultipleStandards();
        Boolean anyTag = log.isAnyTag();
        Boolean anyComment = log.isAnyComment();
        Boolean anyBark = log.isAnyBark();
        Boolean anyVolumeRemovalRelative = log.isAnyVolumeRemovalRelative();
        HSSFWorkbook workbook = new HSSFWorkbook();
        ExcelWorkBook excelWorkBook = new ExcelWorkBook(workbook);
        SheetI sheet = excelWorkBook.createSheet(TimberReport.fixSheetName(mainActivity.getResources().getString(R.string.report)));

        Eprops ep = excel_LogList_add(mainActivity, log, volumeCalculator,
                anyTreeSpecies, anyTreeQuality, anyTag, anyComment, anyBark, sheet, anyMultipleStandards, anyTreeAssortiment, anyVolumeRemovalRelative);

        // Partial sums and extra sheets appear only when some grouping attribute is present.
        if (anyTreeSpecies || anyTreeQuality || anyMultipleStandards || anyTreeAssortiment)
        {
            document_partialSums_add(ep, mainActivity, log, volumeCalculator,
                    anyTreeSpecies, anyTreeQuality, anyMultipleStandards, sheet, anyTreeAssortiment);

            document_sub_sheets_add(excelWorkBook, mainActivity, log, volumeCalculator,
                    anyTreeSpecies, anyTreeQuality, anyTag, anyComment, anyBark, anyMultipleStandards, anyTreeAssortiment, anyVolumeRemovalRelative);
        }

        excel_LogList_footer(ep, mainActivity, log, volumeCalculator, sheet, anyMultipleStandards);

        return workbook;
    }

    /**
     * Builds the HTML report with the same steps as the Excel one, except that the footer follows
     * the partial sums directly and the group tables come after it, behind a page break, created
     * through the book. The method returns the document taken from the book at the start.
     */
    public static HtmlDocument generateHTMLReport(MainActivity mainActivity, TimberList log, VolumeCalculator volumeCalculator)
    {
        Boolean anyTreeAssortiment = log.isAnyTreeAssortiment();
        Boolean anyTreeSpecies = log.isAnyTreeSpecies();
        Boolean anyTreeQuality = log.isAnyTreeQuality();
        Boolean anyMultipleStandards = log.isMultipleStandards();
        Boolean anyTag = log.isAnyTag();
        Boolean anyComment = log.isAnyComment();
        Boolean anyBark = log.isAnyBark();
        Boolean anyVolumeRemovalRelative = log.isAnyVolumeRemovalRelative();
        HtmlWorkBook book = new HtmlWorkBook();
        HtmlDocument sheet = book.htmlDocument();

        Eprops ep = excel_LogList_add(mainActivity, log, volumeCalculator,
                anyTreeSpecies, anyTreeQuality, anyTag, anyComment, anyBark, sheet, anyMultipleStandards, anyTreeAssortiment, anyVolumeRemovalRelative);

        Boolean anyPartialSums = anyTreeSpecies || anyTreeQuality || anyMultipleStandards || anyTreeAssortiment;
        if (anyPartialSums)
        {
            document_partialSums_add(ep, mainActivity, log, volumeCalculator,
                    anyTreeSpecies, anyTreeQuality, anyMultipleStandards, sheet, anyTreeAssortiment);
        }

        excel_LogList_footer(ep, mainActivity, log, volumeCalculator, sheet, anyMultipleStandards);

        if (anyPartialSums)
        {
            sheet.createPageBreak();
            document_sub_sheets_add(book, mainActivity, log, volumeCalculator,
                    anyTreeSpecies, anyTreeQuality, anyTag, anyComment, anyBark, anyMultipleStandards, anyTreeAssortiment, anyVolumeRemovalRelative);
        }
        return sheet;
    }

    /**
     * Turns a statistics reward into two lines: the period label, then the value followed by
     * either the given volume units or the number-of-logs word. A reward type not handled in the
     * switch yields an empty string.
     */
    public static String getRewardText(MainActivity activity, TimberStatistics.Reward reward, String units)
    {
        String txt = "";
        switch (reward.type)
        {
            case Volume_year:
                txt = activity.getString(R.string.Statictics_this_year) + ":\n";
                txt += String.valueOf(reward.value) + " " + units;
                break;

            case Volume_month:
                txt = activity.getString(R.string.Statictics_this_month) + ":\n";
                txt += String.valueOf(reward.value) + " " + units;
                break;

            case Volume_week:
                txt = activity.getString(R.string.Statictics_this_week) + ":\n";
                txt += String.valueOf(reward.value) + " " + units;
                break;

            case Volume_day:
                txt = activity.getString(R.string.Statictics_Today) + ":\n";
                txt += String.valueOf(reward.value) + " " + units;
                break;


            case Items_year:
                txt = activity.getString(R.string.Statictics_this_year) + ":\n";
                txt += String.valueOf(reward.value) + " " + activity.getString(R.string.Reward_number_of_logs);
                break;

            case Items_month:
                txt = activity.getString(R.string.Statictics_this_month) + ":\n";
                txt += String.valueOf(reward.value) + " " + activity.getString(R.string.Reward_number_of_logs);
                break;

            case Items_week:
                txt = activity.getString(R.string.Statictics_this_week) + ":\n";
                txt += String.valueOf(reward.value) + " " + activity.getString(R.string.Reward_number_of_logs);
                break;

            case Items_day:
                txt = activity.getString(R.string.Statictics_Today) + ":\n";
                txt += String.valueOf(reward.value) + " " + activity.getString(R.string.Reward_number_of_logs);
                break;
        }
        return txt;
    }

    /**
     * Returns the flag computed by init; it is false until init has run.
     */
    static boolean isVejica()
    {
        return m_isVejica;
    }
}
