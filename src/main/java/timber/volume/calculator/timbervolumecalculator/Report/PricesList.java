/*
 * Holds one price table, which has per-unit prices keyed either by assortiment or by species and
 * quality, plus a currency and a tax percent, and turns a TimberList's summed volumes into a money
 * total. Each table is stored as Gson JSON in the default SharedPreferences under one of two keys,
 * chosen by a price id. Loading puts back the transient Context and recreates any absent list. The
 * on/off flags and the selected id are kept as separate preference entries. calculateTotalPrice
 * reads the assortiment flag through the stored Context, so m_c must be set before pricing. Prices
 * stay strings until they are multiplied.
 */
package timber.volume.calculator.timbervolumecalculator.Report;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.TimberList;

public class PricesList {

    /**
     * Preference keys shared by all readers and writers; changing a value makes data saved under
     * the old key unreachable.
     */
    public class Constants{
        public static final String shared_preff_PricesList_selling = "pricesList";
        public static final String shared_preff_isPricesOn         = "isPricesOn_speciesQualityBasic";
        public static final String shared_preff_PricesList_buying  = "pricesListBuying";
        public static final String shared_preff_isPricesOn_assortiments = "isPricesOn_assortiments";

        public static final String shared_preff_selected_pricesId = "pricesId";
    }

    /**
     * Serialized together with m_tax and both price lists.
     */
    public String                       m_currency   = "€";
    /**
     * Percentage, not a factor: 20.0 adds 20% in calculateTotalPrice.
     */
    public Double                       m_tax        = 0.0;
    /**
     * Stored JSON names this list "m_prices", so saved data keeps loading only while this
     * annotation stays.
     */
    @SerializedName("m_prices")
    List<PriceSpeciesQuality>           m_priceSpeciesQualities;
    List<PriceAssortiment>              m_priceAssortiments;
    /**
     * transient keeps Gson from writing it; loadFromSharedPreferences assigns it again after
     * parsing.
     */
    public transient Context             m_c;

    public PricesList(Context c){
        m_priceSpeciesQualities = new ArrayList<PriceSpeciesQuality>();
        m_priceAssortiments = new ArrayList<PriceAssortiment>();
        m_c = c;
    }

