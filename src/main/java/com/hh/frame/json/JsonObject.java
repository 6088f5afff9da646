/*
 * Wraps a minimal-json object: every method forwards to the wrapped library object, and reads make
 * a fresh JsonValue wrapper on each call.
 */
package com.hh.frame.json;

import java.util.List;

import com.eclipsesource.json.WriterConfig;

/**
 * A JSON object; members keep their order.
 */
public class JsonObject extends JsonValue {

	private final com.eclipsesource.json.JsonObject object;

	public JsonObject() {
		this(new com.eclipsesource.json.JsonObject());
	}

	JsonObject(com.eclipsesource.json.JsonObject object) {
		super(object);
		this.object = object;
	}

	/**
	 * minimal-json's add appends without looking for an existing member, so adding one name twice
	 * leaves two members; set replaces instead.
	 */
	public JsonObject add(String name, String value) {
		object.add(name, value);
		return this;
	}

	public JsonObject add(String name, JsonValue value) {
		object.add(name, value.value);
		return this;
	}

	public JsonObject set(String name, JsonValue value) {
		object.set(name, value.value);
		return this;
	}

	/**
	 * Gives null when there is no member of that name.
	 */
	public JsonValue get(String name) {
		com.eclipsesource.json.JsonValue v = object.get(name);
		return v == null ? null : new JsonValue(v);
	}

	public String getString(String name) {
		return object.getString(name, null);
	}

	/**
	 * A member holding JSON null still counts as present, since the library gives its null literal
	 * rather than Java null.
	 */
	public boolean contains(String name) {
		return object.get(name) != null;
	}

	public JsonObject remove(String name) {
		object.remove(name);
		return this;
	}

	public List<String> names() {
		return object.names();
	}

	public String toPrettyString() {
		return object.toString(WriterConfig.PRETTY_PRINT);
	}
}
