/*
 * Pairs a species name, empty for the default, with its bark table.
 */
package timber.volume.calculator.timbervolumecalculator.AutoBark;

import java.util.ArrayList;
import java.util.List;

public class DiameterBarks {
    List<DiameterBark> mList = new ArrayList<DiameterBark>();
    String mSpecies = "";
}
