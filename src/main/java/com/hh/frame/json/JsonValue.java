package com.hh.frame.json;

/**
 * A JSON value over a minimal-json value; asObject and asArray view the same part of the document,
 * so changes made through them are seen in it.
 */
public class JsonValue {

	/**
	 * Package-visible so JsonArray and JsonObject can pass the raw value on to minimal-json.
	 */
	final com.eclipsesource.json.JsonValue value;

	JsonValue(com.eclipsesource.json.JsonValue value) {
		this.value = value;
	}

	/**
	 * Throws when the value is not an object; asArray does the same for a value that is not an
	 * array.
	 */
	public JsonObject asObject() {
		return new JsonObject(value.asObject());
	}

	public JsonArray asArray() {
		return new JsonArray(value.asArray());
	}
}
