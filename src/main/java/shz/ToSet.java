/*
 * Collects a stream into a Set; FileHelp.findFilesFromURL passes it as its collector.
 */
package shz;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ToSet {
	private ToSet() {
	}

	public static <T> Set<T> collect(Stream<T> stream) {
		return stream.collect(Collectors.toSet());
	}
}
