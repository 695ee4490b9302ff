package com.ixmevio.com179.util;

import java.util.regex.Pattern;

/**
 * Checks of what the user types: mobile numbers, ID card numbers, passport numbers. Each returns
 * false for null.
 */
public class RegexUtils {

	/** 11-digit mainland mobile number: 1, then 3-9, then 9 digits. */
	private static final Pattern CELL_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 18-character resident ID: 6-digit area, birth date yyyyMMdd, 3 digits, check character. */
	private static final Pattern ID_18 = Pattern.compile(
			"^\\d{6}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
	/** Older 15-digit resident ID: 6-digit area, birth date yyMMdd, 3 digits. */
	private static final Pattern ID_15 = Pattern.compile(
			"^\\d{8}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
	/** Passport number: 5 to 17 letters and digits, starting with a letter or digit. */
	private static final Pattern PASSPORT = Pattern.compile("^[A-Za-z0-9]{5,17}$");
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] ID_CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean isCellPhone(String phone) {
		return phone != null && CELL_PHONE.matcher(phone).matches();
	}

	public static boolean isIDNumber(String id) {
		if (id == null) {
			return false;
		}
		if (ID_15.matcher(id).matches()) {
			return true;
		}
		if (!ID_18.matcher(id).matches()) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return Character.toUpperCase(id.charAt(17)) == ID_CHECK[sum % 11];
	}

	public static boolean isPassport(String passport) {
		return passport != null && PASSPORT.matcher(passport).matches();
	}
}
