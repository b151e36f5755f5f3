/*
 * Wraps one HTML tr element and adds td cells to it for the report row interface.
 */
package timber.volume.calculator.timbervolumecalculator.Report.html;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import timber.volume.calculator.timbervolumecalculator.Report.CellI;
import timber.volume.calculator.timbervolumecalculator.Report.RowI;

public class HtmlRow implements RowI {
    private Document mDocument = null;
    public Element mRow = null;

    public HtmlRow(Document doc, Element row){
        mDocument = doc;
        mRow = row;
    }

    /**
     * The position is ignored; each call appends a td, so cells appear in call order.
     */
    @Override
    public CellI createCell(int position) {
        Element cell = mDocument.createElement("td");
        mRow.appendChild(cell);
        return new HtmlCell(mDocument,cell);
    }
}
