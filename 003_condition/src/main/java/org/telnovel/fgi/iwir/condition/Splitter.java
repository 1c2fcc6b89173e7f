package org.telnovel.fgi.iwir.condition;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a text at the matches of a regular expression, keeping the matches as pieces of their
 * own when asked to.
 */
class Splitter {

	private final Pattern pattern;
	private final boolean keepDelimiters;

	public Splitter(String regex, boolean keepDelimiters) {
		this.pattern = Pattern.compile(regex);
		this.keepDelimiters = keepDelimiters;
	}

	/**
	 * The pieces between the matches in order, each match after the piece before it when kept,
	 * and last the text after the last match.
	 */
	public List<String> split(String s) {
		List<String> res = new ArrayList<String>();
		Matcher m = pattern.matcher(s);
		int start = 0;
		while(m.find()) {
			if(m.end() == m.start())
				continue;
			res.add(s.substring(start, m.start()));
			if(keepDelimiters)
				res.add(m.group());
			start = m.end();
		}
		res.add(s.substring(start));
		return res;
	}
}
