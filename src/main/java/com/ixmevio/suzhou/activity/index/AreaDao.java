package com.ixmevio.suzhou.activity.index;

import java.io.UnsupportedEncodingException;

/**
 * One area of the area picker. Areas sort by the pinyin initials of their names, which also give
 * the letter headers and the A-Z index bar jumps.
 */
public class AreaDao implements Comparable<AreaDao> {

    /**
     * First GB2312 code of the level-1 Hanzi that start with each letter of INITIALS; the last
     * entry ends the level-1 block. Level-1 Hanzi are stored in pinyin order, so a code's letter
     * is the last start at or below it.
     */
    private static final int[] GB_STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2,
            0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA,
            0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    String name;
    private int id;
    private int lv;
    private int pid;
    private String pinyin;

    public AreaDao(String name, int id, int lv, int pid) {
        this.name = name;
        this.id = id;
        this.lv = lv;
        this.pid = pid;
        this.pinyin = toInitials(name);
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getLv() {
        return lv;
    }

    public int getPid() {
        return pid;
    }

    /**
     * The upper-case pinyin initials of the name, one letter per character, e.g. "镇江市" gives
     * "ZJS". Latin letters stay as they are (upper case); anything else gives "#". Never empty.
     */
    public String getPinyin() {
        return pinyin;
    }

    @Override
    public int compareTo(AreaDao another) {
        int c = pinyin.compareTo(another.pinyin);
        return c != 0 ? c : gbKey(name).compareTo(gbKey(another.name));
    }

    private static String toInitials(String text) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                sb.append(initialOf(text.charAt(i)));
            }
        }
        return sb.length() == 0 ? "#" : sb.toString();
    }

    private static char initialOf(char c) {
        if (c < 0x80) {
            return Character.isLetter(c) ? Character.toUpperCase(c) : '#';
        }
        int code = gbCode(c);
        if (code >= GB_STARTS[0] && code < GB_STARTS[GB_STARTS.length - 1]) {
            for (int i = INITIALS.length() - 1; i >= 0; i--) {
                if (code >= GB_STARTS[i]) {
                    return INITIALS.charAt(i);
                }
            }
        }
        return '#';
    }

    private static int gbCode(char c) {
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            if (bytes.length == 2) {
                return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Orders names with the same initials by their GB2312 codes, which is pinyin order.
     */
    private static String gbKey(String text) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                sb.append((char) gbCode(text.charAt(i)));
            }
        }
        return sb.toString();
    }
}
