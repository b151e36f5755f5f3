package timber.volume.calculator.timbervolumecalculator.Report;

public interface WorkbookI
{
    /**
     * @param sheetName This name will be appeared in workbook excel
     */
    SheetI createSheet(String sheetName);

    /**
     * The index returned here is the one removeSheetAt expects.
     */
    int getSheetIndex(String sheetName);

    void removeSheetAt(int index);
}
