/*
 * Tracks how many logs and how much timber volume the user has entered per day, week, month, year
 * and lifetime, and reports milestone rewards. addLogs converts the stored volumes if the caller's
 * unit changed, adds the deltas to every period, saves the whole object as JSON in the default
 * SharedPreferences, and then asks volume_reward about the volume tables for the current unit and,
 * failing those, asks item_reward about the item tables. removeLastLogs and removeLastLog undo an
 * entry and save. clearAll and the reset methods only change memory, so the caller must call
 * saveToSharedPreferences to keep the result. loadFromSharedPreferences rebuilds the instance or
 * returns a fresh one.
 */
package timber.volume.calculator.timbervolumecalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import timber.volume.calculator.timbervolumecalculator.Calculator.VolumeCalculator;

/*

Class for storing and calculating statistics.

 */

public class TimberStatistics {

    // parameters specify how to give rewards
    // here each pair has. First int - how many logs we need entered, second - until what limit we
    // could get this reward. Last rewards dont have limit - so we can get them untill limit exceed

    static final PairInt[] rewards_table_item_per_day = {
            new PairInt(3,100),
            new PairInt(10,200),
            new PairInt(50,-1)};
    /**
     * Week item milestones come every 25 up to the limit of 100, then every 50: 25, 50, 75, 100,
     * 150, 200 and so on. The switch happens only once a milestone reaches the limit.
     */
    static final PairInt[] rewards_table_item_per_week = {
            new PairInt(25,100),
            new PairInt(50,-1)};
    /**
     * Month item milestones are 50, 100, 150 and 200, then every 100 (300, 400 and so on).
     */
    static final PairInt[] rewards_table_item_per_month = {
            new PairInt(50,200),
            new PairInt(100,-1)};
    /**
     * Year item milestones are 300, 600, 900 and 1200. Since 1200 is the first to reach 1000, they
     * then go every 500: 1700, 2200 and so on.
     */
    static final PairInt[] rewards_table_item_per_year = {
            new PairInt(300,1000),
            new PairInt(500,-1)};

    /**
     * Volume tables are kept per unit because the thresholds are raw numbers in that unit. A first
     * entry with limit 0 gives one early milestone, after which volume_reward restarts counting
     * from zero. For m3 per day that gives 1, then 5, 10 and so on up to 50, then 60, 70 and so
     * on.
     */
    static final PairInt[] rewards_table_m3_per_day = {
            new PairInt(1,0),
            new PairInt(5,50),
            new PairInt(10,-1)};
    /**
     * m3 per week: 5, 10 and so on up to 50, then every 10 from 60.
     */
    static final PairInt[] rewards_table_m3_per_week = {
            new PairInt(5,50),
            new PairInt(10,-1)};
    /**
     * A single entry with limit -1 means a fixed step forever: every 10 m3 per month, and below
     * every 50 m3 per year.
     */
    static final PairInt[] rewards_table_m3_per_month = {
            new PairInt(10,-1)};
    static final PairInt[] rewards_table_m3_per_year = {
            new PairInt(50,-1)};

    /**
     * ft3 per day: 10 once, then counting restarts at 200, 400 and so on up to 2000, then 2500,
     * 3000 and so on.
     */
    static final PairInt[] rewards_table_ft3_per_day = {
            new PairInt(10,0),
            new PairInt(200,2000),
            new PairInt(500,-1)};
    static final PairInt[] rewards_table_ft3_per_week = {
            new PairInt(200,2000),
            new PairInt(500,-1)};

    static final PairInt[] rewards_table_ft3_per_month = {
            new PairInt(200,2000),
            new PairInt(500,-1)};
    /**
     * ft3 per year: 1000, 2000 and so on up to 10000, then every 3000 from 13000.
     */
    static final PairInt[] rewards_table_ft3_per_year = {
            new PairInt(1000,10000),
            new PairInt(3000,-1)};

