/*
 * Parses, converts and formats date strings and compares millisecond times. checkDateRange turns a
 * start and end date into a numeric code, and getErrorMessage maps some of those codes to string
 * resources for display. formatNumberAsDate goes through formatDateString, which reapplies the
 * patterns of the shared static formatters on every call. As a result, the public dateTimeFormat
 * keeps whichever display pattern was applied last. isSameDay and getTodayStartMillis work in the
 * device's default time zone.
 */
package unnamed;

import android.content.Context;

import com.evtanix.android.moneyshot.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Shared public instance; formatDate parses its yyyyMMdd input with it.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyyMMdd", Locale.getDefault());
    /**
     * formatDateString replaces this pattern before each parse, so the initial pattern only
     * matters until the first call.
     */
    private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat(
            "yyyyMMdd", Locale.getDefault());
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyyMMddHHmm", Locale.getDefault());

    /**
     * 返回错误码
     */
    public static int checkDateRange(String strPattern, String strStartDate,
                                     String strEndDate) {
        // Codes: 0 bad arguments, 1 unparseable date, 2 invalid pattern, 3 end before start, 4
        // span over 30 days, 5 span of 0 to 30 days, 6 any other failure. The do/while(false) lets
        // each failure break out to the single return.
        int ec = 0; // 错误码 非法参数错误
        do {
            //输入日期判断
            if (null == strPattern || "".equals(strPattern)
                    || null == strStartDate || null == strEndDate
                    || 0 == (strStartDate.length() | strEndDate.length())) {
                // The bitwise OR of the two lengths is zero only when both are empty, so a single
                // empty date passes here and then fails parsing with code 1.
                break;
            }
            ec = 1; // 日期解析失败时返回此值

            try {
                // An invalid pattern makes this constructor throw IllegalArgumentException, which
                // yields code 2.
                SimpleDateFormat sdf = new SimpleDateFormat(strPattern,
                        Locale.getDefault());
                Date tdStart = sdf.parse(strStartDate);
                Date tdEnd = sdf.parse(strEndDate);
                long diff = (tdEnd).getTime() - (tdStart).getTime();
                // Whole days, truncated toward zero. An end 30 days and 23 hours after the start
                // gives 30 and code 5, while 31 days gives code 4. An end only a few hours before
                // the start still gives 0, so code 3 needs a gap of at least one full day.
                int day = (int) (diff / 86400000L);
                if (day < 0) {
                    ec = 3;// 起始日期晚于截止日期的错误
                } else if (day >= 0 && day <= 30) {
                    // 30天之内
                    ec = 5;
                } else {
                    // 超过30天
                    ec = 4;
                }
            } catch (ParseException e) {
                break;
            } catch (IllegalArgumentException e) {
                ec = 2;
                break;
            } catch (Exception e) {
                ec = 6;
                break;
            }
        } while (false);
        return ec;
    }

    /**
     * 返回错误消息
     */
    public static String getErrorMessage(Context context, int ec) {
        // A null context, and any code not listed (such as 1, 2, 5 or 6), yields the empty string;
        // a resource is looked up only for a nonzero id.
        int sid = 0;
        String ms = "";
        if (null != context) {
            switch (ec) {
                case 7:
                    sid = R.string.start_date_error;
                    break;
                case 8:
                    sid = R.string.end_date_error;
                    break;
                case 4:
                    sid = R.string.date_query_region_error;
                    break;
                case 3:
                    sid = R.string.trade_starttime_must_lessthan_endtime;
                    break;
                case 0:
                    sid = R.string.query_param_error;
                    break;
                default:
                    break;
            }

            if (0 != sid) {
                ms = context.getString(sid);
            }
        }
        return ms;
    }

    /**
     * Parses strSource with the shared yyyyMMdd formatter and re-emits it in strTargetPattern. A
     * null or empty source, or one that fails to parse, returns the empty string.
     */
    public static String formatDate(String strSource, String strTargetPattern) {
        String target = "";
        if (null != strSource && !"".equals(strSource)) {

            try {
                Date date = dateFormat.parse(strSource);
                SimpleDateFormat tdf = new SimpleDateFormat(strTargetPattern,
                        Locale.getDefault());
                target = tdf.format(date);

            } catch (ParseException e) {
                target = "";
                e.printStackTrace();
            }
        }

        return target;

    }

    public static String convertDatePattern(String strSource,
                                            String strSourcePattern, String strTargetPattern) {
        String retDate = "";
        if (null == strSource || "".equals(strSource)
                || null == strSourcePattern || "".equals(strSourcePattern)
                || null == strTargetPattern || "".equals(strTargetPattern)) {
            return retDate;
        }

        // One formatter parses with the source pattern, then applyPattern switches it to the
        // target pattern for output. Any exception, including one from an invalid pattern, is
        // swallowed and the empty string is returned.
        try {
            SimpleDateFormat tdf = new SimpleDateFormat(strSourcePattern,
                    Locale.getDefault());
            Date td = tdf.parse(strSource);
            tdf.applyPattern(strTargetPattern);
            retDate = tdf.format(td);
        } catch (Exception e) {

        }

        return retDate;
    }

    /**
     * 根据年月日生成指定格式的字符串
     */
    public static String buildDateString(int year, int month, int day) {
        String ret = "";
        do {
            // month is zero-based and is written as month + 1, and year must be positive. For year
            // 2000, month 2 and day 7 the result is 20000307. Rejected arguments return the empty
            // string.
            if (year <= 0 || month < 0 || month >= 13 || day < 0 || day > 31) {
                break;
            }

            ret += year;

            String strMonth = "" + (month + 1);

            // Pads a single digit to two, so month 2 becomes 03.
            if (strMonth.length() <= 1) {
                strMonth = "0" + strMonth;
            }

            ret += strMonth;

            String strDay = "" + day;

            if (strDay.length() <= 1) {
                strDay = "0" + strDay;
            }

            ret += strDay;

        } while (false);

        return ret;
    }

    /**
     * 格式化数字为日期字符串
     */
    public static String formatNumberAsDate(double createDate) {
        StringBuffer sb = new StringBuffer();
        sb.append((long) createDate);
        // The quotient tells the lengths apart. An eight-digit yyyyMMdd value gives a quotient
        // below 10 and selects factor 10 (date only). A twelve-digit yyyyMMddHHmm value gives one
        // in the tens of thousands and selects factor 9 (date and time). The long cast above drops
        // any fraction before formatting.
        double result = createDate / 10000000;
        String strDate = "";
        if (result > 10) {
            strDate = formatDateString(sb.toString(), 9);
        } else {
            strDate = formatDateString(sb.toString(), 10);
        }
        return strDate;
    }

    /**
     * 将YYYYMMDD转为YYYY/MM/DD格式字符串.
     */
    private static String formatDateString(String date, int factor) {

        String dateString = "";
        // Factor 9 means a yyyyMMddHHmm source shown as yyyy/MM/dd HH:mm. Any other value means
        // yyyyMMdd shown as yyyy/MM/dd.
        if (factor == 9) {
            compactDateFormat.applyPattern("yyyyMMddHHmm");
            dateTimeFormat.applyPattern("yyyy/MM/dd HH:mm");
        } else {
            compactDateFormat.applyPattern("yyyyMMdd");
            dateTimeFormat.applyPattern("yyyy/MM/dd");
        }

        try {
            // Non-lenient parsing rejects out-of-range fields such as a thirteenth month; the
            // stack trace is printed and the empty string returned.
            compactDateFormat.setLenient(false);
            Date d = compactDateFormat.parse(date);
            dateString = dateTimeFormat.format(d);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return dateString;
    }


    /**
     * 判断时间time1和time2是否是同一天
     */
    public static boolean isSameDay(long time1, long time2) {
        // The interval test rejects times a full day or more apart before the day indexes are
        // compared. Times less than a day apart can still fall on different local dates, which the
        // index comparison catches.
        long interval = time1 - time2;
        return interval < 86400000L && interval > -86400000L
                && getDayIndex(time1) == getDayIndex(time2);
    }

    /**
     * 获取给定的时间毫秒数是从1970年以后的第几天
     */
    private static long getDayIndex(long time) {
        // Shifts UTC milliseconds by the zone offset in effect at that instant, including daylight
        // saving, then divides by a day. With an offset of +8 hours, 57,600,000 ms becomes
        // 86,400,000, which is index 1.
        return (time + TimeZone.getDefault().getOffset(time)) / 86400000L;
    }

    /**
     * 获取今天开始(00:00:00)对应毫秒数
     */
    public static long getTodayStartMillis() {
        // Starts from the current time in the default zone and zeroes every time-of-day field.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
