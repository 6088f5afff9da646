package com.hh.frame.json;

/**
 * Entry point of this package's JSON face; parsing is done by minimal-json.
 */
public final class Json {

	/**
	 * Only the static parse is offered; no instances.
	 */
	private Json() {
	}

	/**
	 * minimal-json throws on malformed text, so this never returns a value for bad input.
	 */
	public static JsonValue parse(String string) {
		return new JsonValue(com.eclipsesource.json.Json.parse(string));
	}
}
