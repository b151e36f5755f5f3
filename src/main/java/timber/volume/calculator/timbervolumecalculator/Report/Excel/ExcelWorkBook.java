package timber.volume.calculator.timbervolumecalculator.Report.Excel;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.WorkbookUtil;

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
        // POI rejects a duplicate sheet name with IllegalArgumentException, so "#" is appended
        // until a name is free. For example, if "Logs" is taken it tries "Logs#", then "Logs##".
        // POI compares only the first 31 characters, so at that length the "#" replaces the last
        // character before the trailing ones. Forbidden characters are replaced first.
        sheetName = WorkbookUtil.createSafeSheetName(sheetName);
        while(xsheet == null)
        {
            try
            {
                xsheet = m_workbook.createSheet(sheetName);
            }
            catch(IllegalArgumentException exception)
            {
                // The same name
                sheetName = sheetName.length() < 31 ? sheetName + "#" : sheetName.replaceFirst("[^#](#*)$", "$1#");
            }
        }
        return new ExcelDocument(xsheet);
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
