/*
 * Reacts to every action reported by the tree-species spinner box by calling
 * MainActivity.autoUpdateBark. For Add, it first passes the species box's current data (all values
 * plus the selected index) to mDiameterBarkSpeciesList.demoInitUpdate, and only then runs the
 * update.
 */
package timber.volume.calculator.timbervolumecalculator.CustomSpinner;

import timber.volume.calculator.timbervolumecalculator.MainActivity;

public class MainActivitySpeciesHandler implements CCSpinnerBox.SpinnerBoxI {
    MainActivity mActivity;
    public MainActivitySpeciesHandler(MainActivity activity) {
        mActivity = activity;
    }
    private void autoUpdate() {
        mActivity.autoUpdateBark();
    }

    @Override
    public void onSet(String value, CCSpinnerBox.SpinnerActionType spinnerActionType, int position) {
        switch (spinnerActionType) {
            case Empty:
                autoUpdate();
                break;
            case SelectedElement:
                autoUpdate();
                break;
            case Remove:
                autoUpdate();
                break;
            case Add:
                mActivity.mDiameterBarkSpeciesList.demoInitUpdate(mActivity.m_treeSpecies_spinner.getData());
                autoUpdate();
                break;
        }
    }
}
