/*
 * Lets the user edit, per tree species, a table of diameter thresholds and the bark value that
 * applies from each threshold up, and saves it when the licence allows. onCreate loads the stored
 * tables, seeds starter tables for every species the spinner offers, and draws the selected
 * species' table. When the species changes, the spinner handler writes the visible rows back into
 * the shown table before redrawing. All tables live in mBarksList and mActiveBarkList points into
 * it, so reading the grid edits mBarksList directly. Save sorts and stores everything and then
 * closes; back asks for confirmation only after a field was typed into.
 */
package timber.volume.calculator.timbervolumecalculator.AutoBark;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinner;
import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.Licences;
import timber.volume.calculator.timbervolumecalculator.MainActivity;
import timber.volume.calculator.timbervolumecalculator.R;

public class BarkEditorActivity extends AppCompatActivity {
    /**
     * Holds one heading row followed by one TableRow per entry; getStringAt relies on this order.
     */
    TableLayout mLayout = null;

    /**
     * The table currently shown; it is an element of mBarksList, not a copy, so changing its list
     * changes the data that gets saved.
     */
    DiameterBarks mActiveBarkList = null;

    DiameterBarkSpeciesList mBarksList = null;

    CCSpinnerBox m_treeSpecies_spinner = null;

    /**
     * Used here only for the unit label shown beside each field.
     */
    VolumeCalculator mVolumeCalculator = null;
    Licences m_licences = null;

