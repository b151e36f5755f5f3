/*
 * Row abstraction for report output; it creates cells by column index.
 */
package timber.volume.calculator.timbervolumecalculator.Report;

public interface RowI
{
    CellI createCell(int columnIndex);
}