    /**
     * Board feet per day: 100 once, then 2000, 4000 and so on up to 20000, then 25000, 30000 and
     * so on.
     */
    static final PairInt[] rewards_table_BF_per_day = {
            new PairInt(100,0),
            new PairInt(2000,20000),
            new PairInt(5000,-1)};
    static final PairInt[] rewards_table_BF_per_week = {
            new PairInt(2000,20000),
            new PairInt(5000,-1)};
    static final PairInt[] rewards_table_BF_per_month = {
            new PairInt(2000,20000),
            new PairInt(5000,-1)};
    /**
     * Board feet per year: every 10000 up to 100000, then every 30000 from 130000.
     */
    static final PairInt[] rewards_table_BF_per_year = {
            new PairInt(10000,100000),
            new PairInt(30000,-1)};

    /**
     * Log counters for each period. addLogs adds the same delta to all of them, and removeLastLog
     * subtracts it from all of them. Each reset method zeroes only its own period.
     */
    int m_numOfLogs_per_day = 0;
    int m_numOfLogs_per_week = 0;
    int m_numOfLogs_per_month = 0;
    int m_numOfLogs_previous_month = 0;
    int m_numOfLogs_per_year = 0;
    int m_numOfLogs_lifetime = 0;

    /**
     * Unit of every volume total below. Only addLogs changes it, after converting the totals. A
     * fresh instance starts in cubic meters.
     */
    VolumeCalculator.VolumeUnit  m_volumeUnit = VolumeCalculator.VolumeUnit.Cubic_meters;



    /**
     * Volume totals, all held in m_volumeUnit. addLogs compares them with the table set for that
     * unit.
     */
    double m_volume_per_day = 0.0;
    double m_volume_per_week = 0.0;
    double m_volume_per_month = 0.0;
    double m_volume_previous_month = 0.0;
    double m_volume_per_year = 0.0;
    double m_volume_lifetime = 0.0;

    public enum RewardType {
        NotDefined,
        Items_day,
        Items_week,
        Items_month,
        Items_year,
        Volume_day,
        Volume_week,
        Volume_month,
        Volume_year
    }

    /**
     * Result of addLogs. For Items_* types, value is the log-count milestone crossed. For Volume_*
     * types, it is the volume milestone in the current unit. NotDefined with 0 means no milestone
     * was crossed.
     */
    public static class Reward {
        public RewardType type;
        public int value;
        public Reward() {
            type = RewardType.NotDefined;
            value = 0;
        }
    }

    String m_month = "";
    String m_year = "";

    /**
     * Instance state, so Gson writes it into the saved JSON with the counters; clearAll empties
     * it.
     */
    WorkStatisticsLogger m_logger = new WorkStatisticsLogger();

    /*
        Convering volume to specific unit.
     */

    public static double convert_to_m3( double cur_volume, VolumeCalculator.VolumeUnit volume_unit){
        // Takes cur_volume as being in volume_unit and returns cubic meters. Board feet go through
        // cubic feet first. A unit not listed falls through to 0.0.
        switch( volume_unit){
            case Cubic_meters:
                return cur_volume;

            case Cubic_feet:
                return VolumeCalculator.ft3_to_m3( cur_volume);
            case Board_feet:
                return VolumeCalculator.ft3_to_m3( VolumeCalculator.BF_to_ft3( cur_volume));

        }
        return 0.0; // this shouln't happen nor will.
    }

    /**
     * Same pattern toward cubic feet. Only cubic meters and board feet need a conversion call.
     */
    public static double convert_to_ft3( double cur_volume, VolumeCalculator.VolumeUnit volume_unit){
        switch( volume_unit){
            case Cubic_meters:
                return VolumeCalculator.m3_to_ft3( cur_volume);

            case Cubic_feet:
                return cur_volume;

            case Board_feet:
                return VolumeCalculator.BF_to_ft3( cur_volume);

        }
        return 0.0; // this shouln't happen nor will.
    }