    /**
     * Picks one grouping of the timber list, asks TimberList for the summed volume of each group,
     * multiplies it by the matching unit price, rounds each product to cents and adds the products
     * up. Tax is applied optionally at the end.
     */
    public  Double                       calculateTotalPrice(TimberList timberList, VolumeCalculator volCalc, Boolean includeTax) {

        // Passed as the standard in branches that do not split the volume by standard.
        final VolumeCalculator.VolumeStandard baseStandard = VolumeCalculator.VolumeStandard.NOT_DEFINED;

        ArrayList<String> assortiments = timberList.getAssortimentList();
        ArrayList<String> species = timberList.getTreeSpeciesList();
        ArrayList<String> qualities = timberList.getQualityList();
        ArrayList<VolumeCalculator.VolumeStandard> standards = timberList.getStandardsList();

        // Computed before the empty strings are appended below, so they reflect only the list's
        // real contents.
        Boolean hasAssortiments = !assortiments.isEmpty();
        Boolean hasSpecies =  !species.isEmpty();
        Boolean hasQualities =  !qualities.isEmpty();
        Boolean pricesOn = true;
        Boolean hasStandards = !standards.isEmpty();

        // The extra "" entries make each loop also query an empty-name group, which is priced by
        // entries stored with an empty species, quality or assortiment.
        species.add("");
        qualities.add("");
        assortiments.add("");

        Double calculatedPrice = 0.0;
        // Branch order sets the precedence. Assortiment pricing applies only when assortiments
        // exist and their flag is on. Otherwise the first matching combination of species,
        // standards and qualities wins. If none matches, the total stays 0.0.
        if (hasAssortiments && isPricesOn_assortiments(m_c)) {

            for (String assortiment : assortiments) {

                TimberList.PartVol pl = timberList.getSumVolume("", "", baseStandard, volCalc, true, true, true, assortiment, false);
                if(pl.num > 0) {
                    Double part = TimberReport.toDouble(pl.sum);
                    if (pricesOn) {
                        // Rounds each group to cents: price 45.5 times volume 1.234 is 56.147;
                        // times 100 that is 5614.7, which rounds to 5615, giving 56.15.
                        part = Math.round(TimberReport.toDouble(getPrice_Assortiment(assortiment)) * part * 100.0) / 100.0;
                        calculatedPrice += part;
                    }
                }
            }


        }
        else if (hasSpecies && hasQualities) {

            for (String sp : species) {

                //skip combinations with no counts
                if (timberList.getSumVolume(sp, "", baseStandard, volCalc, false, true, true,"", true).num <= 0)
                    continue;

                for (String quality : qualities) {

                    TimberList.PartVol pl = timberList.getSumVolume(sp, quality, baseStandard, volCalc, false, false, true,"", true);
                    if(pl.num > 0) {
                        Double part = TimberReport.toDouble(pl.sum);
                        if (pricesOn) {
                            part = Math.round(TimberReport.toDouble(getPrice_speciesQuality(sp, quality)) * part * 100.0) / 100.0;
                            calculatedPrice += part;
                        }
                    }
                }
            }
        }
        else if (hasSpecies) {

            for (String sp : species) {

                TimberList.PartVol pl = timberList.getSumVolume(sp, "", baseStandard, volCalc, false, true, true,"", true);
                if(pl.num > 0) {
                    Double part = TimberReport.toDouble(pl.sum);
                    if (pricesOn) {
                        part = Math.round(TimberReport.toDouble(getPrice_speciesQuality(sp, "")) * part * 100.0) / 100.0;
                        calculatedPrice += part;
                    }
                }
            }
        }

        else if (hasStandards && hasQualities) {

            // Volumes are split by standard, but the price lookup uses an empty species, so only
            // the quality selects the price.
            for (VolumeCalculator.VolumeStandard standard : standards) {
                //skip combinations with no counts
                if (timberList.getSumVolume("", "", standard, volCalc, true, true, false,"", true).num <= 0)
                    continue;

                for (String quality : qualities) {
                    TimberList.PartVol pl = timberList.getSumVolume("", quality, standard, volCalc, true, false, false,"", true);
                    if(pl.num > 0) {
                        Double part = TimberReport.toDouble(pl.sum);

                        if (pricesOn) {
                            part = Math.round(TimberReport.toDouble(getPrice_speciesQuality("", quality)) * part * 100.0) / 100.0;
                            calculatedPrice += part;
                        }
                    }
                }
            }
        }
        else if (hasStandards) {
            for (VolumeCalculator.VolumeStandard standard : standards) {
                TimberList.PartVol pl = timberList.getSumVolume("", "", standard, volCalc, true, true, false,"", true);
                if(pl.num > 0) {
                    Double part = TimberReport.toDouble(pl.sum);

                    if (pricesOn) {
                        // Every standard is priced by the single entry whose species and quality
                        // are both empty.
                        part = Math.round(TimberReport.toDouble(getPrice_speciesQuality("", "")) * part * 100.0) / 100.0;
                        calculatedPrice += part;
                    }
                }
            }
        }
        else if (hasQualities) {

            for (String quality : qualities) {

                TimberList.PartVol pl = timberList.getSumVolume("", quality, baseStandard, volCalc, true, false, true,"", true);
                if(pl.num > 0) {
                    Double part = TimberReport.toDouble(pl.sum);
                    if (pricesOn) {
                        part = Math.round(TimberReport.toDouble(getPrice_speciesQuality("", quality)) * part * 100.0) / 100.0;
                        calculatedPrice += part;
                    }
                }
            }

        }

        if(pricesOn && includeTax) {

            // Tax is rounded to cents separately: with a total of 100.00 and m_tax 20, 20 × 100 /
            // 100 = 20.00, giving 120.00.
            calculatedPrice = calculatedPrice + Math.round(m_tax * calculatedPrice / 100.0 * 100.0) / 100.0;
        }

        return calculatedPrice;
    }

    public Boolean isTax(){
        // The small threshold treats near-zero leftovers such as 0.0001 as no tax.
        if(m_tax > 0.001)
            return true;
        else
            return false;
    }

    /**
     * Linear search where the first exact, case-sensitive match wins. It returns "" when no entry
     * exists.
     */
    public String getPrice_Assortiment(String assortiment) {

        for(PriceAssortiment pa : m_priceAssortiments){

            if (assortiment.equals(pa.assortiment))
                return pa.value;
        }

        return "";
    }

    /**
     * Both keys must match exactly; an entry stored for ("Oak", "") is not found by ("Oak", "A").
     */
    public String getPrice_speciesQuality(String specie, String quality){

        for(PriceSpeciesQuality pq : m_priceSpeciesQualities){

            if (specie.equals(pq.species) && quality.equals(pq.quality))
                return pq.value;
        }

        return "";
    }

    /**
     * Despite the name, this replaces: every entry with the same species and quality is dropped,
     * then the new one is added. An empty price therefore only deletes.
     */
    void insert_if_not_exists_speciesAndQuality(String specie, String quality, String price){

        // Matches are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        List<PriceSpeciesQuality> toRemove = new ArrayList<PriceSpeciesQuality>();

        for (PriceSpeciesQuality pq : m_priceSpeciesQualities) {
            if (specie.equals(pq.species) && quality.equals(pq.quality))
                toRemove.add(pq);
        }

        for (PriceSpeciesQuality pq : toRemove) {
            m_priceSpeciesQualities.remove(pq);
        }

        if(!price.isEmpty()) {
            PriceSpeciesQuality priceSpeciesQuality = this.new PriceSpeciesQuality();
            priceSpeciesQuality.quality = quality;
            priceSpeciesQuality.species = specie;
            priceSpeciesQuality.value = price;

            m_priceSpeciesQualities.add(priceSpeciesQuality);
        }
    }

