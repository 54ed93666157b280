/*
 * Round-trips an object through Java serialization and Base64 text, with checked failures rethrown
 * as PRException.
 */
package shz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * Java serialization written as Base64 text.
 */
public final class Serializer {
	private Serializer() {
	}

	public static String toString(Object obj) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the object stream before toByteArray flushes its buffered data; an object that
		// isn't Serializable fails here as an IOException.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		} catch (IOException e) {
			throw PRException.of(e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static Object fromString(String str) {
		// Text that isn't valid Base64 throws IllegalArgumentException from the decoder, which is
		// not wrapped.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw PRException.of(e);
		}
	}
}
