/*
 * Shows a modal dialog with a heading and text from the reward_msg_box layout; its button closes
 * the dialog and then asks the stored activity to show an interstitial ad.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class RewardMsgBox
{
    MainActivity m_activity = null;

    public void showDialog(MainActivity activity, String heading, String text)
    {
        m_activity = activity;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside touch can't close it; the button is the only way
        // out and always reaches showInterstitialAd.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.reward_msg_box);

        TextView txt_catatory = (TextView) dialog.findViewById(R.id.text_dialog_heading);
        txt_catatory.setText(heading);

        TextView txt_dialog = (TextView) dialog.findViewById(R.id.text_dialog);
        txt_dialog.setText(text);

        Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(m_activity != null) {
                    m_activity.showInterstitialAd();
                }
            }
        });

        dialog.show();
    }
}
