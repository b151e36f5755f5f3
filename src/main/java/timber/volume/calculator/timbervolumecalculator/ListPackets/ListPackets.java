/*
 * Holds an ordered collection of named packets, looks them up by name, and stores the whole
 * collection as one Gson JSON string in the default shared preferences. Loading never returns
 * null: missing, empty or malformed JSON yields an empty collection. getCCSpinnerData exposes the
 * packet names in insertion order for the spinner box.
 */
package timber.volume.calculator.timbervolumecalculator.ListPackets;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import timber.volume.calculator.timbervolumecalculator.CustomSpinner.CCSpinnerBox;

public class ListPackets
{
    /**
     * Insertion order is kept; addPacket does not reject duplicate names, and getPacket and
     * removePacket act on the first match.
     */
    public ArrayList<ListPacket> m_listPackets = new ArrayList<ListPacket>();

    public static void saveList(Context context, ListPackets listPackets)
    {
        //Using SharedPreferences To Save ListPackets
        Gson gson = new Gson();
        String json = gson.toJson(listPackets);
        // apply() writes asynchronously; each packet's timber list is serialized as part of the
        // same string.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PacketsList", json).apply();

    }

    public static ListPackets loadList(Context context)
    {
        //Using SharedPreferences To FetchListPackets From The Saved Data
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("PacketsList", "");
        Gson gson = new Gson();
        ListPackets listPackets = new ListPackets();

        try
        {
            listPackets = gson.fromJson(json, ListPackets.class);
        }
        catch (IllegalStateException | JsonSyntaxException exception)
        {
            listPackets = null;
        }

        // Null here covers both a caught parse failure and empty saved data.
        return listPackets == null ? new ListPackets() : listPackets;
    }


    public void addPacket(ListPacket listPacket)
    {
        m_listPackets.add(listPacket);
    }

    public boolean isEmpty()
    {
        return m_listPackets.isEmpty();
    }


    public void removePacket(String packetName)
    {
        // Removing inside the for-each works only because the loop breaks right after; continuing
        // the iteration would throw ConcurrentModificationException.
        for (ListPacket listPacket : m_listPackets)
        {
            if(listPacket.getPacketName().equals(packetName))
            {
                m_listPackets.remove(listPacket);
                break;
            }
        }
    }

    /**
     * Returns the first packet whose name equals packetName, or null if none matches; callers
     * check for null before use.
     */
    public ListPacket getPacket(String packetName)
    {
        for (ListPacket listPacket : m_listPackets)
        {
            if(listPacket.getPacketName().equals(packetName))
            {
                return listPacket;
            }
        }

        return null;
    }

    public void clear()
    {
        m_listPackets.clear();
    }

    public CCSpinnerBox.Data getCCSpinnerData()
    {
        // Names are added in list order, so spinner entries line up with indexes in m_listPackets.
        CCSpinnerBox.Data data = new CCSpinnerBox.Data();
        data.values = new ArrayList<String>();

        for (ListPacket listPacket : m_listPackets)
        {
            data.values.add(listPacket.getPacketName());
        }

        return data;
    }
}
