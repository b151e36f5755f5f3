/*
 * Turns a CCSpinner into an editable list of strings, saved as JSON in the default
 * SharedPreferences under a key the caller gives. The backing list holds a placeholder entry
 * ("<boxText> -") first and an add entry ("+ Add") last, with the user's values between them,
 * sorted without regard to case. Picking the add entry opens a text dialog, as does touching the
 * spinner while only the two fixed entries exist; long-pressing a value asks whether to delete it.
 * Additions, removals and selections are saved and then reported to the optional SpinnerBoxI. The
 * constructor ends with reLoad(), which restores the saved list.
 */
package timber.volume.calculator.timbervolumecalculator.CustomSpinner;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.volume.calculator.timbervolumecalculator.MainActivity;
import timber.volume.calculator.timbervolumecalculator.R;

public class CCSpinnerBox {
    /**
     * Serialized form written by save() and read by reLoad(): the user values, without the two
     * fixed entries, plus the selected index counted in the full list, placeholder included.
     */
    public static class Data {
        public int selectedPos = 0;
        public ArrayList<String> values = new ArrayList<>();
    }


    /**
     * Index of the current choice in m_itemsList, where 0 is the placeholder. The add dialog uses
     * it to put the spinner back, and removals shift it.
     */
    int m_selectedItem = 0;
    public CCSpinner m_ccSpinner;
    String[] m_defaultItems;
    Activity m_activity;
    String m_boxText;
    /**
     * Same list object the adapter renders, so every change must be followed by
     * notifyDataSetChanged() to show up.
     */
    final List<String> m_itemsList;
    CustomArrayAdapter m_spinnerArrayAdapter;
    SharedPreferences m_mPrefs;
    String m_jsonTag;
    String m_defaultLastUsedAddNewValue;
    /**
     * Preference key for the last value accepted in the add dialog. It stays empty, which turns
     * prefill off, unless a non-empty default was passed to the constructor.
     */
    String m_lastUsedAddNewValue_keyJson = "";
    String m_lastUsedAddNewValue = "";
    ClickListener m_clickListener;

    /**
     * Tells the SpinnerBoxI what happened: Empty when the placeholder is selected, SelectedElement
     * when a user value is, and Add or Remove when the list changes.
     */
    public enum SpinnerActionType {Empty, Add, Remove, SelectedElement}


    /**
     * Observer held in m_spinnerBoxI. onSet receives the value, the action and its index in the
     * full list; for Remove that is the index the value had before it was deleted.
     */
    public interface SpinnerBoxI {
        public void onSet(String value, SpinnerActionType spinnerActionType, int position);
    }

    public SpinnerBoxI m_spinnerBoxI = null;

    /**
     * Sorts only the user values, leaving the first and last entries in place, then looks up the
     * previously selected string so that m_selectedItem follows it. The list needs at least two
     * entries. Example: [P, b, A, +] with selection 1 ("b") becomes [P, A, b, +] with selection 2.
     */
    void sortItemsList() {
        String selectedStr = "";
        if (m_selectedItem != -1 && m_itemsList.size() > m_selectedItem)
            selectedStr = m_itemsList.get(m_selectedItem);

        String firstItem = m_itemsList.get(0);
        String lastItem = m_itemsList.get(m_itemsList.size() - 1);
        m_itemsList.remove(0);
        m_itemsList.remove(m_itemsList.size() - 1);

        Collections.sort(m_itemsList, String.CASE_INSENSITIVE_ORDER);//ignore uppercase

        m_itemsList.add(0, firstItem);
        m_itemsList.add(lastItem);
        // An empty string means the old index was -1 or out of range, so m_selectedItem is left
        // unchanged.
        if (!selectedStr.isEmpty()) {
            m_selectedItem = getIndexOfString_from_itemsList(selectedStr);
        }
    }