    /**
     * Toward board feet. Cubic meters convert to cubic feet first, then to board feet.
     */
    public static double convert_to_BF( double cur_volume, VolumeCalculator.VolumeUnit volume_unit){
        switch( volume_unit){
            case Cubic_meters:
                return VolumeCalculator.ft3_to_BF( VolumeCalculator.m3_to_ft3( cur_volume));

            case Cubic_feet:
                return VolumeCalculator.ft3_to_BF( cur_volume);

            case Board_feet:
                return cur_volume;

        }
        return 0.0; // this shouln't happen nor will.
    }

    /*
        Clear all numbers, volume etc.
     */


    public void clearAll(){

        // Zeroes the counters, volumes and logger but does not save. It leaves m_volumeUnit,
        // m_month, m_year and the previous-month fields untouched.
        m_numOfLogs_per_day = 0;
        m_numOfLogs_per_week = 0;
        m_numOfLogs_per_month = 0;
        m_numOfLogs_per_year = 0;
        m_numOfLogs_lifetime = 0;

        m_volume_per_day = 0.0;
        m_volume_per_week = 0.0;
        m_volume_per_month = 0.0;
        m_volume_per_year = 0.0;
        m_volume_lifetime = 0.0;

        m_logger.clear();
    }

    /**
     * One table entry. step is the gap between milestones. limit is the milestone at or beyond
     * which the next entry's step takes over, and -1 keeps the step forever. The last entry of a
     * table must use -1, or pos would run past the array, and step must be positive, or the loop
     * would never advance.
     */
    static class PairInt{
        public PairInt( int a_step, int a_limit){
            step=a_step;
            limit=a_limit;
        }
        public int step;
        public int limit;

    };

    /**
     * Walks the milestones step by step up to cur_numOfLogs. It returns the first milestone m with
     * previous < m <= cur, which is the smallest one crossed, and 0 if none is crossed or cur is
     * below the first step. Per day, previous 5 and cur 6 gives 6; previous 0 and cur 7 gives 3,
     * not 6.
     */
    static int item_reward(int previous_numOfLogs, int cur_numOfLogs, PairInt[] table){
        int reward = 0;

        int pos = 0;
        int step = table[pos].step;

        for(int cur_pos = table[pos].step;cur_numOfLogs >= cur_pos;cur_pos += step){

            // is in between
            if( previous_numOfLogs < cur_pos && cur_numOfLogs >= cur_pos) {

                // we can get reward
                reward = cur_pos;
                // Stopping at the first hit is what makes a jump over several milestones report
                // the lowest one.
                break;
            }

            // The step changes after the milestone at or past the limit has been checked. Per day,
            // the milestones run 99, then 102 (the first to reach 100), then 112, 122 and so on.
            if( cur_pos >= table[pos].limit && table[pos].limit != -1){
                pos++;
                step = table[pos].step;
            }
        }

        return reward;
    }

    /**
     * Same walk as item_reward, but without a break, so it returns the highest milestone crossed.
     * It compares double volumes with int milestones. For m3 per day, previous 4 and cur 12
     * crosses 5 and 10 and returns 10. Zero or negative volumes return 0.
     */
    static int volume_reward(double previous_volume_value, double cur_volume_value, PairInt[] table){
        int reward = 0;

        int pos = 0;
        int step = table[pos].step;

        for(int cur_pos = step;cur_volume_value >= cur_pos;cur_pos += step){

            // is in between
            if( previous_volume_value < cur_pos && cur_volume_value >= cur_pos) {

                // we can get reward
                reward = cur_pos;
            }

            // A limit of 0 is met by the first milestone. cur_pos is set to 0, so after cur_pos +=
            // step the next milestone is exactly the new step: for m3 per day, 1 and then 5, not
            // 6.
            if( cur_pos >= table[pos].limit && table[pos].limit != -1){
                // a zero limit restarts counting from zero with the next step
                if( table[pos].limit == 0)
                    cur_pos = 0;
                pos++;
                step = table[pos].step;
            }
        }

        return reward;
    }

