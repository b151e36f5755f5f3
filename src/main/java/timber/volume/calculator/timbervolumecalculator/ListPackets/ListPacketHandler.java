/*
 * Turns spinner box actions (add, select, remove) into changes to the activity's packet collection
 * and current timber list, then refreshes the list view and button visibility. The handler keeps
 * no state beyond the activity reference; it reads and replaces the activity's m_timberList and
 * m_listPackets directly. Selecting a name that has no packet yet adds it first, so the select
 * path always has a packet to load. Only the select path writes the list and the packets to
 * preferences.
 */
package timber.volume.calculator.timbervolumecalculator.ListPackets;

import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;
import timber.volume.calculator.timbervolumecalculator.MainActivity;
import timber.volume.calculator.timbervolumecalculator.TimberList;

public class ListPacketHandler implements CCSpinnerBox.SpinnerBoxI
{
    MainActivity mActivity;

    public ListPacketHandler(MainActivity activity)
    {
        mActivity = activity;
    }

    private void add(String value)
    {
        // The first packet takes over the current list; later packets start with a new one
        if(!mActivity.m_listPackets.isEmpty())
            mActivity.m_timberList = new TimberList();

        // The new packet keeps a reference to the activity's current list, so items added to
        // m_timberList afterwards belong to this packet.
        ListPacket listPacket = new ListPacket(mActivity.m_timberList, value);
        mActivity.m_listPackets.addPacket(listPacket);

        mActivity.reLoadListGUI();
        mActivity.updateButtonsVisibility();
    }

    private void select(String value)
    {
        // getPacket returns null when no name matches; e.g. selecting "Packet 2" with only "Packet
        // 1" stored creates it through add, and the lookup below then finds it.
        if(mActivity.m_listPackets.getPacket(value) == null)
        {
            add(value);
        }

        ListPacket listPacket = mActivity.m_listPackets.getPacket(value);
        mActivity.m_timberList = listPacket.m_timberList;
        // "TList" holds the selected packet's list, so the item editor and a reload find it there.
        TimberList.saveList(mActivity, mActivity.m_timberList);
        // The whole collection is serialized, including each packet's list, under the key that
        // ListPackets.loadList reads.
        ListPackets.saveList(mActivity, mActivity.m_listPackets);

        String selectedQuality = listPacket.getSelectedQuality();
        // A null or empty quality means none was stored for this packet; the spinner is only
        // restored when isTreeQuality() is true.
        if(selectedQuality != null && !selectedQuality.isEmpty() && mActivity.isTreeQuality()) {
            mActivity.m_quality_spinner.setSelection(selectedQuality);
        }

        mActivity.reLoadListGUI();
        mActivity.updateButtonsVisibility();
    }

    /**
     * The current list is replaced by a fresh empty one whichever packet was removed, so the view
     * shows nothing until another packet is selected.
     */
    private void remove(String value)
    {
        mActivity.m_listPackets.removePacket(value);
        mActivity.m_timberList = new TimberList();

        mActivity.reLoadListGUI();
        mActivity.updateButtonsVisibility();
    }

    @Override
    public void onSet(String value, CCSpinnerBox.SpinnerActionType actiontype, int position)
    {
        // The position argument is not used, and action types other than these three are ignored.
        switch (actiontype)
        {
            case Add: {
                add(value);
                break;
            }

            case SelectedElement:
            {
                select(value);
                break;
            }

            case Remove: {
                remove(value);
                break;
            }

            default:
                break;
        }
    }
}
