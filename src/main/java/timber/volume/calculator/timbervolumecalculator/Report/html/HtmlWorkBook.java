/*
 * Presents one shared HtmlDocument as a workbook. Each sheet is a captioned section of that
 * document, tracked by name and index so it can be found or removed later.
 */
package timber.volume.calculator.timbervolumecalculator.Report.html;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import timber.volume.calculator.timbervolumecalculator.Report.SheetI;
import timber.volume.calculator.timbervolumecalculator.Report.WorkbookI;

public class HtmlWorkBook implements WorkbookI {

    class Page {
        Element table = null;
        String sheetName = "";
        int index = 0;
    }
    List<Page> mList = new ArrayList<>();
    int mLastIndex = 1;
    HtmlDocument mHtmlDocument = new HtmlDocument();

    @Override
    public SheetI createSheet(String name) {
        Page page = new Page();
        page.sheetName = name;
        // Every sheet returns the same document, so rows always land in the most recently created
        // section.
        mHtmlDocument.createNewTable("right",name);
        page.table = mHtmlDocument.activeTable();
        // Indices start at 1 and are never reused: after sheet 2 is removed, the next sheet still
        // gets the next number.
        page.index = mLastIndex;
        mLastIndex++;
        mList.add(page);

        return mHtmlDocument;
    }

    @Override
    public int getSheetIndex(String name) {
        // With duplicate names the first match wins; no match gives -1.
        for(Page page : mList){
            if ( page.sheetName.compareTo(name) == 0) {
                return page.index;
            }
        }
        return -1;
    }

    @Override
    public void removeSheetAt(int index) {
        Page page = null;
        for(Page p : mList){
            if (p.index == index) {
                page = p;
                break;
            }
        }
        if (page != null) {
            mHtmlDocument.removeFromMasterTable(page.table);
            mList.remove(page);
        }
    }
    public HtmlDocument htmlDocument(){
        return mHtmlDocument;
    }
}
