/*
 * Builds an in-memory HTML DOM for a report and serializes it to a string. The body holds centered
 * master tables. Each createNewTable adds a master-table row whose cell holds an optional caption
 * and a fresh inner table, and createRow appends rows to the newest inner table. createPageBreak
 * starts a new master table behind a page-break paragraph.
 */
package timber.volume.calculator.timbervolumecalculator.Report.html;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import timber.volume.calculator.timbervolumecalculator.Report.RowI;
import timber.volume.calculator.timbervolumecalculator.Report.SheetI;

public class HtmlDocument implements SheetI {
    DocumentBuilderFactory mFactory = DocumentBuilderFactory.newInstance();
    private DocumentBuilder mBuilder = null;
    private Document mDocument = null;
    private Element mHtml = null;
    private Element mBody = null;
    private Element mMasterTable = null;
    private Element mMasterTableRow = null;
    /**
     * Inner table that createRow appends to; each createNewTable call replaces it.
     */
    private Element mtable = null;


    /**
     * The element must be a child of the current master table. A row from a master table that
     * existed before a page break is not, and the DOM call throws.
     */
    public void removeFromMasterTable(Element table){
        mMasterTable.removeChild(table);
    }

    public HtmlDocument() {
        mFactory.setNamespaceAware(false);
        mFactory.setValidating(false);
        try {
            mBuilder = mFactory.newDocumentBuilder();
            mDocument = mBuilder.newDocument();
            mHtml = mDocument.createElement("html");
            mDocument.appendChild(mHtml);

            mBody = mDocument.createElement("body");
            mHtml.appendChild(mBody);

            mMasterTable = mDocument.createElement("table");
            mMasterTable.setAttribute("align","center");
            mBody.appendChild(mMasterTable);

            createNewTable();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public RowI createRow(int index) {
        Element row = mDocument.createElement("tr");
        mtable.appendChild(row);
        return new HtmlRow(mDocument,row);
    }


    @Override
    public void createNewTable() {
       createNewTable("right");
    }

    @Override
    public void createNewTable(String orientation, String value) {
        mMasterTableRow = mDocument.createElement("tr");
        mMasterTable.appendChild(mMasterTableRow);

        Element cell = mDocument.createElement("td");
        mMasterTableRow.appendChild(cell);

        // With a caption, a line break and a paragraph come before the inner table; with an empty
        // string the cell holds only the table.
        if (!value.isEmpty()) {

            cell.appendChild(mDocument.createElement("br")); // Previous table
            Element caption = mDocument.createElement("p");
            caption.setTextContent(value);
            cell.appendChild(caption);
        }

        mtable = mDocument.createElement("table");
        mtable.setAttribute("align",orientation);
        cell.appendChild(mtable);

    }

    @Override
    public void createNewTable(String orientation) {
        createNewTable(orientation,"");
    }

    /**
     * Earlier master tables keep their contents. The returned element is the new master table,
     * which already holds one empty section.
     */
    public Element createPageBreak() { // Actually new Master table
        Element newPage = mDocument.createElement("p");
        newPage.setAttribute("style","page-break-before: always");
        mBody.appendChild(newPage);

        mMasterTable = mDocument.createElement("table");
        mMasterTable.setAttribute("align","center");
        mBody.appendChild(mMasterTable);

        createNewTable();
        return mMasterTable;
    }

    public String getString() {
        try {
            Source source = new DOMSource(mDocument);
            StringWriter stringWriter = new StringWriter();

            Result result = new StreamResult(stringWriter);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            // An identity transformer copies the DOM into the writer. On failure the stack trace
            // is printed and null is returned.
            transformer.transform(source, result);
            return stringWriter.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return null;

    }
    /**
     * Returns the master-table row around the newest inner table, not the inner table itself, so
     * removing it also drops the caption.
     */
    public Element activeTable(){
        return mMasterTableRow;
    }
}
