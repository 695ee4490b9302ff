package com.ixmevio.com179.util;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 操作字符串的工具类.
 */
public class StringUtils {
    /**
     * 空字符串
     */
    public static final String EMPTY = "";

    /**
     * 空格字符串
     */
    public static final String BLANK = " ";

    /**
     * 判断字符串是否为null或空字符串。
     * @param str 字符串
     * @return 如果为 null或空字符串,则返回 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 判断字符串是否不为null或空字符串。
     * @param str 字符串
     * @return 不为null或空字符串,则返回 true
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 判断字符串是否为null、空字符串或只由空白符("whitespace" as defined by {@link Character#isWhitespace(char)})组成，其中包括：空格、制表符等。
     * @param str 字符串
     * @return 如果字符串为null、为空或只由空白符组成，则返回 true，其它情况返回 false. 空白符的描述可以参见 {@link Character#isWhitespace}
     */
    public static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;

    }

    /**
     * 判断字符串是否不为null且含有非空白符("whitespace" as defined by {@link Character#isWhitespace(char)})的字符。
     * @param str 字符串
     * @return 如果字符串为null、为空或只由空白符组成，则返回 false，其它情况返回 true. 空白符的描述可以参见 {@link Character#isWhitespace}
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 将<code>ISO-8859-1</code>转码为<code>UTF-8</code>
     * 
     * @param str 待转换的字符串
     * @return 返回转换后的字符串
     */

    public static String translate(String str) {
        String tempStr = "";
        try {
            tempStr = new String(str.getBytes("ISO-8859-1"), "UTF-8");
            tempStr = tempStr.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempStr;
    }

    /**
     * 替换截取的长度
     * 
     * @param str
     * @param length
     * @return
     */
    public static String splitstr(String str, int length) {
        if (str.length() >= length) {
            return str.substring(0, length - 1) + "...";
        } else {
            return str;
        }
    }

    /**
     * 正则匹配替换特殊字符
     * 
     * @param str
     * @return
     */
    public static String replaceChar(String str) {// '\r','\n',' '
        String dest = "";
        String[] compiler1 = { "\r", "\n", " " };
        String[] compiler2 = { "<br/>", "<p>", "&nbsp;" };
        if (str != null) {

            for (int i = 0; i < compiler1.length; i++) {
                java.util.regex.Pattern p1 = java.util.regex.Pattern.compile(compiler1[i]);
                java.util.regex.Matcher m1 = p1.matcher(str);
                dest = m1.replaceAll(compiler2[i]);
                str = dest;
            }
        }
        return dest;
    }

    /**
     * 将单引号替换为两个单引号
     * 
     * @param str
     * @return
     */
    public static String replaceAll(String str) {
        return str.replaceAll("'", "''");
    }

    /**
     * TransactSQLInjection 防止sql注入的方法
     * @param sql sql语句
     * @return new sql 新SQL语句
     */
    public static String TransactSQLInjection(String sql) {
        return sql.replaceAll(".*([';]+|(--)+).*", " ");
    }

    /**
     * 截取字符串，超过长度显示省略号
     * 
     * @param s
     * @param num
     * @return
     */
    public static String getString(String s, int num) {
        String newstr = "";
        if (s.length() < num) {
            return s;
        }
        newstr = s.substring(0, num - 1) + "...";
        return newstr;

    }

    public static String getProportionFormat(double d) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(100 * d) + "%";
    }

    /**
     * 根据","获取字符串数组
     * 
     * @param sourceStr
     * @return
     */
    public static String[] jQ(String sourceStr) {
        return sourceStr.split(",");
    }

    /**
     * 截取字符串，汉字按两个字符计算，超过 limit 时显示省略号
     * 
     * @param str
     * @param limit
     * @return
     */
    public static String getCutString(String str, int limit) {
        String retStr = "";
        if (str == null) {
            return "";
        } else {

            if (str.length() > limit) {
                int charCount = 0;
                char[] ch = str.toCharArray();
                for (int i = 0; i < ch.length; i++) {
                    char c = ch[i];
                    if (CharUtils.isChinese(c)) {
                        charCount += 2;
                    } else {
                        charCount += 1;
                    }
                    if (charCount > limit) {
                        retStr = str.substring(0, Math.max(i - 7, 0)) + "……";
                        return retStr;
                    }
                }
            }
        }
        return str;
    }

    /**
     * Convert an object to a String.
     * @param obj object
     * @return String obj 2 string
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            obj = "";
        }
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof Number) {
            return obj.toString();
        } else if (obj instanceof Date) {
            return DateUtils.date2Str((Date) obj);
        } else {
            return obj.toString();
        }
    }

}
