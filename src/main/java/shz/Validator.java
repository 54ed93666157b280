/*
 * Argument checks that throw IllegalArgumentException on bad input.
 */
package shz;

import java.util.Collection;

public final class Validator {
	private Validator() {
	}

	public static void requireNonEmpty(Collection<?> collection) {
		// Null and empty are rejected alike.
		if (collection == null || collection.isEmpty()) {
			throw new IllegalArgumentException("collection is null or empty");
		}
	}
}
