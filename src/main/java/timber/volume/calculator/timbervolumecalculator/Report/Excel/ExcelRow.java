/*
 * Wraps a POI HSSF row as the report's RowI. createCell adds a POI cell at the column index and
 * returns it wrapped as an ExcelCell.
 */
package timber.volume.calculator.timbervolumecalculator.Report.Excel;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;

import timber.volume.calculator.timbervolumecalculator.Report.CellI;
import timber.volume.calculator.timbervolumecalculator.Report.RowI;

public class ExcelRow implements RowI
{
    public HSSFRow mXRow;

    public ExcelRow(HSSFRow row)
    {
        mXRow = row;
    }

    @Override
    public CellI createCell(int columnIndex)
    {
        HSSFCell xcell = mXRow.createCell(columnIndex);
        return new ExcelCell(xcell);
    }
}
