/*
 * Shows a non-cancelable thank-you dialog by reusing the refer-a-friend layout: it replaces the
 * title and description texts, relabels the yes button as a single OK button, hides the later
 * button, and gives OK a 24dp bottom margin. Tapping OK only dismisses the dialog.
 */
package timber.volume.calculator.timbervolumecalculator.ReferFriend;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import timber.volume.calculator.timbervolumecalculator.MainActivity;
import timber.volume.calculator.timbervolumecalculator.R;

public class ThankForReferralMsgBox
{
    MainActivity m_activity = null;


    public void showDialog(MainActivity activity)
    {
        m_activity = activity;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        //Setting Dialog Layout:
        dialog.setContentView(R.layout.refer_friend_msg_box);

        heading = (TextView) dialog.findViewById(R.id.refer_title);
        heading.setText(m_activity.getResources().getString(R.string.thanksForSharing));

        text = (TextView) dialog.findViewById(R.id.refer_description);
        text.setText(m_activity.getResources().getString(R.string.thanksForSharingText));

        buttonOk = (Button) dialog.findViewById(R.id.btn_refer_now);
        buttonOk.setText(m_activity.getResources().getString(R.string.Awesome) + "!");
        // Must follow the buttonOk assignment, since setButtonOkLayoutParams reads buttonOk and
        // m_activity.
        setButtonOkLayoutParams();

        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        buttonNo = (Button) dialog.findViewById(R.id.btn_later);
        // GONE removes the later button from the layout rather than leaving an empty gap, so OK
        // stands alone.
        buttonNo.setVisibility(View.GONE);

        dialog.show();
    }

    private void setButtonOkLayoutParams()
    {
        // The cast requires the button's parent in the layout to be a RelativeLayout; any other
        // parent type throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonOk.getLayoutParams();
        float marginInDp = 24; // Default margin in dp
        DisplayMetrics displayMetrics = m_activity.getResources().getDisplayMetrics();
        // Converts dp to pixels for the screen density, e.g. 24dp at density 2.0 gives 48px; the
        // int cast below drops any fraction.
        float marginInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginInDp, displayMetrics);
        // Only the bottom margin changes; the other three keep their layout values.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, (int)marginInPx);
        // Setting the params back makes the view request a new layout so the changed margin takes
        // effect.
        buttonOk.setLayoutParams(layoutParams);
    }

    private Button buttonOk;
    private Button buttonNo;
    private TextView heading;
    private TextView text;
}
