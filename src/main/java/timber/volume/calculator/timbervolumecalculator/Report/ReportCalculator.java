/*
 * Builds a tabular report from a TimberList. Items are grouped by identical assortiment, species
 * and quality, and each group's count and volume are summed. Each group is then priced from the
 * PricesList, and a total row is accumulated. The three collaborators are given at construction
 * and only read.
 */
package timber.volume.calculator.timbervolumecalculator.Report;

import java.util.Locale;
import java.util.Vector;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.TimberList;

public class ReportCalculator {

    TimberList        mTimberList;
    VolumeCalculator  mVolumeCalculator;
    PricesList        mPricesList;

    public ReportCalculator(TimberList timberList, VolumeCalculator volumeCalculator, PricesList pricesList){

        mTimberList = timberList;
        mVolumeCalculator = volumeCalculator;
        mPricesList = pricesList;
    }

    /**
     * Grouping always uses all three keys; classifyByAssortiment only chooses which price lookup
     * applies to each group.
     */
    public Report classifyList(boolean classifyByAssortiment){

        Vector<Classification> classifications = new Vector<Classification>();

        for(TimberItem ti : mTimberList.m_items){

            ClassificationType classType =  new ClassificationType();
            classType.assortiment = ti.m_assortiment;
            classType.species = ti.m_species;
            classType.quality = ti.m_quality;

            boolean foundExisting = false;

            // Linear search over existing groups, so groups keep the order in which their first
            // item appears.
            for(Classification cl : classifications) {
                if (cl.classificationType.isSame(classType)) {
                    cl.count += ti.m_count;

                    // An unparsable volume string is skipped while its count is still added; a new
                    // group whose first volume fails to parse starts at 0.0.
                    try {
                        cl.volume += Double.valueOf(ti.m_volume);
                    }
                    catch (NumberFormatException ex){

                    }

                    foundExisting = true;
                    break;
                }
            }

            if (foundExisting == false){

                Classification cl = new Classification();
                cl.classificationType = classType;
                cl.count = ti.m_count;
                try {
                    cl.volume = Double.valueOf(ti.m_volume);
                }
                catch (NumberFormatException ex){

                }

                classifications.add(cl);
            }
        }

        Classification sum = new Classification();

        for(Classification cl : classifications){

            cl.volumeStr = mVolumeCalculator.getVolumeStr(cl.volume);

            String price = "";
            if(classifyByAssortiment){
                price = mPricesList.getPrice_Assortiment(cl.classificationType.assortiment);
            }
            else {
                price = mPricesList.getPrice_speciesQuality(cl.classificationType.species, cl.classificationType.quality);
            }
            cl.pricePerUnit = price;

            Double priceValue = 0.0;
            if (!price.isEmpty())
                priceValue = TimberReport.toDouble(price);

            // Example: a group of 3.5 m³ at price "40" gives 140.00; an empty price counts as 0.
            double priceTotal = Math.round(priceValue * cl.volume * 100.0) /100.0;
            // Locale.ROOT keeps a dot as the decimal separator whatever the device locale is.
            cl.priceStr = String.format(Locale.ROOT, "%.2f", priceTotal);

            sum.count += cl.count;
            sum.volume += cl.volume;
            // Adds the already rounded group totals, so the total row equals the sum of the
            // displayed rows; the total's classificationType stays null.
            sum.price += priceTotal;
        }

        sum.volumeStr = mVolumeCalculator.getVolumeStr(sum.volume);
        sum.priceStr = String.format(Locale.ROOT, "%.2f", sum.price);

        Report report = new Report();
        report.classifications = classifications;
        report.total = sum;

        return report;
    }

    public class Classification {

        public ClassificationType classificationType;
        public int count = 0;
        public double volume = 0.0;
        public String volumeStr = "";
        public String pricePerUnit = "";
        public double price = 0.0;
        public String priceStr = "";

    }

    public class ClassificationType {

        public String assortiment = "";
        public String species = "";
        public String quality = "";

        public boolean isSame(ClassificationType classType) {
            return assortiment.equals(classType.assortiment) && species.equals(classType.species) && quality.equals(classType.quality);
        }
    }

    public class Report {
        public Vector<Classification> classifications = new Vector<Classification>();
        public Classification total = new Classification();
    }
}
