/*
 * Holds one question-and-answer pair. Each field stays empty when it is given a null object.
 */
package mobi.ixtevan.zainiqroaming.model;

import java.io.Serializable;

import mobi.ixtevan.json.SafeJsonObject;

public class Faq implements Serializable {
	public String id = "";
	public String question = "";
	public String answer = "";

	public Faq(SafeJsonObject json) {
		if(json != null) {
			this.id = json.optString("id");
			this.question = json.optString("question");
			this.answer = json.optString("answer");
		}
	}
}
