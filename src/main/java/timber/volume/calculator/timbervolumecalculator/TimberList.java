/*
 * Keeps a list of timber measurement items, plus a location and a report header, and derives
 * totals, averages, ranges and distinct values from it. Items are appended through addToList,
 * which gives each one an id from the list's current length, and updateIds can later rewrite every
 * id from its position. Measurements are stored as strings, so each numeric method parses them and
 * skips any value that does not parse. Volume totals are in whatever unit the calculator reports,
 * and the _m3 and _ft3 variants convert them. The whole object can be written as JSON under a
 * single shared-preferences key.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator.VolumeStandard;
import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator.VolumeUnit;
import timber.volume.calculator.timbervolumecalculator.Report.ReportHeader;
import timber.volume.calculator.timbervolumecalculator.Report.TimberItem;

public class TimberList {

    /**
     * Order matters: ids follow positions, and the "last num" methods count back from the end of
     * this list.
     */
    public ArrayList<TimberItem> m_items;
    public Location m_location;
    public ReportHeader m_header;

    public TimberList()
    {
        m_items = new ArrayList<>();
        m_location = new Location();
        m_header = new ReportHeader();
    }


    /**
     * Sets each id to its zero-based index plus one, so three items get "1", "2" and "3" whatever
     * ids they held before.
     */
    public void updateIds() {
        for (int i = 0; i < m_items.size(); i++) {
            TimberItem item = m_items.get(i);
            item.m_id = String.valueOf(i + 1);
        }
    }

    /**
     * Result of getSumVolume: num is the summed piece count and sum is the volume already
     * formatted by the calculator, left empty when num is 0.
     */
    public class PartVol
    {
        public String sum;
        public int num;

        public PartVol()
        {
            num = 0;
            sum = "";
        }
    }


    /**
     * Serializes the whole list, including location and header, and replaces any list stored
     * earlier under the same key; apply writes the change in the background.
     */
    public static void saveList(Context context, TimberList list)
    {
        Gson g = new Gson();
        String tlist = g.toJson(list);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("TList", tlist).apply();
    }


    TimberItem addToList(String circumference, String diameter, String width, String thickness, String bark,
                         String length, String volume, String quality, String species, int count,
                         String tag, String comment, VolumeStandard standard, String assortiment,
                         String volumeRemovalRelative)
    {
        // get the index of the next array element
        String id = String.valueOf(this.length() + 1);

        // make item
        TimberItem item = new TimberItem();

        item.m_id = id;
        item.m_length = length;
        item.m_circumference = circumference;
        item.m_width = width;
        item.m_thickness = thickness;
        item.m_diameter = diameter;
        item.m_count = count;
        item.m_volume = volume;
        item.m_assortiment = assortiment;
        item.m_quality = quality;
        item.m_species = species;
        item.m_tag = tag;
        item.m_comment = comment;
        item.m_standard = standard;
        item.m_volumeRemovalRelative = volumeRemovalRelative;
        // bark is only recorded for non-sawn wood
        if (item.m_standard != VolumeStandard.Sawn_wood) item.m_bark = bark;

        // put the item into array
        put(item);

        // return the item
        return item;
    }

    // places the item into the array
    void put(TimberItem item)
    {
        m_items.add(item);
    }

    /**
     * Takes a zero-based list index, not the m_id string, so the item with id "1" is at index 0;
     * an index out of range throws.
     */
    TimberItem get(int id) {
        return m_items.get(id);
    }

    TimberItem getLastItem() {
        // Returns null rather than throwing when the list is empty.
        if (m_items.isEmpty()) return null;
        else return m_items.get(m_items.size() - 1);
    }

    // returns the total number of items in an array
    public int length() {
        return m_items.size();
    }


    /**
     * Adds each item's stored volume as it stands, without multiplying by m_count; an empty or
     * unparsable volume adds nothing.
     */
    public double getTotalVolume()
    {
        double sumVolume = 0.0;

        for(TimberItem element : m_items) {
            try {
                sumVolume = sumVolume + Double.valueOf(element.m_volume);
            } catch (NumberFormatException ignored) {

            }
        }
        return sumVolume;
    }


    /**
     * Sums only the last num items: with 5 items and num 2 it reads indexes 3 and 4. It returns 0
     * when num exceeds the list size, and num 0 gives an empty loop and 0.
     */
    public double getTotalVolume(int num) {

        double sumVolume = 0.0;
        int limitIndex = m_items.size();
        int startIndex = limitIndex - num;

        if (startIndex < 0) return 0.0;

        for (int i = startIndex; i < limitIndex; i++) {
            try {
                sumVolume += Double.valueOf(m_items.get(i).m_volume);
            } catch (NumberFormatException ignored) {

            }
        }
        return sumVolume;
    }


    // result in m^3
    public double getTotalVolume_m3(VolumeCalculator calc) {
        // The unit comes from the calculator; board feet are converted to cubic feet first and
        // then to cubic meters, and any other unit yields 0.
        VolumeUnit tempUnit = calc.cubicUnits();
        if (tempUnit == VolumeUnit.Cubic_meters) {
            return getTotalVolume();
        }
        if (tempUnit == VolumeUnit.Cubic_feet) {
            return VolumeCalculator.ft3_to_m3(getTotalVolume());
        }
        if (tempUnit == VolumeUnit.Board_feet)
            return VolumeCalculator.ft3_to_m3(VolumeCalculator.BF_to_ft3(getTotalVolume()));
        return 0.0;
    }


    public double getTotalVolume_ft3(VolumeCalculator calc) {
        // Same unit dispatch as the m3 version, but with cubic feet as the target; an unknown unit
        // yields 0.
        VolumeUnit tempUnit = calc.cubicUnits();
        if (tempUnit == VolumeUnit.Cubic_feet) {
            return getTotalVolume();
        }
        if (tempUnit == VolumeUnit.Cubic_meters) {
            return VolumeCalculator.m3_to_ft3(getTotalVolume());
        }
        if (tempUnit == VolumeUnit.Board_feet) return VolumeCalculator.BF_to_ft3(getTotalVolume());
        return 0.0;
    }


    public double getAverageDiameter() {
        double sumTop = 0;
        int num = 0;
        double sumBottom;

        for(TimberItem element : m_items) {
            try {
                // The count is added after parsing, so an item whose diameter does not parse
                // stays out of the divisor. The result is weighted by count: 30 cm x2 and 40 cm
                // x1 give (60+40)/3 = 33.33.
                sumTop += Double.valueOf(element.m_diameter) * element.m_count;
                num += element.m_count;
            } catch (NumberFormatException ignored) {

            }
        }

        sumBottom = num;

        // Guards the division when no diameter parsed or the counts sum to zero or less.
        if (num <= 0) return 0.0;

        return sumTop / sumBottom;
    }


    // returns total number of trees (sum of all pieces)
    public int getTotalCount() {
        // Counts pieces, not items: two items with counts 3 and 4 give 7.
        int sum = 0;

        for (TimberItem element : m_items) {
            sum += element.m_count;
        }

        return sum;
    }

    /**
     * Uses the same window of the last num items as getTotalVolume(int), so removeLastFromArray
     * can report matching counts and volumes.
     */
    public int getCount(int num) {
        int sum = 0;
        int limitIndex = m_items.size();
        int startIndex = limitIndex - num;
        if (startIndex < 0) return 0;
        for (int i = startIndex; i < limitIndex; i++) {
            sum += m_items.get(i).m_count;
        }
        return sum;
    }


    // remove number at the end of an array
    RemovedItems removeLastFromArray(int num)
    {
        // The totals are taken before the items are removed, because they are read from the items
        // themselves.
        RemovedItems removedItems = new RemovedItems();

        // num equal to the size goes to the else branch, whose sublist starts at 0 and so also
        // empties the list; num must not be negative for subList.
        if (num > m_items.size()) {
            removedItems.num = getTotalCount();
            removedItems.vol = getTotalVolume();
            m_items.clear();
        } else {
            removedItems.num = getCount(num);
            removedItems.vol = getTotalVolume(num);
            // Clearing the subList view removes those items from m_items in place.
            m_items.subList(m_items.size() - num, m_items.size()).clear();
        }

        return removedItems;
    }


    public void clear() {
        // The location is kept; only the items and the header are reset.
        m_items.clear();
        m_header.clear();
    }


    /**
     * Returns true at the first item with a non-empty species; an empty list gives false. The
     * other isAny methods below follow the same pattern for their own field.
     */
    public Boolean isAnyTreeSpecies()
    {
        for(TimberItem item: m_items)
        {
            if (!item.m_species.isEmpty()) return true;
        }
        return false;
    }

    public Boolean isAnyTreeQuality()
    {
        for(TimberItem item: m_items)
        {
            if (!item.m_quality.isEmpty()) return true;
        }
        return false;
    }


    public Boolean isAnyTreeAssortiment()
    {
        for(TimberItem item: m_items)
        {
            if (!item.m_assortiment.isEmpty()) return true;
        }
        return false;
    }


    /**
     * Compares every item with the first one, so an empty list or a list with a single standard
     * returns false.
     */
    public Boolean isMultipleStandards() {
        if (m_items.isEmpty()) return false;
        VolumeStandard tempStandard = m_items.get(0).m_standard;
        for (TimberItem item : m_items) {
            if (item.m_standard != tempStandard) return true;
        }
        return false;
    }


    public Boolean isAnyTag()
    {
        for(TimberItem item: m_items)
        {
            if (!item.m_tag.isEmpty()) return true;
        }
        return false;
    }


    public Boolean isAnyComment() {
        for (TimberItem item : m_items) {
            if (!item.m_comment.isEmpty()) return true;
        }
        return false;
    }


    public Boolean isAnyBark() {
        for (TimberItem item : m_items) {
            if (!item.m_bark.isEmpty()) return true;
        }
        return false;
    }


    public Boolean isAnyVolumeRemovalRelative() {
        for (TimberItem item : m_items) {
            if (!item.m_volumeRemovalRelative.isEmpty()) return true;
        }
        return false;
    }


    public String locationUrlGet()
    {
        // The coordinates are ignored until isValid is set, so callers get an empty string rather
        // than a URL for the default position.
        if (!m_location.isValid) return "";
        return  "http://www.google.com/maps/place/"+
                m_location.latitude+","+
                m_location.longitude;
    }


    /**
     * Inner class, so each instance belongs to a TimberList; isValid starts false and the preset
     * coordinates stay in place until they are assigned.
     */
    public class Location {
        public boolean isValid;
        public double latitude;
        public double longitude;

        public Location() {
            isValid = false;
            latitude = 45.83732887;
            longitude = 14.41636171;
        }
    }


    /**
     * Collects distinct non-empty species in order of first appearance; contains scans the list,
     * so the cost grows with items times distinct values.
     */
    public ArrayList<String> getTreeSpeciesList()
    {

        ArrayList<String> list = new ArrayList<>();

        for(TimberItem item: m_items)
        {
            if(!item.m_species.isEmpty() && !list.contains(item.m_species)) list.add(item.m_species);
        }

        return list;
    }


    public ArrayList<String> getQualityList()
    {

        ArrayList<String> list = new ArrayList<>();

        for(TimberItem item: m_items)
        {
            if(!item.m_quality.isEmpty() && !list.contains(item.m_quality)) list.add(item.m_quality);
        }

        return list;

    }

    public ArrayList<String> getAssortimentList()
    {
        ArrayList<String> list = new ArrayList<>();
        for (TimberItem item: m_items)
        {
            if(!item.m_assortiment.isEmpty() && !list.contains(item.m_assortiment)) list.add(item.m_assortiment);
        }
        return list;
    }


    /**
     * Leaves out NOT_DEFINED, so items without a chosen standard add no entry.
     */
    public ArrayList<VolumeStandard> getStandardsList() {
        ArrayList<VolumeStandard> list = new ArrayList<>();
        for (TimberItem item: m_items) {
            if ((item.m_standard != VolumeStandard.NOT_DEFINED) && !list.contains(item.m_standard)) list.add(item.m_standard);
        }
        return list;
    }


    /**
     * Each all* flag turns off its filter. For example, species "Oak" with allQualities,
     * allStandards and allAssortiments true matches every Oak item of any quality, standard and
     * assortiment.
     */
    public PartVol getSumVolume(String species, String quality, VolumeStandard standard,
                                VolumeCalculator calc, boolean allSpecies, boolean allQualities, boolean allStandards,
                                String assortiment, boolean allAssortiments)
    {
        double msum = 0.0;
        int mnum = 0;

        for(TimberItem item: m_items)
        {
            if ((allSpecies || item.m_species.equals(species)) && (allQualities || item.m_quality.equals(quality)) &&
                (allStandards || item.m_standard.equals(standard)) &&
                (allAssortiments || item.m_assortiment.equals(assortiment)))
            {
                try
                {
                    msum = msum + Double.valueOf(item.m_volume);

                } catch (NumberFormatException ignored){}

                // The count is added even when the volume did not parse, so num can be above 0
                // while the summed volume is 0.
                mnum += item.m_count;
            }
        }

        String mvol = "";
        if (mnum > 0) mvol = calc.getVolumeStr(msum);

        PartVol partVol = new PartVol();
        partVol.num = mnum;
        partVol.sum = mvol;

        return partVol;
    }


    /**
     * Compares two measurements as numbers; text that does not parse, such as an empty value, is
     * compared as text.
     */
    private static int compareValues(String a, String b)
    {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException ignored) {
            // If either side fails to parse, both are compared as text, so an empty value sorts
            // before "5".
            return a.compareTo(b);
        }
    }

    /**
     * Returns {min, max} as stored strings, or null for an empty list. Because of the text
     * fallback, an empty diameter counts as the minimum.
     */
    public String[] findMinMaxDiameter()
    {
        if(m_items.isEmpty()) return null;

        String max = m_items.get(0).m_diameter;
        String min = m_items.get(0).m_diameter;

        for(TimberItem item:m_items)
        {
            String d = item.m_diameter;

            // Values are compared as numbers, so 9 is below 12.
            if(compareValues(d, max) > 0)
            {
                max=d;
            }

            if(compareValues(d, min) < 0)
            {
                min=d;
            }
        }

        return new String[] {min, max};
    }


    public String[] findMinMaxLength()
    {

        if(m_items.isEmpty()) return null;

        String max = m_items.get(0).m_length;
        String min = m_items.get(0).m_length;

        for(TimberItem item:m_items)
        {
            String d = item.m_length;

            if(compareValues(d, max) > 0)
            {
                max=d;
            }

            if(compareValues(d, min) < 0)
            {
                min=d;
            }
        }

        return new String[] {min, max};

    }


    public String[] findMinMaxWidth() {

        if(m_items.isEmpty()) return null;

        String max = m_items.get(0).m_width;
        String min = m_items.get(0).m_width;

        for(TimberItem item:m_items)
        {
            String d = item.m_width;

            // The isEmpty checks let a real value replace an empty starting value. Widths "",
            // "10", "8" give max "10", because "10" sorts after "" as text, and min "10" then "8",
            // so the result is {"8", "10"}.
            if((compareValues(d, max) > 0) || max.isEmpty())
            {
                max=d;
            }

            if((compareValues(d, min) < 0) || min.isEmpty())
            {
                min=d;
            }
        }
        return new String[] {min, max};
    }


    /**
     * Uses the same rule as findMinMaxWidth, so an empty thickness on the first item does not stay
     * as the min or max once a real value follows.
     */
    public String[] findMinMaxThickness() {

        if(m_items.isEmpty()) return null;

        String max = m_items.get(0).m_thickness;
        String min = m_items.get(0).m_thickness;

        for(TimberItem item:m_items)
        {
            String d = item.m_thickness;

            if((compareValues(d, max) > 0) || max.isEmpty())
            {
                max=d;
            }

            if((compareValues(d, min) < 0) || min.isEmpty())
            {
                min=d;
            }
        }
        return new String[] {min, max};
    }
}
