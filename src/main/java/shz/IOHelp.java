/*
 * Opens a buffered stream on a file and turns a missing or unopenable file into a PRException; the
 * caller closes it.
 */
package shz;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class IOHelp {
	private IOHelp() {
	}

	public static BufferedInputStream getBis(File file) {
		try {
			return new BufferedInputStream(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			throw PRException.of(e);
		}
	}
}
