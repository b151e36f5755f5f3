package timber.volume.calculator.timbervolumecalculator.CustomSpinner;

import android.view.View;

/**
 * Click listener interface to be notified of the events for clicks.
 */
public interface ClickListener {

	/**
	 * Click event received.
	 *
	 * @param view Clicked view.
	 */
	void onItemClicked(View view);
	/**
	 * Long press on a drop-down row; CCSpinnerBox offers removal.
	 */
	void onItemLongClicked(View view);
}
