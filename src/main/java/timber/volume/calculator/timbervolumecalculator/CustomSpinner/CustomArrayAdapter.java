/*
 * Renders a CCSpinnerBox string list in a spinner by inflating the given layout, which must be an
 * AppCompatTextView because every view is cast to one. Drop-down rows are coloured by their role
 * and tagged with their position under click_tag. Their taps and long presses are passed to the
 * ClickListener, which reads that tag to act on the right row.
 */
package timber.volume.calculator.timbervolumecalculator.CustomSpinner;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

import timber.volume.calculator.timbervolumecalculator.R;

public class CustomArrayAdapter extends ArrayAdapter<String>
{
	private final LayoutInflater mInflater;
	private final Context mContext;
	private final int mResource;
	private final List<String> mItems;
	private final ClickListener mClickListener;

	/**
	 * mItems is the same list the owner edits, so the rows show its changes after
	 * notifyDataSetChanged().
	 */
	public CustomArrayAdapter(Context context, int resource, List items, ClickListener clickListener){
		super(context, resource, 0, items);
		mItems = items;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mClickListener = clickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if(convertView == null)
		{
			convertView = createItemView(parent);
		}

		final AppCompatTextView textView = (AppCompatTextView)convertView;
		textView.setText(mItems.get(position));

		convertView.setTag(R.string.click_tag, position);
		convertView.setClickable(false);
		convertView.setLongClickable(false);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent){
		if(convertView == null){
			convertView = createItemView(parent);
		}

		final AppCompatTextView textView = (AppCompatTextView)convertView;
		textView.setText(mItems.get(position));

		// Row 0 (placeholder) is gray, the last row (add entry) uses colorAddButton, and user
		// values are black. Every branch sets a colour because a recycled view would otherwise
		// keep the colour from its previous row.
		int lastItemPos = mItems.size()-1;

        if(position == 0) {
			textView.setTextColor(Color.GRAY);
		}
		else if(position == lastItemPos) {
			textView.setTextColor(mContext.getResources().getColor(R.color.colorAddButton));
		}
		else {
			textView.setTextColor(Color.BLACK);
		}

		convertView.setTag(R.string.click_tag, position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mClickListener != null)
				{
					mClickListener.onItemClicked(view);
				}
			}
		});
		// Returning true consumes the long press, so it is not also delivered as a tap.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				if(mClickListener != null)
				{
					mClickListener.onItemLongClicked(view);
				}
				return true;
			}
		});

		return convertView;
	}

	private View createItemView(ViewGroup parent){
		return mInflater.inflate(mResource, parent, false);
	}
}
