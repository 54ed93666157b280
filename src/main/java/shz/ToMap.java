/*
 * A fluent builder that fills a HashMap through chained put calls.
 */
package shz;

import java.util.HashMap;
import java.util.Map;

public final class ToMap<K, V> {
	private final Map<K, V> map;

	private ToMap(int initialCapacity) {
		map = new HashMap<>(initialCapacity);
	}

	public static <K, V> ToMap<K, V> get(int initialCapacity) {
		return new ToMap<>(initialCapacity);
	}

	public ToMap<K, V> put(K key, V value) {
		map.put(key, value);
		return this;
	}

	/**
	 * Returns the builder's own map, so later put calls on this builder still show through it.
	 */
	public Map<K, V> build() {
		return map;
	}
}
