/*
 * Turns a search text with * and ? wildcards into a regular expression and tests it against a
 * whole file name.
 */
package com.hh.frame.file_client.fileSearch;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

class FileSearchUtil {

	/**
	 * toSearchString runs first, so only * and ? act as wildcards. Because matches() is used, the
	 * regex must cover the entire name.
	 */
	public static boolean isMatch(String pattern, boolean caseSensitive, String str) {
		String regex = getRegex(toSearchString(pattern));
		Pattern p;
		if (caseSensitive) {
			p = Pattern.compile(regex);
		} else {
			p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

		}
		return p.matcher(str).matches();
	}

	private static String getRegex(String pattern) {
		String regex = pattern;
		String patternRegex = "(.*[^\\*]+[^\\?]+)([\\*\\?]+)$";
		Pattern p = Pattern.compile(patternRegex);
		Matcher m = p.matcher(regex);
		// A wildcard-free text becomes .*text.*, so "log" matches any name containing it and an
		// empty text matches every name. When at least two characters precede a trailing run of *
		// or ?, the ? in that tail means zero or one non-dot character: "ab?" becomes ab[^\.]{0,1}
		// and matches "ab" or "abc" but not "ab.". Otherwise ? means any one character and * any
		// run, so "*.txt" becomes .*\.txt.
		if (m.find()) {
			regex = m.group(1).replace("?", "[^\\.]{1}").replace("*", ".*") + m.group(2).replace("?", "[^\\.]{0,1}").replace("*", ".*");
		} else {
			if (!pattern.contains("*") && !pattern.contains("?")) {
				regex = String.format(".*%s.*", pattern);

			} else {
				regex = pattern.replace("?", ".{1}").replace("*", ".*");

			}
		}
		return regex;

	}

	private static String toSearchString(String searchStr) {
		// * and ? are left out of the list so they survive as wildcards. For example, "a.b*"
		// becomes a\.b* before getRegex runs.
		String[] sepecialStr = { "{", "}", "[", "]", "+", "\\", "$", "^", "(", ")", ".", "|", };
		
		if (StringUtils.containsAny(searchStr, sepecialStr)) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < searchStr.length(); i++) {
				char c = searchStr.charAt(i);
				if (Arrays.asList(sepecialStr).contains(String.valueOf(c))) {
					sb.append("\\" + c);
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}
		return searchStr;

	}
}