    /**
     * Thin wrappers that each bind one table. addLogs picks among them by period and by
     * m_volumeUnit.
     */
    static int item_reward_for_day(int previous_numOfLogs, int cur_numOfLogs) {
        return item_reward( previous_numOfLogs, cur_numOfLogs, rewards_table_item_per_day);
    }
    static int item_reward_for_week(int previous_numOfLogs, int cur_numOfLogs) {
        return item_reward( previous_numOfLogs, cur_numOfLogs, rewards_table_item_per_week);
    }
    static int item_reward_for_month(int previous_numOfLogs, int cur_numOfLogs) {
        return item_reward( previous_numOfLogs, cur_numOfLogs, rewards_table_item_per_month);
    }
    static int item_reward_for_year(int previous_numOfLogs, int cur_numOfLogs) {
        return item_reward( previous_numOfLogs, cur_numOfLogs, rewards_table_item_per_year);
    }

    static int volume_m3_reward_for_day(double previous_volume, double cur_volume){
        return volume_reward( previous_volume, cur_volume, rewards_table_m3_per_day);
    }

    public static int volume_m3_reward_for_week(double previous_volume, double cur_volume){
        return volume_reward( previous_volume, cur_volume, rewards_table_m3_per_week);
    }

    static int volume_m3_reward_for_month(double previous_volume, double cur_volume){
        return volume_reward( previous_volume, cur_volume, rewards_table_m3_per_month);
    }

    static int volume_m3_reward_for_year(double previous_volume, double cur_volume){
        return volume_reward( previous_volume, cur_volume, rewards_table_m3_per_year);
    }


    static int volume_ft3_reward_for_day(double previous_volume, double cur_volume){
        return volume_reward( previous_volume, cur_volume, rewards_table_ft3_per_day);
    }

    static int volume_ft3_reward_for_week(double previous_volume, double cur_volume){
        return volume_reward( previous_volume, cur_volume, rewards_table_ft3_per_week);
    }

    public  static int volume_ft3_reward_for_month(double previous_volume, double cur_volume){
        return volume_reward( previous_volume, cur_volume, rewards_table_ft3_per_month);
    }

    static int volume_ft3_reward_for_year(double previous_volume, double cur_volume){
        return volume_reward( previous_volume, cur_volume, rewards_table_ft3_per_year);
    }


    static int volume_BF_reward_for_day(double previous_volume, double cur_volume){
        return volume_reward( previous_volume, cur_volume, rewards_table_BF_per_day);
    }

    static int volume_BF_reward_for_week(double previous_volume, double cur_volume){
        return volume_reward( previous_volume, cur_volume, rewards_table_BF_per_week);
    }

    static int volume_BF_reward_for_month(double previous_volume, double cur_volume){
        return volume_reward( previous_volume, cur_volume, rewards_table_BF_per_month);
    }


    static int volume_BF_reward_for_year(double previous_volume, double cur_volume){
        return volume_reward( previous_volume, cur_volume, rewards_table_BF_per_year);
    }

