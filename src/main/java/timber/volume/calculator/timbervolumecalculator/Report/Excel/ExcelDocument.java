/*
 * Wraps a POI HSSF sheet as the report's SheetI. createRow makes a POI row at the given index and
 * returns it as an ExcelRow, through which that row's cells are then created.
 */
package timber.volume.calculator.timbervolumecalculator.Report.Excel;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

import timber.volume.calculator.timbervolumecalculator.Report.RowI;
import timber.volume.calculator.timbervolumecalculator.Report.SheetI;

public class ExcelDocument implements SheetI
{
    private HSSFSheet mSheet;

    public ExcelDocument(HSSFSheet sheet)
    {
        mSheet = sheet;
    }
    @Override
    public RowI createRow(int rowIndex)
    {
        // POI replaces any row already at rowIndex with a new empty one.
        HSSFRow xRow = mSheet.createRow(rowIndex);
        return new ExcelRow(xRow);
    }

    @Override
    public void createNewTable() {
    }

    @Override
    public void createNewTable(String tableName) {

    }

    @Override
    public void createNewTable(String tableName, String sumTotal) {
    }


}
