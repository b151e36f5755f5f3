/*
 * Pairs a timber list with a packet name and the quality last chosen for it; the list is held by
 * reference, so edits made through the activity's current list show up in the packet.
 */
package timber.volume.calculator.timbervolumecalculator.ListPackets;

import timber.volume.calculator.timbervolumecalculator.TimberList;

public class ListPacket
{
    public TimberList m_timberList;
    String m_packetName;
    /**
     * Empty means no quality was chosen, and the handler then leaves the quality spinner alone
     * when this packet is selected.
     */
    String m_selectedQuality = "";

    public ListPacket(TimberList list, String packetName)
    {
        m_timberList = list;
        m_packetName = packetName;
    }

    public String getPacketName() { return m_packetName; }
    public String getSelectedQuality() { return m_selectedQuality; }
    public void selectedQualitySet(String selectedQuality)
    {
        m_selectedQuality = selectedQuality;
    }
}
