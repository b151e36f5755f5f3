/*
 * Keeps an in-memory list of work records, each holding a volume, a count, a month and a year, and
 * saves or loads the whole list as Gson JSON in the private "work_statistics_prefs" preferences.
 * The list is changed only through pushBack and clear, and is persisted only when
 * saveWorkStatistics is called.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WorkStatisticsLogger {

    /**
     * Starts empty, so records can be added before anything is loaded.
     */
    List<WorkStatistics> mWorkStatisticsList = new ArrayList<WorkStatistics>();

    private static final String PREF_NAME = "work_statistics_prefs";
    private static final String KEY_ITEM_LIST = "work_statistics_list";

    public WorkStatisticsLogger() {

    }

    /**
     * Each record is set once in the constructor and only read afterwards; month and year are kept
     * as strings.
     */
    public static class WorkStatistics
    {
        private double volume;
        private int num;
        private String month;
        private String year;

        public WorkStatistics( double volume, int num, String month, String year) {
            this.volume = volume;
            this.num = num;
            this.month = month;
            this.year = year;

        }
        public String getMonth() {
            return month;
        }

        public int getNum() {
            return num;
        }

        public double getVolume() {
            return volume;
        }

        public String getYear() {
            return year;
        }
    }
    public void saveWorkStatistics(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(mWorkStatisticsList);

        editor.putString(KEY_ITEM_LIST, json);
        // apply writes in the background and returns immediately.
        editor.apply();
    }

    public void loadWorkStatistics(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);


        Gson gson = new Gson();
        String json = prefs.getString(KEY_ITEM_LIST, "");
        // The TypeToken keeps the element type, so Gson rebuilds WorkStatistics objects instead of
        // generic maps.
        Type type = new TypeToken<ArrayList<WorkStatistics>>() {}.getType();
        // If nothing is stored, the key yields "", for which Gson returns null, and the current
        // list is kept.
        List<WorkStatistics> itemList = gson.fromJson(json, type);
        if (itemList != null)
            mWorkStatisticsList = itemList;
    }

    public void clear()
    {
        // Clears only the in-memory list; the stored JSON remains until the next save.
        mWorkStatisticsList.clear();
    }

    /**
     * Always appends, even when a record for the same month and year already exists.
     */
    public void pushBack(double volume, int num,  String month, String year)
    {
        WorkStatistics w = new WorkStatistics(volume, num, month, year);
        mWorkStatisticsList.add(w);
    }
}
