package app.util;

import com.welrito.browserz.MainApp;
import com.welrito.browserz.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DateUtils {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
    };
    public static final ThreadLocal<SimpleDateFormat> dayFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> monthFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> yearFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    private static final Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    /**
     * 避免显示 "今天 12:00" 和 “昨天 12:00”
     * 而显示 "今天" "昨天" "n天前"
     * @param date 要显示的日期
     * @return 相对今天的描述，未来的日期返回空串
     */
    public static String formatRelative(Date date){
        Date today = new Date();
        // Compares local calendar dates. A match returns today whatever the day arithmetic below
        // would give.
        if (dayFormat.get().format(today.getTime()).equals(dayFormat.get().format(date))) {
            return MainApp.instance.getString(R.string.today);
        } else {
            // Each time is moved by the day format's zone offset, so days split at local midnight.
            TimeZone zone = dayFormat.get().getTimeZone();
            long thatDay = (date.getTime() + zone.getOffset(date.getTime())) / (24*60*60*1000); //得到指定日期的天数
            long nowDay=(today.getTime() + zone.getOffset(today.getTime()))/(24*60*60*1000);     //得到今天的天数
            // n = 1 gives yesterday, and 2 to 10 print n, e.g. n = 3 gives "3" plus days_ago.
            // Above 10 the date prints, and negative n (future) gives "".
            int n = (int)(nowDay - thatDay);
            if(n != 0) {//不同一天
                switch (n) {
                    case 1: return MainApp.instance.getString(R.string.yesterday);
                    default: {
                        if(n > 1 && n <= 10)
                            return n + MainApp.instance.getString(R.string.days_ago);
                        if(n > 10){
                            return dayFormat.get().format(date);
                        }
                        return "";
                    }
                }
            }
            // Reached when the formatted dates differ but the local day counts match.
            return MainApp.instance.getString(R.string.today);
        }
    }

}
