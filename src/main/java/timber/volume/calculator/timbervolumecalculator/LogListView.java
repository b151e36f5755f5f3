/*
 * Shows the timber item list as rows of a TableLayout that the main activity owns. Child 0 holds a
 * summary text, child 1 the column headings, and each item below them takes two rows: a value row
 * and a comment row. New items are inserted at index 2, so the newest item is on top and older
 * pairs shift down by two. Long-pressing either row of an item maps its position back to an item
 * index and opens a confirmation dialog that may start the edit screen. setTotalValue rebuilds the
 * summary text from the activity's settings and list, and the summary row it writes to is appended
 * by the constructor.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;
import timber.volume.calculator.timbervolumecalculator.Report.PricesList;
import timber.volume.calculator.timbervolumecalculator.Report.TimberItem;

public class LogListView {
    /**
     * Owning activity; it supplies resources, text size, settings flags and the shared item list
     * used by every method here.
     */
    MainActivity m_mainActivity;

    /**
     * Finds the table and appends the summary row. If the table starts empty, that row becomes
     * child 0, which setTotalValue and the index arithmetic for headings and items depend on.
     */
    public LogListView(MainActivity activity, VolumeCalculator volumeCalc){
        m_mainActivity = activity;
        m_ListtableLayout = m_mainActivity.findViewById(R.id.ListTableLayout);
        m_volumeCalc = volumeCalc;
        addToList_totalValue();
    }

    TableLayout m_ListtableLayout;

    VolumeCalculator m_volumeCalc;

    private void manageBlinkEffect_onAdd(TableRow targetRow){
        int colorFrom = 0;
        int colorTo = m_mainActivity.getResources().getColor(R.color.colorOnAddRow);
        // Animates the background from 0 (fully transparent) to the highlight color and back. The
        // ArgbEvaluator set below interpolates each color channel separately, whereas plain
        // integer interpolation would pass through unrelated colors.
        ObjectAnimator colorAnimation = ObjectAnimator.ofInt(targetRow, "backgroundColor", colorFrom, colorTo, colorFrom);
        colorAnimation.setDuration(300); // milliseconds
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.start();
    }

    /**
     * Same transparent-to-color-to-transparent flash as the add blink, but with the edit color and
     * 500 ms instead of 300 ms. It is applied to both rows of an item when the item is
     * long-pressed.
     */
    private void manageBlinkEffect_onEdit(TableRow targetRow){
        int colorFrom = 0;
        int colorTo = m_mainActivity.getResources().getColor(R.color.colorOnEditRow);
        ObjectAnimator colorAnimation = ObjectAnimator.ofInt(targetRow, "backgroundColor", colorFrom, colorTo, colorFrom);
        colorAnimation.setDuration(500); // milliseconds
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.start();
    }

    /**
     * Adds one bold, right-aligned cell to an item's value row. The TextView is wrapped in a
     * LinearLayout with MATCH_PARENT width so the text aligns to the right edge of the whole
     * column cell, not just its own text width. Margins and text size match addHeadingToRow so
     * values line up under the captions.
     */
    void addValueToRow(TableRow row, String text ){
        LinearLayout ll = new LinearLayout(m_mainActivity);

        TextView tv = new TextView(m_mainActivity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_mainActivity.getTextSize_px_depends_onScrollView());
        tv.setGravity(Gravity.RIGHT);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(text);
        tv.getTextSize();

        LinearLayout.LayoutParams LLparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int params_margin = m_mainActivity.getResources().getDimensionPixelSize(R.dimen.scrollList_Heading_margins_ofs);
        LLparams.setMargins(params_margin, 0, params_margin, 0);
        ll.addView(tv, LLparams);
        ll.setGravity(Gravity.RIGHT);
        row.addView(ll);
    }

    /**
     * Fills an item's second row with one normal-weight cell spanning 5 columns, the most a value
     * row can have (#, length, width, thickness, volume). An empty text hides the row with GONE
     * rather than removing it, so the row keeps its index and the two-rows-per-item arithmetic
     * stays valid.
     */
    void addValueToSubRow(TableRow row, String text ){
        TextView tv = new TextView(m_mainActivity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_mainActivity.getTextSize_px_depends_onScrollView());
        tv.setGravity(Gravity.RIGHT);
        tv.setTypeface(null, Typeface.NORMAL);
        tv.setText(text);

        TableRow.LayoutParams TRparams = new TableRow.LayoutParams();
        TRparams.span = 5;
        {
            int params_margin = m_mainActivity.getResources().getDimensionPixelSize(R.dimen.scrollList_Heading_margins_ofs);
            TRparams.setMargins(params_margin, 0, params_margin, 0);// left,top,right,bottom
        }

        row.addView(tv, TRparams);

        if (text.isEmpty()){
            row.setVisibility(TableRow.GONE);
        }
    }

    /**
     * Joins non-empty parts with ", ": apendValue("", "Oak") gives "Oak", then apendValue("Oak",
     * "A") gives "Oak, A". An empty extra returns base unchanged.
     */
    String apendValue(String base, String extra){
        if (!extra.isEmpty()) {
            if(base.isEmpty())
                base = base + extra;
            else
                base = base + ", " + extra;
        }
        return base;
    }


    /**
     * Shows a Yes/No dialog describing the item at item_id in the shared list. Yes logs an
     * analytics event, then either starts EditItemActivity with the index as the "itemId" extra,
     * if the licence permits editing, or prompts for the professional version. No only closes the
     * dialog.
     */
    public void askEditItem(final int item_id) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Bundle params = new Bundle();
                        m_mainActivity.mFirebaseAnalytics.logEvent("edit_item_atempt", params);

                        if( m_mainActivity.m_licences.isEditItem_allowed() ) {
                            Intent editItemIntent = new Intent(m_mainActivity, EditItemActivity.class);
                            editItemIntent.putExtra("itemId", item_id);
                            m_mainActivity.startActivity(editItemIntent);
                        }else{
                            MainActivity.ask_to_get_professionVersion(m_mainActivity);
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        String msg = m_mainActivity.getResources().getString(R.string.AskEdit)+"\n";
        {//add item info:
            String msg_item="";
            // If the lookup yields null, msg_item stays empty and the dialog shows only the
            // question.
            TimberItem ti = m_mainActivity.m_timberList.m_items.get( item_id );
            if(ti!=null)
            {
                VolumeCalculator.CalculationType calculationType = m_mainActivity.calculationType();
                // The item's own number is included only when multiple-add mode is off.
                if(!m_mainActivity.isMultipleAdd())
                    msg_item=ti.m_id+".  |  ";
                msg_item += ti.m_length + " " + m_volumeCalc.lengthUnits() + "  |  ";

                // The second measure is width for sawn wood, circumference in circumference mode,
                // and diameter otherwise; sawn wood also appends thickness. E.g. a sawn item with
                // length 4, width 20, thickness 5 and count 3 gives "4 …  |  20 …  |  5 …  |  3✕
                // |  volume".
                String diameter = ti.m_diameter;
                if( calculationType==VolumeCalculator.CalculationType.Sawn_wood ){
                    diameter = ti.m_width;
                }
                diameter = (calculationType==VolumeCalculator.CalculationType.Circumference) ? ti.m_circumference : diameter;
                msg_item += diameter + " " + m_volumeCalc.diameterUnits()+ "  |  ";
                if( calculationType==VolumeCalculator.CalculationType.Sawn_wood ){
                    msg_item += ti.m_thickness + " " + m_volumeCalc.diameterUnits()+ "  |  ";
                }
                // The count appears only for items counted more than once.
                if( ti.m_count>1 ){
                    msg_item += ti.m_count + "✕" + "  |  ";
                }
                msg_item += ti.m_volume+" "+m_volumeCalc.cubicUnitsStr();
            }
            msg = msg + msg_item;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(m_mainActivity);
        builder.setMessage(msg)
                .setPositiveButton(m_mainActivity.getResources().getString(R.string.Yes), dialogClickListener)
                .setNegativeButton(m_mainActivity.getResources().getString(R.string.No), dialogClickListener)
                .show();

    }

    /**
     * Builds the two rows for one item and inserts them at indexes 2 and 3, directly under the
     * heading, so items added in sequence appear newest first. The cell order must match
     * addToList_Headings for the same isCountEnabled and calculationType: the # column appears
     * only without count and the ×N column only with it.
     */
    void addValuesToRow(final TimberItem ti, boolean blink, boolean isCountEnabled, VolumeCalculator.CalculationType calculationType){
        //first line:
        TableRow row = new TableRow(m_mainActivity);
        {   //add values:
            row.setClickable(true);
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Converts the row's position back to an item index. Value rows sit at even
                    // indexes 2, 4, 6…, so childIndex/2 is 1 for the newest item, giving size - 1.
                    // With 5 items, the row at index 6 gives 5 - 3 = 2. The following child is
                    // this item's comment row, which flashes along with it.
                    int childIndex = m_ListtableLayout.indexOfChild(v);
                    TableRow tr = (TableRow) v;
                    TableRow tr2 = (TableRow) m_ListtableLayout.getChildAt(childIndex+1);
                    manageBlinkEffect_onEdit( tr );
                    manageBlinkEffect_onEdit( tr2 );
                    int col_id = childIndex/2;
                    int item_id = m_mainActivity.m_timberList.m_items.size()-(col_id) ;
                    askEditItem(item_id);
                    return true;
                }
            });
            if (calculationType == VolumeCalculator.CalculationType.Sawn_wood){

                if(!isCountEnabled)
                    addValueToRow(row, ti.m_id+".");
                addValueToRow(row, ti.m_length+" "+m_volumeCalc.lengthUnits());
                addValueToRow(row, ti.m_width+" "+m_volumeCalc.diameterUnits());
                addValueToRow(row, ti.m_thickness + " " + m_volumeCalc.thicknessUnits());
                if (isCountEnabled)
                    addValueToRow(row, Integer.toString(ti.m_count));
                addValueToRow(row, ti.m_volume+" "+m_volumeCalc.cubicUnitsStr());
            }
            else{

                if(!isCountEnabled)
                    addValueToRow(row, ti.m_id+".");
                // In diameter mode, a non-empty bark value follows the diameter, e.g. "32-2". In
                // circumference mode, bark is shown on the comment row instead.
                String dbh = ti.m_diameter;
                if(!ti.m_bark.isEmpty() )
                    dbh += "-"+ti.m_bark;
                addValueToRow(row, ti.m_length+" "+m_volumeCalc.lengthUnits());
                if( calculationType == VolumeCalculator.CalculationType.Diameter )
                    addValueToRow(row, dbh+" "+m_volumeCalc.diameterUnits());
                else
                    addValueToRow(row, ti.m_circumference+" "+m_volumeCalc.diameterUnits());
                if (isCountEnabled)
                    addValueToRow(row, Integer.toString(ti.m_count));
                addValueToRow(row, ti.m_volume+" "+m_volumeCalc.cubicUnitsStr());
            }
        }
        // Inserting at 2 pushes older item rows down by two, which keeps the even/odd layout the
        // long-click handlers rely on.
        m_ListtableLayout.addView(row, 2);

        //second line:
        TableRow rowInfo = new TableRow(m_mainActivity);
        rowInfo.setClickable(true);
        rowInfo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The comment row sits at the odd index right after its value row, so childIndex-1
                // is the value row's index. Index 3 maps to (3-1)/2 = 1, the newest item, the same
                // as the value row at 2.
                int childIndex = m_ListtableLayout.indexOfChild(v);
                TableRow tr = (TableRow) m_ListtableLayout.getChildAt(childIndex-1);
                TableRow tr2 = (TableRow) v;
                manageBlinkEffect_onEdit( tr );
                manageBlinkEffect_onEdit( tr2 );

                int col_id = (childIndex-1)/2;
                int item_id = m_mainActivity.m_timberList.m_items.size()-(col_id) ;
                askEditItem(item_id);
                return true;
            }
        });
        {   //add comment:
            String comment_str = "";

            // Comment parts appear in this order: bark (circumference mode only), relative volume
            // removal as a percentage, then assortment, species, quality, tag and free comment,
            // each skipped when empty. Bark 2 with removal 10 gives "-2 …, -10%".
            if(calculationType == VolumeCalculator.CalculationType.Circumference && !ti.m_bark.isEmpty() ){
                comment_str = apendValue(comment_str, "-"+ti.m_bark+" "+m_volumeCalc.diameterUnits()); //bark
            }

            if(!ti.m_volumeRemovalRelative.isEmpty()){
                comment_str = apendValue(comment_str, "-"+ti.m_volumeRemovalRelative+"%");
            }

            comment_str = apendValue(comment_str, ti.m_assortiment);
            comment_str = apendValue(comment_str, ti.m_species);
            comment_str = apendValue(comment_str, ti.m_quality);
            comment_str = apendValue(comment_str, ti.m_tag);
            comment_str = apendValue(comment_str, ti.m_comment);
            addValueToSubRow(rowInfo, comment_str);
        }
        // Inserted after the value row, which is already at 2, so the pair ends up at 2 and 3.
        m_ListtableLayout.addView(rowInfo, 3);

        { //blink effect:
            if (blink) {
                manageBlinkEffect_onAdd(row);
                manageBlinkEffect_onAdd(rowInfo);
            }
        }
    }

    //===========================
    void addToList_totalValue(){
        // Builds the summary row: one bold TextView spanning 5 columns at 1.4 times the list text
        // size, with a small left margin and a bottom margin. It starts empty and is filled by
        // setTotalValue, which reads it as the row's first child.
        TableRow row = new TableRow(m_mainActivity);
        {   //to add empty line
            TextView tv = new TextView(m_mainActivity);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_mainActivity.getTextSize_px_depends_onScrollView()*1.4f);
            tv.setTypeface(null, Typeface.BOLD);

            TableRow.LayoutParams TRparams = new TableRow.LayoutParams();
            TRparams.span = 5;

            TRparams.setMargins(12,0,0
                    ,m_mainActivity.getResources().getDimensionPixelSize(R.dimen.scrollList_Heading_margin_bottom));
            row.addView(tv, TRparams);
        }
        // Added without an index, so the row lands at 0 only when the table is empty.
        m_ListtableLayout.addView(row);
    }

    /**
     * Rewrites the summary text with one line per enabled figure: total volume, then optionally
     * count, weight, average diameter, total price, average price per volume and three board
     * figures. Locale.ROOT keeps the decimal separator a dot whatever the device language. If
     * child 0 is not a TableRow, nothing is updated.
     */
    void setTotalValue(MainActivity.Volume total_v, boolean showNumber, int number){
        //to update "total volume" text field in the scroll list
        View firstChild = m_ListtableLayout.getChildAt(0);
        if (firstChild instanceof TableRow) {
            TableRow trTV = (TableRow) firstChild;
            TextView totalV_TV = (TextView) trTV.getChildAt(0);

            String totalV_str = m_mainActivity.getResources().getString(R.string.totalVolumen_short) + ": " + total_v.volume_str + " " + m_volumeCalc.cubicUnitsStr();

            boolean mul_field = false;
            if(showNumber){
                totalV_str += '\n'+m_mainActivity.getResources().getString(R.string.Number) + ": " + number;
                mul_field=true;
            }

            boolean doTotalPrice = m_mainActivity.isTotalPrice();
            boolean doAvgPricePerVolume = m_mainActivity.isAvgPricePerVolume();
            boolean doAverageDiameter = m_mainActivity.isAverageDiameter();
            boolean doTotalWeight = m_mainActivity.isTotalWeight();
            // A default list is created even when prices are off, so m_currency below can be read.
            // The stored list is loaded and priced only when total price or average price per
            // volume is shown; otherwise price_total stays 0.0.
            PricesList pricesList =new PricesList(m_mainActivity);
            Double price_total=0.0d;
            if(doTotalPrice || doAvgPricePerVolume) {

                pricesList = PricesList.loadFromSharedPreferences(m_mainActivity);
                price_total = pricesList.calculateTotalPrice(m_mainActivity.m_timberList, m_volumeCalc, false);
            }

            if(doTotalWeight){
                // A missing stored weights list falls back to a new one. If its unit differs from
                // the current volume unit, it is converted and saved back, so later calls skip the
                // conversion.
                WeightsList weightsList = WeightsList.loadFromSharedPreferences(m_mainActivity);
                if( weightsList ==null)
                    weightsList = new WeightsList(m_mainActivity);

                if ( m_volumeCalc.cubicUnits() != weightsList.m_unit) {
                    //if main volume unit is change, the weight should be updated for new volume units
                    weightsList.volumeUnitsSet(m_volumeCalc.cubicUnits());
                    WeightsList.saveToSharedPreferences(weightsList, m_mainActivity);
                }

                Double weight_total=weightsList.calculateTotalWeight(m_mainActivity.m_timberList, m_volumeCalc);
                // Weight is rounded to a whole number, e.g. 1234.6 becomes "1235".
                totalV_str += '\n'+String.format(Locale.ROOT,"%.0f", weight_total) + " " + weightsList.massUnitsStr();

                mul_field=true;
            }
            if(doAverageDiameter){
                Double d = m_mainActivity.m_timberList.getAverageDiameter();
                totalV_str += '\n'+"Φ "+
                        String.format(Locale.ROOT,"%.2f", d  )+ " " + m_mainActivity.m_volumeCalc.diameterUnits() ;
                mul_field=true;
            }
            if(doTotalPrice){
                totalV_str += '\n'+String.format(Locale.ROOT,"%.2f", price_total)+ " " + pricesList.m_currency ;
                mul_field=true;
            }
            if(doAvgPricePerVolume){

                Double avgPricePerVolume = 0.0d;
                // Guards against division by zero: with no volume the average shows 0.00. A price
                // of 150.0 over a volume of 2.5 gives "60.00".
                if(total_v.volume_double > 0.0d )
                    avgPricePerVolume = price_total/total_v.volume_double;

                totalV_str += '\n'+String.format(Locale.ROOT, "%.2f", avgPricePerVolume)+ " "
                        + pricesList.m_currency +"/"+ m_mainActivity.m_volumeCalc.cubicUnitsStr();
                mul_field=true;
            }
            // The activity computes the board quantity, surface and yield strings; each is
            // prefixed with ▤.
            if(m_mainActivity.isBoardsQuantity()){
                String boardsQuantity_str = m_mainActivity.calculateQuantityStr();
                totalV_str += '\n'+"▤ "
                        + boardsQuantity_str;
                mul_field=true;
            }
            if(m_mainActivity.isBoardsSurface()){
                String boardsSurface_str = m_mainActivity.calculateSurfaceStr() +" "+ m_mainActivity.surfaceUnits() ;
                totalV_str += '\n'+"▤ "
                        + boardsSurface_str;
                mul_field=true;
            }
            if(m_mainActivity.isBoardsYieldVolume()){
                String yieldVolume_str = m_mainActivity.calculateYieldVolumeStr() +" "+ m_volumeCalc.cubicUnitsStr() ;
                totalV_str += '\n'+"▤ "
                        + yieldVolume_str;
                mul_field=true;
            }

            // mul_field records whether any extra line was added. With speech recognition on and
            // only the volume line present, a blank second line is appended so the field still
            // spans two lines.
            if(m_mainActivity.isSpeechRecognition() && !mul_field){
                totalV_str += "\n ";
            }

            totalV_TV.setText(totalV_str);
        }
    }

    /**
     * Heading cell built like addValueToRow's cells, with the same margins and text size so
     * captions align with the values, but centered.
     */
    void addHeadingToRow(TableRow row, String text ){
        LinearLayout ll = new LinearLayout(m_mainActivity);

        TextView tv = new TextView(m_mainActivity);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_mainActivity.getTextSize_px_depends_onScrollView());
        LinearLayout.LayoutParams LLparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int params_margin = m_mainActivity.getResources().getDimensionPixelSize(R.dimen.scrollList_Heading_margins_ofs);
        LLparams.setMargins(params_margin,0,params_margin,0);
        ll.addView(tv, LLparams);
        ll.setGravity(Gravity.CENTER);
        row.addView(ll);
    }

    // shortens a heading caption to max_lenght characters followed by a dot
    static String truncate(String orig, int max_lenght){
        String out = orig;
        if(orig.length()>max_lenght){
            out = orig.substring(0,max_lenght) + ".";
        }
        return out;
    }
    /**
     * Replaces the heading row at index 1: any child there is removed first, on the assumption
     * that the summary row is at 0, and the new heading is inserted at 1. Length, width and
     * thickness captions are cut to 6 characters, circumference to 8. Column choice mirrors
     * addValuesToRow.
     */
    void addToList_Headings(boolean isCountEnabled, VolumeCalculator.CalculationType calculationType){
        if(m_ListtableLayout.getChildCount()>1) //with "total volume"
            m_ListtableLayout.removeViewAt(1);
        //heading
        {
            TableRow row = new TableRow(m_mainActivity);

            if (calculationType == VolumeCalculator.CalculationType.Sawn_wood){
                if(!isCountEnabled)
                    addHeadingToRow(row,  "#");
                addHeadingToRow(row, truncate(m_mainActivity.getResources().getString(R.string.length), 6));
                addHeadingToRow(row, truncate(m_mainActivity.getResources().getString(R.string.width), 6));
                addHeadingToRow(row, truncate(m_mainActivity.getResources().getString(R.string.thickness), 6));
                if (isCountEnabled)
                    addHeadingToRow(row, "×N");
                addHeadingToRow(row, m_mainActivity.getResources().getString(R.string.volume));
            }
            else{
                if (!isCountEnabled)
                    addHeadingToRow(row, "#");
                addHeadingToRow(row, m_mainActivity.getResources().getString(R.string.length));
                if (calculationType == VolumeCalculator.CalculationType.Diameter)
                    addHeadingToRow(row, m_mainActivity.getResources().getString(R.string.diameter));
                else
                    addHeadingToRow(row, truncate(m_mainActivity.getResources().getString(R.string.circumference), 8));
                if (isCountEnabled)
                    addHeadingToRow(row, "×N");
                addHeadingToRow(row, m_mainActivity.getResources().getString(R.string.volume));
            }
            m_ListtableLayout.addView(row, 1);
        }
    }

    /**
     * Removes the rows of the newest numberOf items. Each item has two rows starting at index 2,
     * so up to numberOf*2 views are removed from index 2; the loop also stops once only the
     * summary and heading rows remain. E.g. numberOf 3 removes six rows.
     */
    void removeLastItems(int numberOf){
        int max_to_remove = numberOf *2;
        while (m_ListtableLayout.getChildCount()>2){
            m_ListtableLayout.removeViewAt(2);
            if(--max_to_remove<=0) break;
        }
    }

    /**
     * Removes every item row, keeping the summary and heading rows at indexes 0 and 1.
     */
    void clearAllFromList(){
        while (m_ListtableLayout.getChildCount()>2){
            m_ListtableLayout.removeViewAt(2);
        }
    }
}