    /**
     * volumes_delta must already be in volume_unit, because the stored totals are converted into
     * that unit before the delta is added. Returns at most one Reward per call.
     */
    public Reward addLogs(Context context, double volumes_delta, int logs_delta, VolumeCalculator.VolumeUnit volume_unit){

        TimberStatistics.Reward reward = new TimberStatistics.Reward();

        // IMPORTANT. Managing our numbers. If volume unit changed, then must change volume in all periods.
        if( volume_unit != m_volumeUnit){

            // Converts all five totals from the old m_volumeUnit into the new unit, so that the
            // delta and the reward tables compare like with like. For example, 2 m3 per day
            // becomes m3_to_ft3(2) when switching to Cubic_feet.
            switch( volume_unit){
                case Cubic_meters:
                    m_volume_per_day = convert_to_m3( m_volume_per_day, m_volumeUnit);
                    m_volume_per_week = convert_to_m3( m_volume_per_week, m_volumeUnit);
                    m_volume_per_month = convert_to_m3( m_volume_per_month, m_volumeUnit);
                    m_volume_per_year = convert_to_m3( m_volume_per_year, m_volumeUnit);

                    m_volume_lifetime = convert_to_m3( m_volume_lifetime, m_volumeUnit);
                    break;

                case Cubic_feet:
                    m_volume_per_day = convert_to_ft3( m_volume_per_day, m_volumeUnit);
                    m_volume_per_week = convert_to_ft3( m_volume_per_week, m_volumeUnit);
                    m_volume_per_month = convert_to_ft3( m_volume_per_month, m_volumeUnit);
                    m_volume_per_year = convert_to_ft3( m_volume_per_year, m_volumeUnit);

                    m_volume_lifetime = convert_to_ft3( m_volume_lifetime, m_volumeUnit);
                    break;

                case Board_feet:
                    m_volume_per_day = convert_to_BF( m_volume_per_day, m_volumeUnit);
                    m_volume_per_week = convert_to_BF( m_volume_per_week, m_volumeUnit);
                    m_volume_per_month = convert_to_BF( m_volume_per_month, m_volumeUnit);
                    m_volume_per_year = convert_to_BF( m_volume_per_year, m_volumeUnit);

                    m_volume_lifetime = convert_to_BF( m_volume_lifetime, m_volumeUnit);
                    break;
            }

            // Set only after converting. If the old unit stayed, the next call would convert the
            // totals a second time.
            m_volumeUnit = volume_unit;
        }



        // Takes snapshots before adding, so each reward check can tell which milestones this entry
        // crossed rather than earlier ones.
        double previous_day_volume = m_volume_per_day;
        double previous_week_volume = m_volume_per_week;
        double previous_month_volume = m_volume_per_month;
        double previous_year_volume = m_volume_per_year;
        double previous_lifetime_volume = m_volume_lifetime;

        int previous_day_logs = m_numOfLogs_per_day;
        int previous_week_logs = m_numOfLogs_per_week;
        int previous_month_logs = m_numOfLogs_per_month;
        int previous_year_logs = m_numOfLogs_per_year;
        int previous_lifetime_logs = m_numOfLogs_lifetime;


        m_volume_per_day += volumes_delta;
        m_volume_per_week += volumes_delta;
        m_volume_per_month += volumes_delta;
        m_volume_per_year += volumes_delta;
        m_volume_lifetime += volumes_delta;

        m_numOfLogs_per_day += logs_delta;
        m_numOfLogs_per_week += logs_delta;
        m_numOfLogs_per_month += logs_delta;
        m_numOfLogs_per_year += logs_delta;
        m_numOfLogs_lifetime += logs_delta;

        // Saves before any reward is worked out, so the new totals are kept whatever reward
        // results.
        saveToSharedPreferences(context, this);

        RewardType type = RewardType.NotDefined;
        int val = 0;

        // Priority runs year, month, week, day, and the first nonzero wins. In m3, a week going
        // from 4.5 to 5.5 and a day going from 0.5 to 1.5 cross both the week milestone 5 and the
        // day milestone 1. Neither month nor year crosses a milestone, so the result is
        // Volume_week with value 5.
        switch( m_volumeUnit){
            case Cubic_meters:
                type = RewardType.NotDefined;

                val = volume_m3_reward_for_year( previous_year_volume, m_volume_per_year);
                if( val != 0)
                    type = RewardType.Volume_year;

                if( val == 0){
                    val = volume_m3_reward_for_month(previous_month_volume, m_volume_per_month);
                    if( val != 0)
                        type = RewardType.Volume_month;
                }

                if( val == 0){
                    val = volume_m3_reward_for_week(previous_week_volume, m_volume_per_week);
                    if( val != 0)
                        type = RewardType.Volume_week;

                }

                if( val == 0){
                    val = volume_m3_reward_for_day(previous_day_volume, m_volume_per_day);
                    if( val != 0)
                        type = RewardType.Volume_day;
                }


                break;

            case Cubic_feet:
                type = RewardType.NotDefined;

                val = volume_ft3_reward_for_year(previous_year_volume, m_volume_per_year);
                if( val != 0)
                    type = RewardType.Volume_year;

                if( val == 0){
                    val = volume_ft3_reward_for_month(previous_month_volume, m_volume_per_month);
                    if( val != 0)
                        type = RewardType.Volume_month;
                }

                if( val == 0){
                    val = volume_ft3_reward_for_week(previous_week_volume, m_volume_per_week);
                    if( val != 0)
                        type = RewardType.Volume_week;

                }

                if( val == 0){
                    val = volume_ft3_reward_for_day(previous_day_volume, m_volume_per_day);
                    if( val != 0)
                        type = RewardType.Volume_day;
                }

                break;
            case Board_feet:
                type = RewardType.NotDefined;

                val = volume_BF_reward_for_year(previous_year_volume, m_volume_per_year);
                if( val != 0)
                    type = RewardType.Volume_year;

                if( val == 0){
                    val = volume_BF_reward_for_month(previous_month_volume, m_volume_per_month);
                    if( val != 0)
                        type = RewardType.Volume_month;
                }

                if( val == 0){
                    val = volume_BF_reward_for_week(previous_week_volume, m_volume_per_week);
                    if( val != 0)
                        type = RewardType.Volume_week;

                }

                if( val == 0){
                    val = volume_BF_reward_for_day(previous_day_volume, m_volume_per_day);
                    if( val != 0)
                        type = RewardType.Volume_day;
                }

                break;

        }

        // A volume reward returns early, so item milestones count only when no volume milestone
        // was crossed.
        if( val != 0){
            reward.type = type;
            reward.value = val;
            return reward;
        }

        type = RewardType.NotDefined;

        // Item milestones use the same year-to-day priority as volume.
        if( val == 0){
            val = item_reward_for_year( previous_year_logs, m_numOfLogs_per_year);
            if( val != 0)
                type = RewardType.Items_year;
        }
        if( val == 0){
            val = item_reward_for_month(previous_month_logs, m_numOfLogs_per_month);
            if( val != 0)
                type = RewardType.Items_month;
        }
        if( val == 0){
            val = item_reward_for_week(previous_week_logs, m_numOfLogs_per_week);
            if( val != 0)
                type = RewardType.Items_week;

        }
        if( val == 0){
            val = item_reward_for_day(previous_day_logs, m_numOfLogs_per_day);
            if( val != 0)
                type = RewardType.Items_day;
        }

        // If nothing was crossed, reward keeps the NotDefined/0 defaults set by its constructor.
        if( val != 0){
            reward.type = type;
            reward.value = val;
        }

        return reward;
    }


