/*
 * Shared date and money formats, plus two small converters for weekday labels and money strings.
 */
package evrero.uis.core;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class AppUtils {
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT_FULL    = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * This is the 12-hour variant with an AM/PM marker, unlike the 24-hour HH of the format above.
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT_FULL2   = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aaa");
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT_SHORT   = new SimpleDateFormat("dd/MM/yyyy");
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT_SHORT2  = new SimpleDateFormat("HH:mm:ss");
    /**
     * The pattern has no fraction digits, so values are rounded and grouped by thousands. For
     * example, 1234567.8 becomes 1,234,568, with separators taken from the default locale.
     */
    public static final DecimalFormat MONEY_FORMAT                   = new DecimalFormat("###,###");

    /**
     * Inputs 1 to 6 get their own labels; 0, 7, negatives and any other value fall through to the
     * final label.
     */
    public static String getDayOfWeek(int dayOfWeek){
        switch(dayOfWeek) {
            case 1:  return "Thứ 2";
            case 2:  return "Thứ 3";
            case 3:  return "Thứ 4";
            case 4:  return "Thứ 5";
            case 5:  return "Thứ 6";
            case 6:  return "Thứ 7";
        }
        return "Chủ Nhật";
    }
    public static String convertMoney(String value) {
        // An empty string becomes "0". Null input throws on length() before the try is reached.
        if(value.length() == 0)
            return "0";
        String result = "---";
        try{
            // Text that Double cannot parse leaves the "---" placeholder in place.
            result  = MONEY_FORMAT.format(Double.parseDouble(value));
        }catch (Exception e){}
        return result;
    }
}