    class Constants {
        /**
         * Minimum number of entry rows shown; reload pads with empty rows up to it, and a table
         * with more entries shows all of them with no padding.
         */
        private static final int MaxFields = 6;
    }
    /**
     * Set by the text watcher on any edit and not cleared anywhere in this class; onBackPressed
     * uses it to decide whether to confirm leaving.
     */
    Boolean mIsUserChangedParams = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bark_editor);

        mLayout = (TableLayout) findViewById(R.id.tableLayoutBark);
        m_licences = new Licences(this);
        m_licences.loadLicences();
        mVolumeCalculator = new VolumeCalculator(this);
        mVolumeCalculator.load();

        // The spinner must exist before its current value is read below.
        initSpinnersBoxe();

        // Read before the tables are loaded; it picks which table reload draws first.
        String lastSelected = m_treeSpecies_spinner.getValue();

        mBarksList = DiameterBarkSpeciesList.loadFromSharedPreferences(this);
        // Adds the four-entry starter table for every listed species that has none yet, plus the
        // default table under the empty name.
        mBarksList.demoInitUpdate(m_treeSpecies_spinner.getData());

        reload(lastSelected);
    }

    /**
     * Wires the species spinner to SpeciesHandler; when MainActivity.isTreeSpecies is false, the
     * spinner and the CCSpinner_line view are hidden and the selection is set to the empty name,
     * the key of the default table.
     */
    void initSpinnersBoxe() {
        CCSpinner spinner = (CCSpinner)findViewById(R.id.CCSpinner);

        m_treeSpecies_spinner = new CCSpinnerBox(
                this,
                spinner,
                getResources().getString(R.string.TreeSpecies),
                "TreeSpecies");
        m_treeSpecies_spinner.m_spinnerBoxI = new SpeciesHandler(this);

        if (!MainActivity.isTreeSpecies(this)) {
            spinner.setVisibility(View.GONE);
            findViewById(R.id.CCSpinner_line).setVisibility(View.GONE);
            m_treeSpecies_spinner.setSelection(new String());
        }
    }

    /**
     * Rebuilds the whole grid for one species: the heading, one row per stored entry, then blank
     * rows up to MaxFields, so a four-entry table gets two blank rows. getBarkList creates an
     * empty table for an unknown name, so the active table is never null here.
     */
    public void reload(String selectedSpeciesName) {
        mLayout.removeAllViews(); // remove all views

        // Add header
        addHeadingRow();

        int row = 0;
        mActiveBarkList = mBarksList.getBarkList(selectedSpeciesName);

        // Add new fields to the list
        for (DiameterBark db : mActiveBarkList.mList) {
            appendRow(db.diameterStr(), db.barkStr(), mVolumeCalculator.diameterUnits());
            row++;
        }

        // Add some empty rows
        while(row < Constants.MaxFields) {
            appendRow(new String(), new String(), mVolumeCalculator.diameterUnits());
            row++;
        }
    }

    /**
     * Replaces the active table's entries with what the grid shows, skipping rows where either
     * field is empty; text that does not parse is stored as 0. It must run before reload, which
     * discards the fields and swaps the active table.
     */
    public void updateListFromGui() {
        mActiveBarkList.mList.clear();

        int count = mLayout.getChildCount();
        // Row indices here exclude the heading, so the last value of row points past the final
        // TableRow; getStringAt returns empty there and nothing is added.
        for(int row=0; row<count; row++) {
            String diameter = getStringAt(row, 0);
            String bark = getStringAt(row, 1);

            if (!diameter.isEmpty() && !bark.isEmpty()) {
                mActiveBarkList.mList.add(new DiameterBark(diameter, bark));
            }
        }
    }

    /**
     * Rebinds the active table to the given species first, so the grid is written into the table
     * of the species selected at save time.
     */
    public void updateListFromGui(String selectedSpeciesName) {
        mActiveBarkList = mBarksList.getBarkList(selectedSpeciesName);

        updateListFromGui();
    }

    /**
     * Without AutoBark permission, ask_to_get_professionVersion is called instead of saving, and
     * the activity stays open with its edits.
     */
    public void onButtonSave(View view) {
        // Block access to function
        if (!m_licences.isAutoBark_allowed()) {
            MainActivity.ask_to_get_professionVersion(this);
            return;
        }

        updateListFromGui(m_treeSpecies_spinner.getValue());
        // Sorts every species table by diameter and drops repeated diameters before storing, which
        // getBark's lookup relies on.
        mBarksList.fixErrors();

        DiameterBarkSpeciesList.saveToSharedPreferences(mBarksList, this);
        // Finishing here bypasses onBackPressed, so no confirmation is asked after a save.
        finish();
    }

    /**
     * Each entry row has three cells: a read-only "≥" label, then the diameter field and the bark
     * field, both labelled with the diameter unit; getStringAt skips the label cell, so its column
     * 0 is the diameter.
     */
    private void appendRow(String diameter, String bark, String diameterUnits) {
        TableRow row = new TableRow(this);
        row.setGravity(Gravity.CENTER_HORIZONTAL);

        addCellToRow_empty(row, "≥");
        addCellToRow(row, diameter, diameterUnits);
        addCellToRow(row, bark, diameterUnits);

        mLayout.addView(row);
    }

    /**
     * The diameter heading spans two columns, so it sits over the label cell and the diameter
     * field together.
     */
    private void addHeadingRow() {
        TableRow row = new TableRow(this);
        row.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView v = new TextView(this);
        v.setGravity(Gravity.CENTER);
        v.setTypeface(null, Typeface.BOLD);
        v.setText(getResources().getString(R.string.diameter));
        TableRow.LayoutParams cellLayout = new TableRow.LayoutParams();
        cellLayout.span = 2;
        row.addView(v, cellLayout);

        v = new TextView(this);
        v.setGravity(Gravity.CENTER);
        v.setTypeface(null, Typeface.BOLD);
        v.setText(getResources().getString(R.string.Bark));
        cellLayout = new TableRow.LayoutParams();
        cellLayout.span = 1;
        row.addView(v, cellLayout);

        mLayout.addView(row);
    }

    /**
     * Returns the text of the field at a data row and column, or the empty string when no such row
     * or cell exists; for example (0, 1) reads layout row 1, cell 2, which is the bark of the
     * first entry.
     */
    String getStringAt(int iRow, int iColumn) {
        // Row 0 is the heading, column 0 holds the label cell
        iRow += 1;
        iColumn +=1;

        String ret = new String();

        int trCount = mLayout.getChildCount();
        for (int row = 0; row < trCount; row++) {
            View view = mLayout.getChildAt(row);
            if (!(view instanceof TableRow)) continue;
            if (row != iRow)  continue;

            TableRow tableRow = (TableRow) view;
            int count = tableRow.getChildCount();

            for (int col = 0; col < count; col++) {
                View currentCell = tableRow.getChildAt(col);
                if (col != iColumn)    continue;
                if (!(currentCell instanceof LinearLayout)) continue;

                LinearLayout ltxtLayout = (LinearLayout) currentCell;
                // Each field cell is a LinearLayout whose first child is the EditText, as built by
                // addCellToRow.
                EditText edT_field = (EditText)ltxtLayout.getChildAt(0);

                ret = edT_field.getText().toString();
            }
        }

        return ret;
    }

    /**
     * Builds the label cell, where the units argument is the label text. The EditText is made
     * INVISIBLE rather than GONE, so it still takes space and this cell is sized like the editable
     * ones; it gets no watcher or filter and is never read.
     */
    private void addCellToRow_empty(TableRow row, String units) {
        LinearLayout txtLayout = new LinearLayout(this);
        txtLayout.setGravity(Gravity.RIGHT);

        EditText edT_field = new EditText(this);
        edT_field.setGravity(Gravity.RIGHT);
        edT_field.setTypeface(null, Typeface.BOLD);
        edT_field.setText(new String());
        edT_field.setInputType(InputType.TYPE_CLASS_NUMBER);
        edT_field.setSelectAllOnFocus(true);

        LinearLayout.LayoutParams param =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginPx = BarkEditorActivity.this.getResources().getDimensionPixelSize(R.dimen.scrollList_Heading_margins_ofs);
        param.setMargins(marginPx, 0, marginPx, 0);

        edT_field.setVisibility(View.INVISIBLE);

        txtLayout.addView(edT_field, param);


        TextView tv_field = new TextView(this);
        tv_field.setFocusable(false);
        tv_field.setClickable(false);
        tv_field.setGravity(Gravity.BOTTOM);
        tv_field.setText(units);

        marginPx = BarkEditorActivity.this.getResources().getDimensionPixelSize(R.dimen.scrollList_Heading_margins_ofs);
        param =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(marginPx, 0, marginPx, 0);
        txtLayout.addView(tv_field, param);

        row.addView(txtLayout);
    }

    /**
     * Marks the screen as edited on any text change and limits input to an unsigned number with at
     * most three digits before the point and one after it.
     */
    private void configureEditTextInput(final EditText et) {
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mIsUserChangedParams = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        et.addTextChangedListener(textWatcher);

        InputFilter lengthFilter = new DigitsKeyListener(false, true) {
            int beforeDecimal = 3, afterDecimal = 1;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The length check runs on the text as it would be after the edit: the new input
                // replaces dest's range dstart..dend.
                String temp = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());

                // A lone point is replaced by "0." and returned directly, without passing through
                // super.filter.
                if (temp.equals(".")) {
                    return "0.";
                }
                else if (temp.toString().indexOf(".") == -1) {
                    // no decimal point placed yet
                    if (temp.length() > beforeDecimal) {
                        // Returning the empty string drops the typed input: "123" plus "4" would
                        // give "1234", over three digits, so the key is ignored.
                        return "";
                    }
                } else {
                    // Once a point exists, only the digits after it are counted: "12.3" plus "4"
                    // would leave "34" after the point, longer than one, so it is refused.
                    temp = temp.substring(temp.indexOf(".") + 1);
                    if (temp.length() > afterDecimal) {
                        return "";
                    }
                }

                // Accepted lengths still pass through DigitsKeyListener, which allows digits and a
                // decimal point but no sign.
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
        // setFilters replaces any filters already on the field, so this is its only filter.
        et.setFilters(new InputFilter[]{ lengthFilter });
    }


    private void addCellToRow(TableRow row, String number, String units) {
        LinearLayout txtLayout = new LinearLayout(this);
        txtLayout.setGravity(Gravity.RIGHT);

        EditText edT_field = new EditText(this);
        edT_field.setGravity(Gravity.RIGHT);
        edT_field.setTypeface(null, Typeface.BOLD);
        edT_field.setText(number);
        // The decimal input type only selects the keyboard; the actual character limits come from
        // configureEditTextInput.
        edT_field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edT_field.setSelectAllOnFocus(true);
        edT_field.setEms(2);
        // Called after setText, so the preloaded value does not mark the screen as edited.
        configureEditTextInput(edT_field);

        LinearLayout.LayoutParams param =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginPx = BarkEditorActivity.this.getResources().getDimensionPixelSize(R.dimen.scrollList_Heading_margins_ofs);
        param.setMargins(marginPx, 0, marginPx, 0);
        txtLayout.addView(edT_field, param);


        TextView tv_field = new TextView(this);
        tv_field.setFocusable(false);
        tv_field.setClickable(false);
        tv_field.setGravity(Gravity.BOTTOM);
        tv_field.setText(units);

        marginPx = BarkEditorActivity.this.getResources().getDimensionPixelSize(R.dimen.scrollList_Heading_margins_ofs);
        param =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(marginPx, 0, marginPx, 0);
        txtLayout.addView(tv_field, param);

        row.addView(txtLayout);
    }

    /**
     * Only the first back key event, with repeat count 0, is routed to onBackPressed and consumed;
     * repeats go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After any edit, leaving asks for confirmation: Yes closes without saving, and Cancel only
     * dismisses the dialog and keeps the edits.
     */
    @Override
    public void onBackPressed() {
        // Parameter was not changed
        if (mIsUserChangedParams == false) {
            finish();
            return;
        }

        // Captured for the anonymous listener, inside which this refers to the listener.
        final Activity activity = this;

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        activity.finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ExitWithoutSaving))
                .setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.Cancel), dialogClickListener).show();
    }
}