    /**
     * remitms.vol is in the calculator's current unit, which differs from m_volumeUnit after a unit
     * switch until the next addLogs, so it is converted to m_volumeUnit first.
     */
    public  void  removeLastLogs(RemovedItems remitms, Context context){
        // Loads the calculator settings only to learn, through cubicUnits(), which unit
        // remitms.vol is in.
        VolumeCalculator calc = new VolumeCalculator(context);
        calc.load();
        double vol = remitms.vol;
        switch( m_volumeUnit){
            case Cubic_meters: vol = convert_to_m3( vol, calc.cubicUnits()); break;
            case Cubic_feet: vol = convert_to_ft3( vol, calc.cubicUnits()); break;
            case Board_feet: vol = convert_to_BF( vol, calc.cubicUnits()); break;
        }
        // vol is now in m_volumeUnit, which is what removeLastLog expects.
        removeLastLog( remitms.num, vol, context);
    }

    /*
        Removing last logs. This is as undo function.
     */

    public void removeLastLog( int log_delta, double  vol_delta, Context context){
        // vol_delta must be in m_volumeUnit. The same amounts are taken from every period.
        m_volume_per_day -= vol_delta;
        m_volume_per_week -= vol_delta;
        m_volume_per_month -= vol_delta;
        m_volume_per_year -= vol_delta;
        m_volume_lifetime -= vol_delta;

        // A period may have been reset after the logs were added, so subtracting can go below
        // zero, and each total is floored at zero on its own. Removing 5 logs when the day has 2
        // and the week has 12 leaves the day at 0 and the week at 7.
        if( m_volume_per_day < 0.0)
            m_volume_per_day = 0.0;
        if( m_volume_per_week < 0.0)
            m_volume_per_week = 0.0;
        if( m_volume_per_month < 0.0)
            m_volume_per_month = 0.0;
        if( m_volume_per_year < 0.0)
            m_volume_per_year = 0.0;
        if( m_volume_lifetime < 0.0)
            m_volume_lifetime = 0.0;


        m_numOfLogs_per_day -= log_delta;
        m_numOfLogs_per_week -= log_delta;
        m_numOfLogs_per_month -= log_delta;
        m_numOfLogs_per_year -= log_delta;
        m_numOfLogs_lifetime -= log_delta;

        if( m_numOfLogs_per_day < 0)
            m_numOfLogs_per_day = 0;
        if( m_numOfLogs_per_week < 0)
            m_numOfLogs_per_week = 0;
        if( m_numOfLogs_per_month < 0)
            m_numOfLogs_per_month = 0;
        if( m_numOfLogs_per_year < 0)
            m_numOfLogs_per_year = 0;
        if( m_numOfLogs_lifetime < 0)
            m_numOfLogs_lifetime = 0;

        // Unlike the reset methods, the undo is saved at once.
        saveToSharedPreferences(context, this);

    }

