/*
 * Collects the question-and-answer list from the "qas" array into Faq objects after the base
 * parsing.
 */
package mobi.ixtevan.zainiqroaming.model.response;

import java.util.ArrayList;

import org.json.JSONException;

import mobi.ixtevan.json.SafeJsonArray;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.zainiqroaming.model.Faq;

public class FaqResponse extends BaseResponse {
	ArrayList<Faq> faqs = new ArrayList<>();

	@Override
	public void parseJson(SafeJsonObject json) throws JSONException {
		super.parseJson(json);
		SafeJsonArray faqsJson = json.optNestedArray("qas");

		if(faqsJson != null) {
			for (int j = 0; j < faqsJson.length(); ++j) {
				// A null element still adds an empty Faq, because Faq's constructor accepts null.
				faqs.add(new Faq(faqsJson.optNestedObject(j)));
			}
		}
	}

	public ArrayList<Faq> getFaqs() {
		return faqs;
	}
}
