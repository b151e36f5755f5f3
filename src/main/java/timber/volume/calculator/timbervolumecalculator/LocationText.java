/*
 * Formats a latitude and longitude as hemisphere letters with degrees, minutes and seconds, with
 * the latitude on the first line and the longitude on the second.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.location.Location;

public class LocationText {

    public static String convert( double latitude, double longitude ) {
        StringBuilder builder = new StringBuilder();

        // Zero counts as north here, and as east for longitude below.
        if ( latitude < 0.0d )
            builder.append("S ");
        else
            builder.append("N ");

        // Location.convert with FORMAT_SECONDS yields "degrees:minutes:seconds". The absolute
        // value is passed so the sign is carried only by the letter; for example, -33.5 gives "S
        // 33°30'" followed by the seconds.
        String[] lat = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS).split(":");
        builder.append(lat[0]).append("\u00B0")
                .append(lat[1]).append("'")
                .append(lat[2]).append("\"")
                .append("\n");

        if( longitude < 0.0d)
            builder.append("W ");
        else
            builder.append("E ");

        String[] lng = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS).split(":");
        builder.append(lng[0]).append("\u00B0")
                .append(lng[1]).append("'")
                .append(lng[2]).append("\"");

        return builder.toString();
    }

}