    /**
     * Clears every entry, the placeholder and add entry included, and saves an empty value list. A
     * later reLoad() then rebuilds just the two fixed entries.
     */
    public void removeAllItems() {
        m_itemsList.clear();
        m_selectedItem = 0;
        m_ccSpinner.setSelection(0);
        save();
    }

    /**
     * Exact, case-sensitive match. Returns -1 when the string is not present.
     */
    int getIndexOfString_from_itemsList(String str) {
        for (int x = 0; x < m_itemsList.size(); x++) {
            if (m_itemsList.get(x).equals(str))
                return x;
        }
        return -1;
    }

    /**
     * Counts user values by subtracting the placeholder and the add entry.
     */
    public int numOfItems() {
        return m_itemsList.size() - 2;
    }

    /**
     * Returns the stored entry equal to value, or null. The add dialog refuses any input that
     * gives a non-null result, so typing the text of a fixed entry is refused as well.
     */
    private String getValue(String value) {
        String tmpRes = null;

        for (String o : m_itemsList) {
            if (o.compareTo(value) == 0) {
                tmpRes = o;
                break;
            }
        }

        return tmpRes;
    }

    public CCSpinnerBox(Activity activity, CCSpinner ccSpinner, String boxText, String jsonTag) {
        this(activity, ccSpinner, boxText, jsonTag, "");
    }

