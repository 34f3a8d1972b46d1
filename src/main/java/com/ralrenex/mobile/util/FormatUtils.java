/*
 * Static helpers that turn numbers, prices, byte counts, timestamps and strings into display text,
 * build styled SpannableStrings, hash text or files with MD5, and convert between text and
 * backslash-u escapes. The styling methods share one path: analysisTextPattern collects regex hits
 * as PatternMatch ranges, and each range gets size, style and color spans. All timestamp
 * formatting goes through one static SimpleDateFormat, and each method sets its pattern right
 * before formatting or parsing. The relative-time text comes from string resources, and
 * dateNeedsUpdated compares it with earlier text.
 */
package com.ralrenex.mobile.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;

import com.google.gson.Gson;
import com.ralrenex.mobile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class FormatUtils {
    /**
     * HEX数组
     */
    public static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Created on first use by fromJson and reused after that.
     */
    private static Gson gson;
    /**
     * Created with an empty pattern. getDayOfMonth and every parseTimeFormat overload call
     * applyPattern before using it, so no call relies on the pattern an earlier call left. Being
     * static, it is one object shared by all callers.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());

    /**
     * Maps the low 4 bits of the value to an uppercase hex digit. The mask lets callers pass a
     * char shifted right by 12, 8, 4 or 0 and still index within 0..15.
     */
    private static char hexDigitAt(int nibble) {
        return HEX_DIGITS[nibble & 0xF];
    }

    /**
     * get day of month ex: 2017/07/11, the day of month is 11.
     */
    private static int getDayOfMonth(long timestamp) {
        // Formats the epoch-millisecond timestamp with pattern "d" in the default time zone. This
        // gives the day of month without padding, e.g. "7", which parseInt turns into 7.
        dateFormat.applyPattern("d");
        return Integer.parseInt(dateFormat.format(timestamp));
    }

    /**
     * Accepts NUL, tab, LF, CR and the ranges 0x20–0xD7FF and 0xE000–0xFFFD. Any UTF-16 surrogate
     * (0xD800–0xDFFF) fails the test, and so do other control characters and 0xFFFE/0xFFFF. Java
     * strings store characters beyond the Basic Multilingual Plane, such as most emoji, as
     * surrogate pairs.
     */
    private static boolean isValidXmlChar(char c) {
        return (
                c == 0x0
                        || c == 0x9
                        || c == 0xA
                        || c == 0xD
                        || (c >= 0x20 && c <= 0xD7FF)
                        || (c >= 0xE000 && c <= 0xFFFD)
                        || (c >= 0x10000 && c <= 0x10FFFF)
        );
    }

    /**
     * Runs find() repeatedly, so the list holds each non-overlapping match from left to right with
     * its start, exclusive end and matched text. No match gives an empty list.
     */
    public static List<PatternMatch> analysisTextPattern(Pattern compile, CharSequence input) {
        List<PatternMatch> patternMatchList = new ArrayList<>();
        final Matcher matcher = compile.matcher(input);
        while (matcher.find()) {
            PatternMatch patternMatch = new PatternMatch();
            patternMatch.start = matcher.start();
            patternMatch.end = matcher.end();
            patternMatch.text = matcher.group();
            patternMatchList.add(patternMatch);
        }
        return patternMatchList;
    }

    /**
     * Sizes and styles the range [start, end). The size is in pixels because the span's dip flag
     * is false. A null input gives null, and a range outside the text makes setSpan throw
     * IndexOutOfBoundsException.
     */
    public static SpannableString arrangeContentStyle(String input, int start, int end, int textSize, int textStyle) {
        if (input == null) {
            return null;
        }
        SpannableString sString = SpannableString.valueOf(input);
        sString.setSpan(new AbsoluteSizeSpan(textSize, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sString.setSpan(new StyleSpan(textStyle), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sString;
    }

    /**
     * Same as the overload above, plus a foreground color over the same range.
     */
    public static SpannableString arrangeContentStyle(String input, int start, int end, int textColor, int textSize, int textStyle) {
        if (input == null) {
            return null;
        }
        SpannableString sString = SpannableString.valueOf(input);
        sString.setSpan(new AbsoluteSizeSpan(textSize, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sString.setSpan(new StyleSpan(textStyle), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sString.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sString;
    }

    /**
     * Compiles the regex on every call and puts size, style and color spans on every match. If
     * nothing matches, the text comes back unstyled.
     */
    public static SpannableString arrangeContentStyleForMatcher(String input, String regex, int textColor, int textSize, int textStyle) {
        if (input == null) {
            return null;
        }
        SpannableString sString = SpannableString.valueOf(input);
        final List<PatternMatch> patternMatches = analysisTextPattern(Pattern.compile(regex), input);
        for (PatternMatch patternMatch : patternMatches) {
            int start = patternMatch.start;
            int end = patternMatch.end;
            sString.setSpan(new AbsoluteSizeSpan(textSize, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new StyleSpan(textStyle), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sString;
    }

    /**
     * Each array in splitter is read as {start, end}, and only its first two elements are used. A
     * null element fails when it is unboxed to int.
     */
    public static SpannableString arrangeContentStyleForPositions(String intact, List<Integer[]> splitter, int textColor, int textSize, int textStyle) {
        if (intact == null) {
            return null;

        }
        SpannableString sString = SpannableString.valueOf(intact);
        for (Integer[] strings : splitter) {
            int start = strings[0];
            int end = strings[1];
            sString.setSpan(new AbsoluteSizeSpan(textSize, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new StyleSpan(textStyle), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sString;
    }

    /**
     * calculate spread.
     */
    public static String calculateSpread(String price1, String price2, int pricePrecision) {
        if (price1 == null) {
            price1 = "0";
        }
        if (price2 == null) {
            price2 = "0";
        }
        // A null price counts as "0". The points are truncated toward zero, e.g. "1.5" and "1.25" at
        // precision 2 give 25. Text that is not a number throws NumberFormatException.
        final BigDecimal result = new BigDecimal(price1).subtract(new BigDecimal(price2)).abs().movePointRight(pricePrecision);
        // intValue keeps only the integer part of the shifted difference, which is where the
        // truncation happens.
        return String.valueOf(result.intValue());
    }

    /**
     * Returns true only when every field's trimmed text has at least target characters, and it
     * stops at the first short field. With no fields passed, the loop never runs and the result is
     * false.
     */
    public static boolean checkInputCharCount(int target, EditText... et) {
        boolean result = false;
        for (EditText e : et) {
            result = TextUtils.getTrimmedLength(e.getText()) >= target;
            if (!result) {
                return result;
            }
        }
        return result;
    }

    /**
     * Returns true as soon as one char fails isValidXmlChar, so surrogate pairs and control
     * characters count. A null source throws NullPointerException.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            if (!isValidXmlChar(source.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * date need updated.
     */
    public static boolean dateNeedsUpdated(Context context, long timestamp, String formatDate) {
        // True when there is no earlier text or when the relative text computed now differs from
        // it. For example, text saved as the "now" string becomes stale once a minute has passed
        // and the one-minute string is produced.
        return formatDate == null || !formatDate.equals(parseTimestampToText(context, timestamp));
    }

    /**
     * 使用md5 对字符串做加密
     */
    public static String encodeByMD5(String msg) {
        if (msg == null) {
            return null;
        }
        // A 16-byte MD5 digest gives two hex chars per byte, 32 in all.
        char str[] = new char[16 * 2];
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII text the digest depends
            // on that charset.
            messageDigest.update(msg.getBytes());
            byte[] bytes = messageDigest.digest();
            int k = 0;
            for (byte byte0 : bytes) {
                // The byte is widened to int with sign extension, and the mask after the shift
                // keeps only the high nibble. For example, byte 0xA3 (-93) gives 'A' and then '3'.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return new String(str);
    }

    /**
     * encode file by MD5.
     */
    public static String encodeByMd5ForFile(File file) {
        try {
            // The whole file is memory-mapped read-only and digested in one update call.
            FileInputStream in = new FileInputStream(file);
            //得到FileChannel
            FileChannel ch = in.getChannel();
            //映射整个文件
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            // Closing the stream does not invalidate the mapping, so update can still read the
            // buffer afterwards.
            in.close();
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(byteBuffer);
            // BigInteger with signum 1 reads the digest as a positive number. toString(16) drops
            // leading zeros, so a digest starting with byte 0x0F yields 31 characters rather than
            // 32.
            return new BigInteger(1, messagedigest.digest()).toString(16).toUpperCase();
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
        // Reached when the file cannot be opened, mapped or read, or when MD5 is unavailable.
        return "";
    }

    public static String filterEmoji(String source) {
        // The appended space is removed again by trim on every return path below.
        source += " ";
        // Nothing would be dropped, so the text comes back trimmed without copying.
        if (!containsEmoji(source)) {
            return source.trim();
        }
        StringBuilder buf = null;
        int len = source.length();
        // Copies each char that passes isValidXmlChar and drops the rest, so both halves of a
        // surrogate pair go. For example, "hi" followed by an emoji becomes "hi".
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (isValidXmlChar(codePoint)) {
                if (buf == null) {
                    buf = new StringBuilder(source.length());
                }
                buf.append(codePoint);
            }
        }
        if (buf == null) {
            return source.trim();
        } else {
            // Equal length means no char was dropped, so the original text is returned.
            if (buf.length() == len) {
                return source.trim();
            } else {
                return buf.toString().trim();
            }
        }
    }

    /**
     * format calculate result.
     */
    public static String formatCalculateResult(long result) {
        //当数据大于1Gb的时候使用Gb为单位
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // The thresholds are 2^30, 2^20 and 2^10 bytes, and each unit is shown with two decimals.
        // For example, 1536 gives "1.50K" and 3221225472 gives "3.00G". Below 1024 the fixed text
        // "0.0K" is returned.
        if ((float) result >= 1073741824) {
            return decimalFormat.format((float) result / 1073741824) + "G";
        } else if ((float) result >= 1048576) {
            return decimalFormat.format((float) result / 1048576) + "M";
        } else if ((float) result >= 1024) {
            return decimalFormat.format((float) result / 1024) + "K";
        } else {
            return "0.0K";
        }
    }

    /**
     * Defaults: the value itself is returned for zero or empty input, and a "$" prefix is added.
     */
    public static String formatCurrencyToDollars(String currency) {
        return formatCurrencyToDollars(currency, false);
    }

    public static String formatCurrencyToDollars(String currency, boolean isShowDefault) {
        return formatCurrencyToDollars(currency, isShowDefault, true);
    }

    /**
     * format currency.
     *
     * @param currency      currency
     * @param isShowDefault isShowDefault
     * @return String
     */
    public static String formatCurrencyToDollars(String currency, boolean isShowDefault, boolean isAddCurrency) {
        // A leading "$" is stripped only for the zero check, and text that is not a number makes
        // parseDouble throw NumberFormatException. Empty or zero input comes back as " - - " when
        // isShowDefault is set, and otherwise unchanged (e.g. "$0").
        if (TextUtils.isEmpty(currency) || Double.parseDouble(currency.startsWith("$") ? currency.substring(1) : currency) == 0) {
            return isShowDefault ? " - - " : currency;
        } else {
            // For a non-zero value, isAddCurrency decides whether the result carries one leading
            // "$". For example, "12.5" gives "$12.5", and "$12.5" with isAddCurrency false gives
            // "12.5".
            if (currency.startsWith("$")) {
                if (isAddCurrency) {
                    return currency;
                } else {
                    return currency.substring(1);
                }
            } else {
                return isAddCurrency ? String.format(Locale.getDefault(), "$%s", currency) : currency;
            }
        }
    }

    /**
     * format cycle for seconds to second, minute, hour, day, week.
     *
     * @param seconds seconds
     * @return String
     */
    public static String formatCycleForSeconds(Context context, long seconds) {
        // Picks the largest unit that fits and counts it by integer division. For example, 59
        // gives seconds, 3599 gives 59 minutes and 7200 gives 2 hours.
        final Resources resources = context.getResources();
        if (seconds < 60) {
            return resources.getString(R.string.format_time_cycle_seconds, seconds);
        } else if (seconds < 60 * 60) {
            return resources.getString(R.string.format_time_cycle_minute, seconds / 60);
        } else if (seconds < 60 * 60 * 24) {
            return resources.getString(R.string.format_time_cycle_hour, seconds / 60 / 60);
        } else {
            int day = (int) (seconds / 60 / 60 / 24);
            // if week, example: 4 week.
            if (day >= 7) {
                // From 7 days on, whole weeks are shown only when fewer than 4 days are left over.
                // For example, 10 days (1 week + 3) gives 1 week, but 11 days (1 week + 4) stays
                // 11 days.
                if (day % 7 < 4) {
                    return resources.getString(R.string.format_time_cycle_week, day / 7);
                } else {
                    return resources.getString(R.string.format_time_cycle_day, day);
                }
            } else {
                return resources.getString(R.string.format_time_cycle_day, day);
            }
        }
    }

    /**
     * Defaults to showing zero as digits rather than as the " - - " placeholder.
     */
    public static String formatDecimal(String input, int pointRight) {
        return formatDecimal(input, pointRight, false);
    }

    /**
     * format decimal.
     *
     * @param input      input
     * @param pointRight pointRight
     * @return String
     */
    public static String formatDecimal(String input, int pointRight, boolean isShowDefault) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        // Only an uppercase exponent is checked here. toPlainString rewrites, for example, "1E+3"
        // as "1000".
        if (input.contains("E")) {
            input = new BigDecimal(input).toPlainString();
        }
        // Text that is not a number throws NumberFormatException here.
        final BigDecimal bigDecimal = new BigDecimal(input);
        // ROUND_DOWN 直接舍去多余位数
        final BigDecimal data = bigDecimal.setScale(pointRight, BigDecimal.ROUND_DOWN);
        // A value that is zero after truncation, e.g. "0.004" at 2 places, becomes " - - " only
        // when isShowDefault is set.
        if (data.doubleValue() == 0 && isShowDefault) {
            return " - - ";
        }
        return data.toPlainString();
    }

    /**
     * format decimal.
     *
     * @param input input
     * @return String
     */
    public static String formatDecimalTwo(String input) {
        return formatDecimal(input, 2);
    }

    /**
     * json 转换为 bean 实例
     */
    public static Object fromJson(Class<?> bean, JSONObject json) {
        // The Gson instance is built on the first call and kept in the static field for later
        // calls.
        if (gson == null) {
            gson = new Gson();
        }
        // The JSONObject is written out as text and parsed again into a new instance of bean. A
        // null json throws NullPointerException.
        return gson.fromJson(json.toString(), bean);
    }

    public static int getStringLength(int resId) {
        // Resolves the resource through the context held by LocaleHelper and then measures it with
        // the newline token.
        return getStringLength(LocaleHelper.getContext().getString(resId));
    }


    public static int getStringLength(int resId, char token) {
        return getStringLength(LocaleHelper.getContext().getString(resId), token);
    }


    public static int getStringLength(int resId, char token, boolean start) {
        return getStringLength(LocaleHelper.getContext().getString(resId), token, start);
    }

    /**
     * The default token is '\n', and by default the part after the last token is measured.
     */
    public static int getStringLength(CharSequence cs) {
        return getStringLength(cs, '\n');
    }

    /**
     * get string length by token('\n'),default auto interception string.
     */
    public static int getStringLength(CharSequence cs, char token) {
        return getStringLength(cs, token, false);
    }

    /**
     * get string length by token('\n'),support interception string .
     */
    public static int getStringLength(CharSequence cs, char token, boolean start) {
        String str = cs.toString();
        boolean result = str.contains(String.valueOf(token));
        if (result) {
            // When the token is present, start=false measures from the last token (included) to
            // the end, and start=true measures up to and including it. For example, "abc\nd" gives
            // 2 and 4. Without the token, the whole length is returned.
            str = start ? str.substring(0, str.lastIndexOf(token) + 1) : str.substring(str.lastIndexOf(token));
            return str.length();
        } else {
            return str.length();
        }
    }

    /**
     * interception string.
     */
    public static String interceptionString(String srcString, int start, int end) {
        // This check comes before the null test, so start > end returns srcString even when it is
        // null.
        if (start > end) {
            return srcString;
        }
        if (srcString == null) {
            return "";
        }
        // An end past the text returns the text unchanged. Otherwise substring applies, so a
        // negative start throws StringIndexOutOfBoundsException.
        return end > srcString.length() ? srcString : srcString.substring(start, end);
    }

    /**
     * Returns true as soon as any field has no text; whitespace counts as text here. Returns false
     * when every field has text or when none are passed.
     */
    public static boolean isEmptyInput(EditText... et) {
        boolean result = false;
        for (EditText e : et) {
            result = TextUtils.isEmpty(e.getText());
            if (result) {
                return result;
            }
        }
        return result;
    }

    /**
     * Gives the hours and minutes of the timestamp in 24-hour form, in the default time zone.
     */
    public static String parseTimeFormat(long timestamp) {
        return parseTimeFormat("HH:mm", timestamp);
    }

    public static String parseTimeFormat(String format, long timestamp) {
        // The pattern is set on the shared formatter immediately before each format.
        dateFormat.applyPattern(format);
        return dateFormat.format(timestamp);
    }

    public static String parseTimeFormat(String format, String time) {
        // The input must follow "yyyy-MM-dd HH:mm:ss". It is parsed with that pattern, and then
        // the pattern is switched to format for output. If the text does not match, parse returns
        // null instead of throwing.
        dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        final Date parse = dateFormat.parse(time, new ParsePosition(0));
        dateFormat.applyPattern(format);
        return dateFormat.format(parse);
    }

    /**
     * format timestamp to intact text, support second, minute, hour,day,month,format date.
     *
     * @return String
     */
    public static String parseTimestampToIntactText(Context context, long timestamp) {
        // sever now.
        long now = System.currentTimeMillis();
        // seconds.
        long accurateNow = now / 1000;
        // Whole elapsed seconds are subtracted from now, so the minute offset below equals (now -
        // timestamp) / 1000 / 60 in integer division.
        long accurateCreateTime = accurateNow - (now - timestamp) / 1000;
        // minutes.
        int minutesOffset = (int) (accurateNow - accurateCreateTime) / 60;
        // Buckets by minutes: under 1 is "now", then 1, then under 60 as minutes, under 1440 (a
        // day) as hours, under 43200 (30 days) as days, and under 518400 (360 days) as 30-day
        // months. For example, 90 gives 1 hour and 64800 (45 days) gives 1 month. A future
        // timestamp gives a negative offset and so the "now" text.
        if (minutesOffset < 1) {
            return context.getResources().getString(R.string.format_timestamp_now);
        } else if (minutesOffset == 1) {
            return context.getResources().getString(R.string.format_timestamp_minute_1);
        } else if (minutesOffset < 60) {
            return context.getResources().getString(R.string.format_timestamp_minute, minutesOffset);
        } else if (minutesOffset >= 60 && minutesOffset < 1440) {
            return context.getResources().getString(R.string.format_timestamp_hour, minutesOffset / 60);
        } else if (minutesOffset >= 1440 && minutesOffset < 43200) {
            return context.getResources().getString(R.string.format_timestamp_day, minutesOffset / (60 * 24));
        } else if (minutesOffset >= 43200 && minutesOffset < 518400) {
            return context.getResources().getString(R.string.format_timestamp_month, minutesOffset / (60 * 24 * 30));
        } else {
            // Beyond 360 days, the absolute date and time is shown instead of relative text.
            return parseTimeFormat("yyy-MM-dd HH:mm", timestamp);
        }

    }

    /**
     * format timestamp to text.
     *
     * @return String
     */
    public static String parseTimestampToText(Context context, long timestamp) {
        // Below one hour this uses the same minute buckets as parseTimestampToIntactText; from one
        // hour on, it shows clock time instead.
        final long now = System.currentTimeMillis();
        // seconds.
        long accurateNow = now / 1000;
        long accurateDate = timestamp / 1000;
        // minutes.
        int minutesOffset = (int) (accurateNow - accurateDate) / 60;
        if (minutesOffset < 1) {
            return context.getResources().getString(R.string.format_timestamp_now);
        } else if (minutesOffset == 1) {
            return context.getResources().getString(R.string.format_timestamp_minute_1);
        } else if (minutesOffset < 60) {
            return context.getResources().getString(R.string.format_timestamp_minute, minutesOffset);
        }
        // hours.
        final int hoursOffset = (int) (now / 1000 / 60 - timestamp / 1000 / 60) / 60;
        //day of month
        final int dayOfMonth = getDayOfMonth(timestamp);
        //today day of month
        final int todayOfMonth = getDayOfMonth(now);
        // A timestamp from 2 hours ago shows only "HH:mm" when its day-of-month number matches
        // today's. If it falls on an earlier day number, it shows month and day as well.
        if (hoursOffset < 7 && dayOfMonth == todayOfMonth) {
            return parseTimeFormat("HH:mm", timestamp);
        }
        return parseTimeFormat("MM-dd HH:mm", timestamp);
    }

    /**
     * 把Unicode编码后的字符串还原
     *
     * @param gbString unicode 编码字符串
     * @return String
     */
    public static String parseUnicodeToString(String gbString) {
        // Null becomes empty text. Text that does not start with a backslash followed by 'u' is
        // returned as is.
        if (gbString == null) {
            gbString = "";
        }
        if (!gbString.startsWith("\\u")) {
            return gbString;
        }
        StringBuffer sb = new StringBuffer();
        int length = gbString.length();
        // 每6个字符 "\\uXXXX" 还原为一个字符
        for (int pos = 0; pos <= length - 6; pos += 6) {
            // Drops the two-char prefix and keeps the 4 hex digits. Trailing text shorter than 6
            // chars is ignored, so two escapes for 0041 and 0042 followed by "x" give "AB".
            String hex = gbString.substring(pos, pos + 6).substring(2);
            int value = 0;
            for (int k = 0; k < hex.length(); k++) {
                int digit = hex.charAt(k);
                // Letters a–f in either case map to 10–15. Any other char is taken as a decimal
                // digit by subtracting '0'.
                switch (digit) {
                    case 'a':
                    case 'A':
                        digit = 10;
                        break;
                    case 'b':
                    case 'B':
                        digit = 11;
                        break;
                    case 'c':
                    case 'C':
                        digit = 12;
                        break;
                    case 'd':
                    case 'D':
                        digit = 13;
                        break;
                    case 'e':
                    case 'E':
                        digit = 14;
                        break;
                    case 'f':
                    case 'F':
                        digit = 15;
                        break;
                    default:
                        digit -= '0';
                        break;
                }
                // Each digit is weighted by its position, with the first of four weighted 16^3. So
                // "0041" sums to 4*16 + 1 = 65, which is 'A'.
                value += digit * (int) Math.pow(16, hex.length() - k - 1);
            }
            sb.append((char) value);
        }
        return sb.toString();
    }


    /**
     * setting digital content style.
     *
     * @return SpannableString
     */
    public static SpannableString setDigitalContentStyle(String content, int textSize) {
        // Every run of digits gets the pixel size, bold and red, and null gives null. For example,
        // "Pay 12 in 3 days" styles [4,6) and [10,11).
        if (content == null) {
            return null;
        }
        final SpannableString sString = SpannableString.valueOf(content);
        final List<PatternMatch> patternMatches = analysisTextPattern(Pattern.compile("\\d+"), content);
        for (PatternMatch patternMatch : patternMatches) {
            int start = patternMatch.start;
            int end = patternMatch.end;
            sString.setSpan(new AbsoluteSizeSpan(textSize, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sString;
    }


    /**
     * setting digital content style.
     */
    public static SpannableString setDigitalContentStyle(String content, int textSize, int textColor) {
        // Same as above, but with the caller's color instead of red.
        if (content == null) {
            return null;
        }
        final SpannableString sString = SpannableString.valueOf(content);
        final List<PatternMatch> patternMatches = analysisTextPattern(Pattern.compile("\\d+"), content);
        for (PatternMatch patternMatch : patternMatches) {
            int start = patternMatch.start;
            int end = patternMatch.end;
            sString.setSpan(new AbsoluteSizeSpan(textSize, false), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sString.setSpan(new ForegroundColorSpan(textColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sString;
    }

    /**
     * setting digital content style.
     */
    public static SpannableString setDigitalContentStyle(String content, int textSize, int textColor, int textStyle) {
        if (content == null) {
            return null;
        }
        // Delegates to the regex styler with the digit pattern and the caller's style.
        return arrangeContentStyleForMatcher(content, "\\d+", textColor, textSize, textStyle);
    }

    /**
     * 将字符串转换成Unicode
     *
     * @return String
     */
    public static String toUnicode(String str, boolean escapeSpace) {
        // Twice the length is the starting buffer capacity. If len * 2 overflows int and turns
        // negative, the capacity is capped at Integer.MAX_VALUE.
        int len = str.length();
        int bufLen = len * 2;
        if (bufLen < 0) {
            bufLen = Integer.MAX_VALUE;
        }
        StringBuilder outBuffer = new StringBuilder(bufLen);
        for (int x = 0; x < len; x++) {
            char aChar = str.charAt(x);
            // Handle common case first, selecting largest block that
            // avoids the specials below
            if ((aChar > 61) && (aChar < 127)) {
                if (aChar == '\\') {
                    outBuffer.append('\\');
                    outBuffer.append('\\');
                    continue;
                }
                outBuffer.append(aChar);
                continue;
            }
            switch (aChar) {
                case ' ':
                    // spaces are dropped
                    continue;
                // Tab, LF, CR and form feed become a backslash plus a letter. break leads to the
                // append after the switch, which writes that letter.
                case '\t':
                    outBuffer.append('\\');
                    aChar = 't';
                    break;
                case '\n':
                    outBuffer.append('\\');
                    aChar = 'n';
                    break;
                case '\r':
                    outBuffer.append('\\');
                    aChar = 'r';
                    break;
                case '\f':
                    outBuffer.append('\\');
                    aChar = 'f';
                    break;
                // These four chars get a backslash and then fall into default, which appends the
                // char itself, so '=' becomes a backslash followed by '='.
                case '=': // Fall through
                case ':': // Fall through
                case '#': // Fall through
                case '!': // Fall through
                    outBuffer.append('\\');
                default:
                    // Other printable ASCII passes through unchanged. Everything else becomes a
                    // backslash, 'u' and four uppercase hex digits, written from the high nibble
                    // down. For example, 'é' (0xE9) gives the letters u00E9 after the backslash.
                    if (((aChar >= 0x0020) && (aChar <= 0x007e))) {
                        outBuffer.append(aChar);
                    } else {
                        outBuffer.append('\\');
                        outBuffer.append('u');
                        outBuffer.append(hexDigitAt(aChar >> 12));
                        outBuffer.append(hexDigitAt(aChar >> 8));
                        outBuffer.append(hexDigitAt(aChar >> 4));
                        outBuffer.append(hexDigitAt(aChar));
                    }
                    continue;
            }
            outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }

    /**
     * 如果大于99用99+代替
     */
    public static String transformCountToStr(int count) {
        // Counts above 99 collapse to "99+". 99 and below, negatives included, print as the
        // number.
        final String result = String.valueOf(count);
        return count > 99 ? "99+" : result;
    }

    public static String trimPrice(String price) {
        // Keeps at most 6 digits after the dot.
        return trimPrice(price, 6);
    }

    /**
     * format price.
     */
    public static String trimPrice(String price, int maxLength) {
        if (price == null) {
            return " - - ";
        }
        if (!price.contains(".")) {
            return price;
        }
        final int length = price.length();
        final int dotLeft = price.lastIndexOf(".");
        // Counts the digits after the last dot and cuts the extras without rounding only when
        // there are more than maxLength. For example, "1.23456789" gives "1.234567". Null gives "
        // - - ", and text without a dot is returned as is.
        if (length - dotLeft - 1 <= maxLength) {
            return price;
        }
        return price.substring(0, dotLeft + maxLength + 1);
    }

    /**
     * One regex hit: text is the matched substring, start is an inclusive index into the input and
     * end is an exclusive one.
     */
    private static final class PatternMatch implements Serializable {
        String text;
        int start;
        int end;
    }
}
