/*
 * Holds one payload; Request.invoke wraps each call result in it.
 */
package shz;

public class Response<T> {
	private final T payload;

	public Response(T payload) {
		this.payload = payload;
	}

	public T getPayload() {
		return payload;
	}
}
