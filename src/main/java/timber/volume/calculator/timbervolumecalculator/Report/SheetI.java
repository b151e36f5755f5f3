/*
 * Report sheet abstraction: creates rows by index and declares table-creation hooks.
 */
package timber.volume.calculator.timbervolumecalculator.Report;

public interface SheetI
{
    void 	createNewTable();

    void 	createNewTable(String tableName);

    public void createNewTable(String tableName, String sumTotal);

    RowI createRow(int rowIndex);
}
