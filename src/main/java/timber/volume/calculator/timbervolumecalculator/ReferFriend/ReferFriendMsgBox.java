/*
 * Shows a non-cancelable, untitled dialog asking the user to refer a friend: the yes button opens
 * the system share chooser with a subject, invitation text and store link, and the later button
 * just closes the dialog. Both buttons log a Firebase Analytics event through the activity, and
 * yes also sets the activity flag isReturningFrom_referAFriendPositive. The activity is stored on
 * each showDialog call and used by the click handlers and the share step.
 */
package timber.volume.calculator.timbervolumecalculator.ReferFriend;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import timber.volume.calculator.timbervolumecalculator.MainActivity;
import timber.volume.calculator.timbervolumecalculator.R;

public class ReferFriendMsgBox
{
    MainActivity m_activity = null;

    public void showDialog(MainActivity activity)
    {
        m_activity = activity;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // dismiss it.
        dialog.setCancelable(false);

        //Setting Dialog Layout:
        dialog.setContentView(R.layout.refer_friend_msg_box);

        btnReferNow = (Button) dialog.findViewById(R.id.btn_refer_now);
        // The layout's button text is overwritten with the localized "Yes" string plus "!".
        btnReferNow.setText(m_activity.getResources().getString(R.string.Yes) + "!");
        btnReferNow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // shareReferralLink swallows a missing share target, so the dialog still closes
                // and the flag is still set even when nothing could be shared.
                shareReferralLink();
                dialog.dismiss();
                m_activity.isReturningFrom_referAFriendPositive = true;

                //---Log Event Begins---:
                Bundle bundle = new Bundle();
                // The bundle is empty; only the event name tells the yes and no choices apart.
                m_activity.mFirebaseAnalytics.logEvent("ask_refer_friend_yes", bundle);
                //---Log Event Ends---.
            }
        });

        // This button keeps its text from the layout; only the yes button is relabeled in code.
        btnNo = (Button) dialog.findViewById(R.id.btn_later);
        btnNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                //---Log Event Begins---:
                Bundle bundle = new Bundle();
                m_activity.mFirebaseAnalytics.logEvent("ask_refer_friend_no", bundle);
                //---Log Event Ends---.
            }
        });

        dialog.show();
    }

    private void showMessageBox()
    {
        ThankForReferralMsgBox thankForReferralMsgBox = new ThankForReferralMsgBox();
        thankForReferralMsgBox.showDialog(m_activity);
    }

    /**
     * Builds a plain-text ACTION_SEND intent whose subject is the app name and a descriptor joined
     * by " - ", and whose body is a greeting line, the invite text line, a blank line, then the
     * store link.
     */
    private void shareReferralLink()
    {
        String emailSubject = m_activity.getResources().getString(R.string.app_name) + " - " + m_activity.getResources().getString(R.string.timberVolumeCalculatorApp);
        String emailBody = m_activity.getResources().getString(R.string.hiText) + '\n';
        emailBody += m_activity.getResources().getString(R.string.inviteFriendEmailText) + '\n';
        emailBody += "\nhttps://play.google.com/store/apps/details?id=timber.volume.calculator.timbervolumecalculator";

        Intent send = new Intent();
        send.setAction(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        send.putExtra(Intent.EXTRA_TEXT, emailBody);
        send.setType("text/plain");
        try
        {
            //To Popup a dialog box to select Application Where to Send Text:
            Intent shareIntent = Intent.createChooser(send, m_activity.getResources().getString(R.string.inviteFriendVia) +":");

            // The chooser is started from the activity, so the share app opens on top of it while
            // the dialog is being dismissed.
            m_activity.startActivity(shareIntent);

        } catch (ActivityNotFoundException e)
        {
            //No Activity Found To Share.
        }
    }

    private Button btnReferNow;
    private Button btnNo;
}
