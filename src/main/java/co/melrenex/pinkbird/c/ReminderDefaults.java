/*
 * Holds the built-in reminder presets and two flags as static state shared by every reader; the
 * array is built once when the class loads.
 */
package co.melrenex.pinkbird.c;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.local.model.RemindConfigItem;

public class ReminderDefaults {

    /**
     * Each preset pairs a title string resource, a message string resource and a three-field
     * schedule text; the first five differ only in the braced token of the last field.
     */
    public static final RemindConfigItem[] presets = new RemindConfigItem[]{
            new RemindConfigItem(R.string.text_period_start,
                    R.string.text_msg_period_start,
                    "0 9 {ps}"),
            new RemindConfigItem(R.string.text_period_end,
                    R.string.text_msg_period_end,
                    "0 9 {pe}"),
            new RemindConfigItem(R.string.text_ovulation_start,
                    R.string.text_msg_ovulation_start,
                    "0 9 {os}"),
            new RemindConfigItem(R.string.text_ovulation_day,
                    R.string.text_msg_ovulation_day,
                    "0 9 {od}"),
            new RemindConfigItem(R.string.text_ovulation_end,
                    R.string.text_msg_ovulation_end,
                    "0 9 {oe}"),
            new RemindConfigItem(R.string.text_take_drug,
                    R.string.text_msg_take_drug,
                    "0,30,30 8,12,18 *"),
    };

    /**
     * Mutable public statics, both false until some writer changes them for the whole process.
     */
    public static boolean enabled = false;
    public static boolean silent = false;
}
