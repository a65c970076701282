/*
 * Holds one content page, with its slug, type, timestamps, translation links, language, title,
 * content and URL, read from JSON.
 */
package mobi.ixtevan.zainiqroaming.model;

import java.io.Serializable;

import mobi.ixtevan.json.SafeJsonObject;

public class Page implements Serializable {
	public int id;
	public String slug;
	public String type;
	public String createdAt;
	public String updatedAt;
	public int translationId;
	public int parentId;
	public String lang;
	public String title;
	public String content;
	public String url;

	/**
	 * Unlike most other models here, there is no null check, so the caller must pass a non-null
	 * object.
	 */
	public Page(SafeJsonObject json) {
		this.id = json.optInt("id");
		// The slug comes from the key "page", not "slug".
		this.slug = json.optString("page");
		this.type = json.optString("type");
		this.createdAt = json.optString("created_at");
		this.updatedAt = json.optString("updated_at");
		this.translationId = json.optInt("translation_id");
		this.parentId = json.optInt("parent_id");
		this.lang = json.optString("lang");
		this.title = json.optString("title");
		this.content = json.optString("content");
		this.url = json.optString("url");
	}

	public String getContent() {
		return this.content;
	}
}
