/*
 * Writes report values into one HTML table cell. Numbers go through a DecimalFormat. Strings with
 * several lines become a nested table with one row per line, built with the kept Document.
 */
package timber.volume.calculator.timbervolumecalculator.Report.html;

import java.text.DecimalFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import timber.volume.calculator.timbervolumecalculator.Report.CellI;

public class HtmlCell implements CellI{
    private Document mDocument = null;
    private Element mCell = null;

    public HtmlCell(Document doc, Element cell) {
        mDocument = doc;
        mCell = cell;
        // New cells are right-aligned and hold a single space until a value is set.
        mCell.setAttribute("align","right");
        mCell.setTextContent(" ");
    }

    @Override
    public void setCellValue(double value) {
        // show the decimal separator only when there is a fractional part
        DecimalFormat df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(false);
        // In an English locale the default pattern groups thousands and keeps up to three fraction
        // digits, so 1234.5678 prints as 1,234.568 and 2.0 as 2.
        String txt = df.format(value);
        mCell.setTextContent(txt);
    }

    @Override
    public void setCellValue(String value, String style) {
        if (!style.isEmpty()) {
            mCell.setAttribute("align", style);
        }

        // Splits on LF or CRLF and drops trailing empty pieces, so "a\n" gives one piece and goes
        // to the else branch with its newline kept.
        String[] list  = value.split("\\r?\\n");

        if (list.length > 1) {
            Element table = mDocument.createElement("table");
            mCell.appendChild(table);
            for (String row: list){
                Element rows = mDocument.createElement("tr");
                table.appendChild(rows);

                Element cell = mDocument.createElement("td");
                rows.appendChild(cell);
                cell.setTextContent(row);
            }
        } else {
            mCell.setTextContent(value);
        }
    }

    @Override
    public void setCellValue(String value) {
        setCellValue(value,"");
    }
}