    /**
     * Builds the fixed entries, attaches the adapter and listeners, then restores the saved data.
     * A non-empty defaultLastUsedAddNewValue turns on prefill for the add dialog, stored under
     * jsonTag + "_last_used".
     */
    public CCSpinnerBox(Activity activity, CCSpinner ccSpinner, String boxText, String jsonTag, String defaultLastUsedAddNewValue) {
        m_activity = activity;
        m_ccSpinner = ccSpinner;
        m_boxText = boxText;
        m_jsonTag = jsonTag;
        m_defaultLastUsedAddNewValue = defaultLastUsedAddNewValue;
        if (!m_defaultLastUsedAddNewValue.isEmpty())
            m_lastUsedAddNewValue_keyJson = m_jsonTag + "_last_used";

        m_defaultItems = new String[]{m_boxText + " -", "+ " + m_activity.getResources().getString(R.string.Add)};
        m_itemsList = new ArrayList<>();

        m_mPrefs = PreferenceManager.getDefaultSharedPreferences(m_activity);

        m_clickListener = new ClickListenerObj();
        m_spinnerArrayAdapter = new CustomArrayAdapter(m_activity, R.layout.spinner_item, m_itemsList, m_clickListener);

        m_spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        m_ccSpinner.setAdapter(m_spinnerArrayAdapter);
        m_ccSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedValue = (String) parent.getItemAtPosition(position);
                // The last position is the add entry. The spinner is put back on the previous
                // choice before the dialog opens, so cancelling leaves the selection as it was.
                if (position == m_itemsList.size() - 1) {
                    m_ccSpinner.setSelection(m_selectedItem);
                    addNewItemToSpinner();
                } else {
                    // Any other position, the placeholder at 0 included, becomes the selection and
                    // is saved before the listener is told.
                    m_selectedItem = position;
                    save();
                    if (m_spinnerBoxI != null) {
                        SpinnerActionType spinnerActionType = SpinnerActionType.SelectedElement;
                        if (position == 0)
                            spinnerActionType = SpinnerActionType.Empty;

                        m_spinnerBoxI.onSet(selectedValue, spinnerActionType, position);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        m_ccSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With only the two fixed entries there is nothing to choose, so the touch is
                // consumed to keep the drop-down closed, and releasing it opens the add dialog
                // instead.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (m_itemsList.size() <= 2) {
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (m_itemsList.size() <= 2) {
                        addNewItemToSpinner();
                        return true;
                    }
                }
                return false;
            }
        });
        m_ccSpinner.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the closed spinner offers to delete the current choice, but only
                // when that choice is a user value.
                if (isPosValid(m_selectedItem)) {
                    removeItem(m_selectedItem);
                    return true;
                }
                return false;
            }
        });

        reLoad();
    }

    /**
     * True only for positions holding user values, that is, neither the placeholder at 0 nor the
     * add entry or beyond. Example: with 5 entries, lastItemPos is 4, so positions 1 to 3 are
     * valid.
     */
    Boolean isPosValid(int pos) {
        int lastItemPos = m_itemsList.size() - 1;
        if (pos == 0 || pos >= lastItemPos) {
            return false;
        }
        return true;
    }

    /**
     * Reads the spinner's current position rather than m_selectedItem. When the placeholder or add
     * entry is selected, selectedPos keeps its default of 0.
     */
    public CCSpinnerBox.Data getData() {
        Data data = new Data();

        int numOfItems = m_itemsList.size();
        int endPos = numOfItems - 1;
        Object selectedItem = m_ccSpinner.getSelectedItem();
        int selectedPos = m_ccSpinner.getSelectedItemPosition();
        if (isPosValid(selectedPos)) {
            data.selectedPos = selectedPos;
        }
        if (numOfItems > 2)//first = placeholder; last = "add"
        {
            for (int x = 1; x < endPos; x++) {
                String val = m_itemsList.get(x);
                data.values.add(val);
            }
        }

        return data;
    }

    /**
     * Returns the selected user value, or an empty string when the placeholder or add entry is
     * selected.
     */
    public String getValue() {
        int selectedPos = m_ccSpinner.getSelectedItemPosition();
        if (isPosValid(selectedPos)) {
            Object selectedItem = m_ccSpinner.getSelectedItem();
            if (selectedItem != null) {
                return selectedItem.toString();
            }
        }
        return "";
    }

    public int getPosition() {
        int selectedPos = m_ccSpinner.getSelectedItemPosition();
        if (isPosValid(selectedPos)) {
            return selectedPos;
        }
        return -1;
    }

    /**
     * Writes getData() as JSON under m_jsonTag. commit() writes synchronously before returning.
     */
    public void save() {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(getData());
        SharedPreferences.Editor prefsEditor = m_mPrefs.edit();
        prefsEditor.putString(m_jsonTag, json);
        prefsEditor.commit();
    }

    /**
     * Rebuilds the list as placeholder, the given values and the add entry, then sorts it and
     * restores the selection. A null object or a null value list leaves only the fixed entries,
     * with the placeholder selected.
     */
    public void setData(CCSpinnerBox.Data data) {
        m_itemsList.clear();
        for (String str : m_defaultItems) {
            m_itemsList.add(str);
        }
        if (data == null || data.values == null) {
            m_ccSpinner.setSelection(0);
            m_selectedItem = 0;
            m_spinnerArrayAdapter.notifyDataSetChanged();
            return;
        }
        // Values are inserted from index 1 onward so that they stay between the two fixed entries.
        int tmpPos = 1;
        for (String value : data.values) {
            m_itemsList.add(tmpPos, value);
            tmpPos++;
        }

        // The saved index has to be in place before sorting, because sortItemsList reads it to
        // follow the value to its new position.
        m_selectedItem = data.selectedPos;
        sortItemsList();

        m_ccSpinner.setSelection(m_selectedItem);
        m_spinnerArrayAdapter.notifyDataSetChanged();
    }

    public void reLoad() {
        Gson gson = new Gson();
        String json = m_mPrefs.getString(m_jsonTag, "");

        CCSpinnerBox.Data data = null;

        // If parsing throws, data becomes null and setData shows only the fixed entries.
        try {
            data = gson.fromJson(json, CCSpinnerBox.Data.class);
        } catch (IllegalStateException | JsonSyntaxException e) {
            data = null;
        }
        setData(data);
    }

    /**
     * Selects value if it is present; otherwise addNewItem adds it, saves and reports Add. An
     * empty value selects the placeholder.
     */
    public void setSelection(String value) {
        if (value.isEmpty()) {
            m_ccSpinner.setSelection(0);
            m_selectedItem = 0;
            m_spinnerArrayAdapter.notifyDataSetChanged();
            return;
        }

        // The counter starts at 1 and is decremented on a match, so it ends equal to the matching
        // index. Example: a match at index 2 leaves currentPos at 3 - 1 = 2.
        int currentPos = 1;
        Boolean isValueExists = false;
        for (String cuurentValue : m_itemsList) {
            if (cuurentValue.compareTo(value) == 0) {
                isValueExists = true;
                currentPos--;
                break;
            }
            currentPos++;
        }

        if (isValueExists) {
            m_ccSpinner.setSelection(currentPos);
            m_spinnerArrayAdapter.notifyDataSetChanged();
        } else {
            addNewItem(value);
        }
    }

    /**
     * Inserts value just before the add entry and re-sorts. It then looks the value up to find
     * where sorting placed it, selects and saves it, and reports Add with that index. No duplicate
     * check is made here; the dialog does that.
     */
    public void addNewItem(String value) {
        int pos = m_itemsList.size() - 1;
        m_itemsList.add(pos, value);
        sortItemsList();
        pos = getIndexOfString_from_itemsList(value);

        m_spinnerArrayAdapter.notifyDataSetChanged();
        m_ccSpinner.setSelection(pos);
        m_selectedItem = pos;
        save();

        if (m_spinnerBoxI != null) {
            m_spinnerBoxI.onSet(value, SpinnerActionType.Add, pos);
        }
    }

    /**
     * Opens a text dialog for a new value. When prefill is on, the field shows the default on
     * first use and afterwards MainActivity.incrementValue applied to the last accepted value.
     */
    public void addNewItemToSpinner() {
        String title = m_activity.getResources().getString(R.string.Add) + " " + m_boxText;

        AlertDialog.Builder alert = new AlertDialog.Builder(m_activity);
        alert.setTitle(title);

        final EditText input = new EditText(m_activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSelectAllOnFocus(true);
        if (!m_lastUsedAddNewValue_keyJson.isEmpty()) {
            m_lastUsedAddNewValue = m_mPrefs.getString(m_lastUsedAddNewValue_keyJson, "");
            if (m_lastUsedAddNewValue.isEmpty())
                m_lastUsedAddNewValue = m_defaultLastUsedAddNewValue;
            else
                m_lastUsedAddNewValue = MainActivity.incrementValue(m_lastUsedAddNewValue);
            input.setText(m_lastUsedAddNewValue);
            input.setSelectAllOnFocus(true);
        }

        alert.setView(input);
        final AlertDialog dialog = alert.create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, m_activity.getResources().getString(R.string.Add), (dialog1, which) ->
        {
            // Input that is blank after trimming is ignored, and a value already in the list
            // produces an error toast instead of being added. In both cases the dialog closes, as
            // AlertDialog buttons dismiss after their click.
            final String value = input.getText().toString().trim();
            if (value.isEmpty())
                return;

            String strValue = getValue(value);
            if (strValue != null) {
                strValue = m_activity.getResources().getString(R.string.Error) + " \"" + value + "\" " + m_activity.getResources().getString(R.string.already_exits) + "!";
                Toast.makeText(m_activity, strValue, Toast.LENGTH_LONG).show();

                return;
            }

            addNewItem(value);
            // Only accepted values are stored, so the next prefill is based on the last real
            // addition.
            if (!m_lastUsedAddNewValue_keyJson.isEmpty()) {
                SharedPreferences.Editor prefsEditor = m_mPrefs.edit();
                prefsEditor.putString(m_lastUsedAddNewValue_keyJson, value);
                prefsEditor.commit();
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, m_activity.getResources().getString(R.string.Cancel), (dialog1, which) ->
        {
            m_ccSpinner.setSelection(m_selectedItem);
            dialog.dismiss();
        });

        // Asks for the soft keyboard to show with the dialog so typing can start at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * After confirmation, deletes the entry at indexToRemove and adjusts the selection. It moves
     * to the placeholder if the selected entry was removed, down by one if an earlier entry was
     * removed, and stays put otherwise. Example: with selection 3, removing index 1 leaves
     * selection 2, still the same string. Then it saves and reports Remove.
     */
    public void removeItem(final int indexToRemove) {
        // Read before the dialog so that the Remove report can name the entry after it is gone.
        final String selectedItemText = m_itemsList.get(indexToRemove);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Index 0 is the placeholder and is never deleted.
                        if (indexToRemove <= 0) {
                            m_ccSpinner.setSelection(0);
                            m_selectedItem = 0;
                            return;
                        }

                        m_itemsList.remove(indexToRemove);
                        if (indexToRemove == m_selectedItem) {// set 0 if the current value was removed
                            m_ccSpinner.setSelection(0);
                            m_selectedItem = 0;
                        } else if (indexToRemove < m_selectedItem) {//if item is removed before the selected index, do -1
                            --m_selectedItem;
                            m_ccSpinner.setSelection(m_selectedItem);
                        }
                        else {
                            m_ccSpinner.setSelection(m_selectedItem);
                        }

                        m_spinnerArrayAdapter.notifyDataSetChanged();
                        save();

                        if (m_spinnerBoxI != null) {
                            m_spinnerBoxI.onSet(selectedItemText, SpinnerActionType.Remove, indexToRemove);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        m_ccSpinner.setSelection(m_selectedItem);
                        break;
                }
            }
        };

        String itemText = m_itemsList.get(indexToRemove);
        String question = m_activity.getResources().getString(R.string.Delete) + " " + m_boxText + " '" + itemText + "'?";

        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        builder.setMessage(question).setPositiveButton(m_activity.getResources().getString(R.string.Yes), dialogClickListener)
                .setNegativeButton(m_activity.getResources().getString(R.string.No), dialogClickListener).show();
    }

    /**
     * Same deletion and selection shift as the index version, but without asking. An unknown
     * string (index -1) or the placeholder only resets the selection to the placeholder, with no
     * save and no report.
     */
    public void removeItem(String selectedItemText) {
        int indexToRemove = getIndexOfString_from_itemsList(selectedItemText);

        if (indexToRemove <= 0) {
            m_ccSpinner.setSelection(0);
            m_selectedItem = 0;
            return;
        }

        m_itemsList.remove(indexToRemove);
        if (indexToRemove == m_selectedItem) {// set 0 if the current value was removed
            m_ccSpinner.setSelection(0);
            m_selectedItem = 0;
        } else if (indexToRemove < m_selectedItem) {//if item is removed before the selected index, do -1
            --m_selectedItem;
            m_ccSpinner.setSelection(m_selectedItem);
        }
        else {
            m_ccSpinner.setSelection(m_selectedItem);
        }

        m_spinnerArrayAdapter.notifyDataSetChanged();
        save();

        if (m_spinnerBoxI != null) {
            m_spinnerBoxI.onSet(selectedItemText, SpinnerActionType.Remove, indexToRemove);
        }
    }

    /**
     * Handles taps on drop-down rows built by CustomArrayAdapter; each row carries its list
     * position as the click_tag tag. A tap closes the drop-down and selects that position, and the
     * spinner reports a changed selection through onItemSelected, which is how the add entry opens
     * the dialog.
     */
    class ClickListenerObj implements ClickListener {
        ClickListenerObj() {
        }

        @Override
        public void onItemClicked(View view) {
            m_ccSpinner.onDetachedFromWindow();//do not remove. closes the drop-down
            int pos = (int) view.getTag(R.string.click_tag);
            m_ccSpinner.setSelection(pos);
        }

        @Override
        public void onItemLongClicked(View view) {
            m_ccSpinner.onDetachedFromWindow();//do not remove. closes the drop-down
            int pos = (int) view.getTag(R.string.click_tag);
            if (isPosValid(pos)) {
                removeItem(pos);
            }
            else
                onItemClicked(view);
        }
    }
}
