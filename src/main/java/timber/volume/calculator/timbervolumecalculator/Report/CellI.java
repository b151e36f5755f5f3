/*
 * Sets a report cell's value from a number, text, or styled text.
 */
package timber.volume.calculator.timbervolumecalculator.Report;

public interface CellI
{
    void setCellValue( double val);
    void setCellValue( String str);
    void setCellValue(String str, String cellStyle);
}
