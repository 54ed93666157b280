/*
 * An unchecked wrapper whose factory returns an existing PRException as it is instead of wrapping
 * it again.
 */
package shz;

public class PRException extends RuntimeException {
	private PRException(Throwable cause) {
		super(cause);
	}

	public static PRException of(Throwable cause) {
		return cause instanceof PRException ? (PRException) cause : new PRException(cause);
	}
}
