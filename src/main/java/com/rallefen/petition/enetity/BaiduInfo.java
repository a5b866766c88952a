/*
 * Holds a result made of a direction value, a log id and a list of word entries, each carrying one
 * text string; accessors store and return values unchanged.
 */
package com.rallefen.petition.enetity;

import java.util.List;

public class BaiduInfo {

	private int direction;
	private long log_id;
	private List<words_result> words_result;

	public int getDirection() {
		return direction;
	}

	public long getLog_id() {
		return log_id;
	}

	public List<words_result> getWords_result() {
		return words_result;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setLog_id(long log_id) {
		this.log_id = log_id;
	}

	public void setWords_result(List<words_result> words_result) {
		this.words_result = words_result;
	}

	/**
	 * Non-static inner class, so creating an entry needs an enclosing BaiduInfo instance.
	 */
	public class words_result{

		private String words;

		public String getWords() {
			return words;
		}

		public void setWords(String words) {
			this.words = words;
		}
	}
}
