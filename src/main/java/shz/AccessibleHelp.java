/*
 * Creates an instance through the class's no-argument constructor, even a private one, turning
 * reflection failures into a PRException.
 */
package shz;

import java.lang.reflect.Constructor;

public final class AccessibleHelp {
	private AccessibleHelp() {
	}

	public static <T> T newObject(Class<T> clz) {
		try {
			Constructor<T> constructor = clz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw PRException.of(e);
		}
	}
}
