/*
 * Wraps a minimal-json array: writes go straight to the wrapped library array, while get and the
 * iterator make a fresh JsonValue over the library element on each call.
 */
package com.hh.frame.json;

import java.util.Iterator;

/**
 * A JSON array.
 */
public class JsonArray extends JsonValue implements Iterable<JsonValue> {

	private final com.eclipsesource.json.JsonArray array;

	public JsonArray() {
		this(new com.eclipsesource.json.JsonArray());
	}

	JsonArray(com.eclipsesource.json.JsonArray array) {
		super(array);
		this.array = array;
	}

	public JsonArray add(JsonValue value) {
		array.add(value.value);
		return this;
	}

	public JsonValue get(int index) {
		return new JsonValue(array.get(index));
	}

	public int size() {
		return array.size();
	}

	public JsonArray remove(int index) {
		array.remove(index);
		return this;
	}

	@Override
	public Iterator<JsonValue> iterator() {
		final Iterator<com.eclipsesource.json.JsonValue> it = array.iterator();
		// Iterator's default remove throws UnsupportedOperationException, so elements can't be
		// dropped while iterating.
		return new Iterator<JsonValue>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public JsonValue next() {
				return new JsonValue(it.next());
			}
		};
	}
}
