/*
 * Splits condition text into tokens and steps through them one at a time for the parser in
 * ConditionNode. The constructor splits and regroups the text, then classifies the first token.
 * match consumes the current token and classifies the next one. setCurrentVal records each
 * literal's value, which the matching getter returns until a later token of that kind replaces it.
 */
package org.telnovel.fgi.iwir.condition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConditionScannr {
	
	private int i;
	private String[] tokens;
	private ConditionToken token;
	
	private Integer currNum = null;
	private Boolean currBool = null;
	private Double currDouble = null;
	private String currString = null;
	private String currPort = null;
	
	public ConditionScannr(String s) {
		i = 0;
		// The pattern splits at blanks and parentheses, so a quoted string with blanks comes back
		// in pieces. The loop below joins them again, blanks included, so "a b" in quotes becomes
		// one token. Empty and single-space pieces outside quotes are dropped.
		List<String> tmpList = new Splitter("^\"(\\.]|[^\"])*\"$|\\p{Blank}|\\(|\\)", true).split(s);
		List<String> resList = new ArrayList<String>();
		Iterator<String> it = tmpList.iterator();

		boolean quotes = false;
		while(it.hasNext()) {
			String tmp = it.next();
		
			if((tmp.equals("")) || tmp.equals(" ") || tmp == null)
				continue;
			if(tmp.startsWith("\"") && tmp.endsWith("\"") && tmp.length() > 1) {
				resList.add(tmp);
				continue;
			}
			//tmp starts with quotes
			if(tmp.startsWith("\""))
				quotes = true;
			while(it.hasNext() && quotes) {
				String curr = it.next();
				tmp += curr;
				if(curr.endsWith("\""))
					quotes = false;
			}
			resList.add(tmp);
		}
		tokens = resList.toArray(new String[resList.size()]);
		// Input with no tokens fails here with ArrayIndexOutOfBoundsException.
		token = ConditionToken.parseToken(tokens[0]);
		setCurrentVal(tokens[0]);
	}
	
	/**
	 * Once the last token is consumed, i equals tokens.length and token keeps its old value, so
	 * the parser's loops see that final token again. Matching it once more pushes i past the end
	 * and throws "no more tokens".
	 */
	public void match(ConditionToken expected) {
		if(token.equals(expected)) {
			i++;
			if(i < tokens.length)
			token = getNextToken();
			if(i > tokens.length)
				throw new ConditionParseException("no more tokens");
		} else {
			throw new ConditionParseException("current token: " + token + "\n"+ "expected token: " + expected);
		}
	}
	
	public void printTokens() {
		for(String s : tokens) {
			if(s.equals(" "))
				continue;
			System.out.println(s);
		}
	}
	
	public ConditionToken getToken() {
		return this.token;
	}
	
	public ConditionToken getNextToken() {
		if(i < tokens.length) {
			String s = tokens[i];
			while(s.isEmpty() || s.equals(" ")) {
				i++;
				s = tokens[i]; 
			}		
			return setCurrentVal(s);
		} else {
			throw new RuntimeException("no more tokens");
		}
	}
	
	private ConditionToken setCurrentVal(String s) {
		ConditionToken t = ConditionToken.parseToken(s);
		switch(t) {
			case INT:
				currNum = Integer.parseInt(s);
			break;
			case DOUBLE:
				currDouble = Double.parseDouble(s);
			break;
			case BOOL:
				currBool = Boolean.parseBoolean(s);
			break;
			case STRING:
				// Strips the surrounding quotes, so the parser receives only the text.
				s = s.substring(1, s.length() - 1);
				currString = s;	
			break;
			case PORT:
				currPort = s;
			break;
			default:
			break;
		}
		return t;
	}
	
	public Boolean getCurrBool() {
		return this.currBool;
	}
	
	public Double getCurrDouble() {
		return this.currDouble;
	}
	
	public Integer getCurrNum() {
	return this.currNum;
	}
	
	public String getCurrString() {
	return this.currString;
	}
	
	public String getCurrPort() {
		return this.currPort;
	}
	
	public void checkRemainingTokens() {
		// Passes only when every token has been consumed.
		if(i != tokens.length)
		throw new ConditionParseException("remaining tokens: currToken" + token);
	}

}
