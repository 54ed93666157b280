/*
 * Loads properties from a stream and turns read failures into a PRException.
 */
package shz;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class PropHelp {
	private PropHelp() {
	}

	/**
	 * Reads the properties and closes the stream.
	 */
	public static Properties getProp(InputStream is) {
		Properties props = new Properties();
		// The try-with-resources closes the caller's stream whether load succeeds or throws.
		try (InputStream in = is) {
			props.load(in);
		} catch (IOException e) {
			throw PRException.of(e);
		}
		return props;
	}
}
