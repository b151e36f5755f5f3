/*
 * Reacts to the species spinner by first writing the visible rows into the table that was on
 * screen, then redrawing the editor for the new value; Remove and Empty fall back to the default
 * table under the empty name.
 */
package timber.volume.calculator.timbervolumecalculator.AutoBark;

import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;

public class SpeciesHandler implements CCSpinnerBox.SpinnerBoxI {
    BarkEditorActivity mActivity = null;

    SpeciesHandler(BarkEditorActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onSet(String val, CCSpinnerBox.SpinnerActionType actionType, int selectedPosition) {
        switch (actionType) {
            case SelectedElement:
                // Must come before reload, which replaces the active table and rebuilds the rows.
                mActivity.updateListFromGui();
                mActivity.reload(val);
                break;
            case Add:
                mActivity.updateListFromGui();
                mActivity.reload(val);
                break;
            case Remove:
                mActivity.updateListFromGui();
                mActivity.reload(new String());
                break;
            case Empty:
                mActivity.updateListFromGui();
                mActivity.reload(new String());
                break;
        }
    }
}
