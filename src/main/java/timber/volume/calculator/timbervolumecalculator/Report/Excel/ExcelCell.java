/*
 * Adapts an Apache POI cell to the report's CellI interface, so report code can write numbers or
 * text into a spreadsheet cell without using POI types itself.
 */
package timber.volume.calculator.timbervolumecalculator.Report.Excel;

import org.apache.poi.ss.usermodel.Cell;

import timber.volume.calculator.timbervolumecalculator.Report.CellI;

public class ExcelCell implements CellI
{
    private Cell mCell;

    public ExcelCell(Cell cell)
    {
        mCell = cell;
    }


    @Override
    public void setCellValue(double value) {
        mCell.setCellValue(value);
    }

    @Override
    public void setCellValue(String value) {
        mCell.setCellValue(value);
    }

    @Override
    public void setCellValue(String value, String style)
    {
        setCellValue(value);
    }
}
