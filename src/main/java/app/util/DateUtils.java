/*
 * Formats server timestamps given in seconds into date and time strings using Locale.CHINA and the
 * device's default time zone, and checks passwords against a fixed rule.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 日期格式化（服务器的时间是秒）与密码规则
 */
public class DateUtils {
    /** 大于等于6位，仅允许字母及数字组合，且必须含一位以上字母 */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])[A-Za-z0-9]{6,}$");

    public static boolean isPassword(String password) {
        // A null password is rejected before matching, e.g. "abc123" passes, "123456" fails for
        // lacking a letter, and "ab12" fails for length.
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * @param seconds 秒
     * @return {"2016-05-20", "13:14:00"}
     */
    public static String[] getDateTime(long seconds) {
        return format(seconds, "yyyy-MM-dd", "HH:mm:ss");
    }

    /**
     * @param seconds 秒
     * @return {"2016年05月20日", "13:14"}
     */
    public static String[] getDateTimeFormat(long seconds) {
        return format(seconds, "yyyy年MM月dd日", "HH:mm");
    }

    private static String[] format(long seconds, String datePattern, String timePattern) {
        // Date takes milliseconds, so 1 second becomes 1000. Each call makes new SimpleDateFormat
        // objects, because that class is not thread-safe.
        Date date = new Date(seconds * 1000);
        return new String[]{new SimpleDateFormat(datePattern, Locale.CHINA).format(date),
                new SimpleDateFormat(timePattern, Locale.CHINA).format(date)};
    }
}