    /*
        Saving to sp. We use json for storing data as whole object.
     */


    public static void  saveToSharedPreferences( Context context, TimberStatistics tstatistics) {

        // Gson writes every instance field, including the unit, the logger and the month and year
        // strings. Static fields such as the reward tables are skipped by default.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPref.edit();

        Gson gson = new Gson();
        String json = gson.toJson( tstatistics);
        // This key must match the one read in loadFromSharedPreferences.
        editor.putString("TimberStatisticsObject", json);
        // commit() writes synchronously and returns only after the write, so it blocks the calling
        // thread.
        editor.commit();
    }

    /*
        Loading from sp
     */


    public static TimberStatistics  loadFromSharedPreferences( Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        // If nothing was saved yet, the default value is handed to Gson, and the null check below
        // covers that case.
        String json = settings.getString("TimberStatisticsObject", "" );
        TimberStatistics tstat = null;

        try {
            // Malformed JSON throws one of the caught exceptions. It is swallowed, which leaves
            // tstat null.
            tstat = gson.fromJson(json, TimberStatistics.class);
        } catch (IllegalStateException | JsonSyntaxException exception) {

        }
        // Any failed or null parse gives a fresh instance with zero totals in cubic meters, so
        // callers never get null.
        if( tstat == null){
            // if settings are null, then create new one
            tstat = new TimberStatistics();
        }
        return tstat;
    }

    /*
        Reset day
     */

    public void resetDay(){
        // Zeroes only the day totals. The other periods keep the logs, so a later removeLastLog
        // may push the day below zero, which is then floored. Not saved here.
        m_numOfLogs_per_day = 0;
        m_volume_per_day = 0;
    }


    /*
            Reset month
         */

    public void resetMonth(){
        // The month counterpart of resetDay. The previous-month fields are not filled in here.
        m_numOfLogs_per_month = 0;
        m_volume_per_month = 0.0;
    }

    /*
            Reset Week
         */

    public void resetWeek(){
        // The week counterpart of resetDay. Like the others, the caller must save afterwards for
        // it to last.
        m_numOfLogs_per_week = 0;
        m_volume_per_week = 0;
    }

    /*
            Reset Year
         */

    public void resetYear(){
        // Zeroes the year totals only. Lifetime totals are never reset except by clearAll.
        m_numOfLogs_per_year = 0;
        m_volume_per_year = 0.0;
    }
}