    /**
     * Same replace-or-delete rule as the species-quality version, keyed by assortiment alone.
     */
    void insert_if_not_exists_assortiment(String assortiment, String price){

        List<PriceAssortiment> toRemove = new ArrayList<PriceAssortiment>();

        for (PriceAssortiment assortimentPricePair : m_priceAssortiments) {
            if (assortiment.equals(assortimentPricePair.assortiment))
                toRemove.add(assortimentPricePair);
        }

        for (PriceAssortiment assortimentPricePair : toRemove) {
            m_priceAssortiments.remove(assortimentPricePair);
        }

        if(!price.isEmpty()) {
            PriceAssortiment assortimentPricePair = this.new PriceAssortiment();
            assortimentPricePair.assortiment = assortiment;
            assortimentPricePair.value = price;

            m_priceAssortiments.add(assortimentPricePair);
        }
    }

    public static Boolean isAnyPricesOn(Context c){
        return isPricesOn_speciesQualityBasic(c) || isPricesOn_assortiments(c);
    }

    public static Boolean isPricesOn_speciesQualityBasic(Context c){

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Missing key means prices are off.
        return sharedPrefs.getBoolean(Constants.shared_preff_isPricesOn, false);
    }

    public static void    save_isPricesOn_speciesQualityBasic(Boolean pricesOn, Context context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(Constants.shared_preff_isPricesOn, pricesOn);
        // commit writes synchronously and its boolean result is ignored.
        editor.commit();
    }

    public static Boolean isPricesOn_assortiments(Context c){

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        return sharedPrefs.getBoolean(Constants.shared_preff_isPricesOn_assortiments, false);
    }

    public static void    save_isPricesOn_assortiments(Boolean pricesOn, Context context){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(Constants.shared_preff_isPricesOn_assortiments, pricesOn);
        editor.commit();
    }

    /**
     * Serializes the whole table, including currency and tax, over whatever was stored under the
     * key for pricesId.
     */
    public static void                   saveToSharedPreferences(PricesList pl, Context applicationContext, int pricesId){
        String listKey = listKeyGet(pricesId);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = sharedPref.edit();

        Gson gson=new Gson();
        String listJson = gson.toJson(pl);
        editor.putString(listKey, listJson);
        editor.commit();
    }

    public static void                   saveSelectedPriceId(Context c, int selectedPriceId){

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(Constants.shared_preff_selected_pricesId, selectedPriceId);
        editor.commit();
    }

    public static int                    loadSelectedPriceId(Context c){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        // Defaults to 0, which listKeyGet maps to the selling list.
        return sharedPrefs.getInt(Constants.shared_preff_selected_pricesId, 0);
    }

    /**
     * Never returns null: a missing key yields an empty JSON string, and a parse failure is
     * swallowed, so either way a fresh empty table is used.
     */
    public static PricesList loadFromSharedPreferences(Context c, int pricesId){

        String listKey = listKeyGet(pricesId);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);

        PricesList pl = null;
        Gson gson=new Gson();
        String listJson = sharedPrefs.getString(listKey, "");

        try {
            pl = gson.fromJson(listJson, PricesList.class);
        }
        catch (IllegalStateException e){

        }
        catch (JsonSyntaxException e){

        }

        if(pl == null){
            pl = new PricesList(c);
        }
        // Needed before calculateTotalPrice, which reads preferences through m_c.
        pl.m_c = c;

        // A list absent from the stored JSON can arrive as null; empty lists are substituted so
        // lookups can iterate safely.
        if(pl.m_priceSpeciesQualities == null){
            pl.m_priceSpeciesQualities = new ArrayList<PricesList.PriceSpeciesQuality>();
        }

        if(pl.m_priceAssortiments == null){
            pl.m_priceAssortiments = new ArrayList<PricesList.PriceAssortiment>();
        }

        return pl;
    }

    public static PricesList loadFromSharedPreferences(Context c){

        int pricesId = loadSelectedPriceId(c);
        return  loadFromSharedPreferences(c, pricesId);
    }

    /**
     * Only id 1 selects the buying list; every other id, including 0 and negative ids, selects the
     * selling list.
     */
    static String                        listKeyGet(int pricesId){

        if (pricesId == 1)
            return Constants.shared_preff_PricesList_buying;
        else
            return Constants.shared_preff_PricesList_selling;
    }

    /**
     * Orders by assortiment ignoring case; comparing against any other type throws
     * ClassCastException from the cast.
     */
    class PriceAssortiment implements Comparable{

        String assortiment;
        String  value;

        @Override
        public int compareTo(Object another) {

            PriceAssortiment ano = (PriceAssortiment)another;
            return assortiment.compareToIgnoreCase(ano.assortiment);
        }
    }

    class PriceSpeciesQuality implements Comparable{

        String species;
        String quality;
        String  value;

        @Override
        public int compareTo(Object another) {
            PriceSpeciesQuality ano = (PriceSpeciesQuality)another;
            // Compares species followed by quality as one string ignoring case, so ("Oak", "A")
            // and ("oak", "a") compare equal.
            String s = ano.species + ano.quality;
            String s2 = species + quality;
            return s2.compareToIgnoreCase(s);
        }
    }
}
