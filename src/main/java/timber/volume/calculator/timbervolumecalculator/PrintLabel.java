/*
 * Turns a timber list into the text lines of a printed label. create fills one field per line,
 * each made of a localized caption, a colon and a value, passed through
 * BluetoothPrinterUtil.toASCII. Species, quality, packet and the three dimension ranges are filled
 * only when their source data is present, and otherwise stay empty strings. Item count and total
 * volume are always filled. Dimension ranges print as min-max, or as one value when both ends
 * match, followed by the calculator's unit suffix.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.content.Context;

import java.util.ArrayList;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;

public class PrintLabel {
    public String packetName = "";
    public String quality = "";
    public String species = "";
    public String diameter = "";
    public String thickness = "";
    public String length = "";
    public String numOfItems = "";
    public String volume = "";
    public boolean isDemo = false;

    /**
     * Joins the entries with a bare comma, e.g. ["Oak", "Pine"] gives "Oak,Pine"; an empty list
     * gives an empty string.
     */
    public static String joinListToString(ArrayList<String> data)
    {
        StringBuilder sb = new StringBuilder();
        int i,end = data.size();
        for (i=0;i<end;i++)
        {
            sb.append(data.get(i));
            if (i<end-1)
                sb.append(",");
        }
        return sb.toString();
    }

    public static PrintLabel create(TimberList list, Context context, VolumeCalculator volumeCalc, String packetName)
    {
        PrintLabel printLabel = new PrintLabel();

        // packetName must not be null; an empty name leaves the packet line empty.
        if(!packetName.isEmpty()) {
            printLabel.packetName = BluetoothPrinterUtil.toASCII(context.getResources().getString(R.string.Packet) + ": " + packetName);
        }

        ArrayList<String> names = list.getTreeSpeciesList();
        if(!names.isEmpty()) {
            String species = joinListToString(names);
            printLabel.species = BluetoothPrinterUtil.toASCII(context.getResources().getString(R.string.TreeSpecies) + ": " + species);
        }

        names = list.getQualityList();
        if(!names.isEmpty()) {
            String quality = joinListToString(names);
            printLabel.quality = BluetoothPrinterUtil.toASCII(context.getResources().getString(R.string.TreeQuality) + ": " + quality);
        }

        String diameters[] = list.findMinMaxDiameter();
        // The arrays are read at indexes 0 and 1, so they must hold at least two entries; the line
        // is skipped when the array is null or both ends are empty. With one end empty, e.g. {"",
        // "40"}, the range prints as "-40".
        if(diameters != null && !(diameters[0].isEmpty() && diameters[1].isEmpty())) {
            String diamMinMax = diameters[0] + "-" + diameters[1];
            // Equal ends collapse to one value: {"30", "30"} prints "30" rather than "30-30".
            if(diameters[0].equals(diameters[1]))
                diamMinMax = diameters[0];
            printLabel.diameter = BluetoothPrinterUtil.toASCII(context.getResources().getString(R.string.diameter) + ": "
                    + diamMinMax + volumeCalc.diameterUnitsAscii());
        }

        String thicknesses[] = null;
        thicknesses = list.findMinMaxThickness();
        if(thicknesses != null && !(thicknesses[0].isEmpty() && thicknesses[1].isEmpty())) {
            String thicknessMinMax = thicknesses[0] + "-" + thicknesses[1];
            if(thicknesses[0].equals(thicknesses[1]))
                thicknessMinMax = thicknesses[0] ;

            printLabel.thickness = BluetoothPrinterUtil.toASCII(context.getResources().getString(R.string.thickness) + ": "
                    + thicknessMinMax+ volumeCalc.thicknessUnitsAscii());
        }

        // The count line is written even when the list is empty.
        printLabel.numOfItems = BluetoothPrinterUtil.toASCII(context.getResources().getString(R.string.Items)+": " + list.getTotalCount());

        String lengths[] = list.findMinMaxLength();
        if(lengths != null && !(lengths[0].isEmpty() && lengths[1].isEmpty())) {
            String lengthMinMax = lengths[0] + "-" + lengths[1];
            if(lengths[0].equals(lengths[1]))
                lengthMinMax = lengths[0];

            printLabel.length = BluetoothPrinterUtil.toASCII(context.getResources().getString(R.string.length) + ": " + lengthMinMax +
                    volumeCalc.lengthUnitsAscii());
        }

        String volumeStr = volumeCalc.getVolumeStr(list.getTotalVolume());
        printLabel.volume = BluetoothPrinterUtil.toASCII(context.getResources().getString(R.string.totalVolumen_short)+": "+
                volumeStr + volumeCalc.cubicUnitsAsciiStr());

        return printLabel;
    }
}
