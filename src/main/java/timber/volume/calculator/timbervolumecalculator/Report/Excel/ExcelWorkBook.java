package timber.volume.calculator.timbervolumecalculator.Report.Excel;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import timber.volume.calculator.timbervolumecalculator.Report.SheetI;
import timber.volume.calculator.timbervolumecalculator.Report.WorkbookI;

public class ExcelWorkBook implements WorkbookI
{
    HSSFWorkbook m_workbook = null;


    public ExcelWorkBook(HSSFWorkbook workbook)
    {
        m_workbook = workbook;
    }

    @Override
    public SheetI createSheet(String sheetName) {

        HSSFSheet xsheet = null;
        SheetI sheet = null;
        // POI rejects a duplicate sheet name with IllegalArgumentException, so "#" is appended
        // until a name is free. For example, if "Logs" is taken it tries "Logs#", then "Logs##".
        while(xsheet == null)
        {
            try
            {
                xsheet = m_workbook.createSheet(sheetName);
            }
            catch(IllegalArgumentException exception)
            {
                // The same name
                sheetName += "#";
            }
        }
        sheet = new ExcelDocument(xsheet);
        return  sheet;
    }

    @Override
    public int getSheetIndex(String sheetName) {
        // Returns -1 when no sheet has this name.
        return m_workbook.getSheetIndex(sheetName);
    }

    @Override
    public void removeSheetAt(int index) {
        m_workbook.removeSheetAt(index);
    }
}
