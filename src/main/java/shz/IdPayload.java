/*
 * An immutable pair of an id and a payload; Request.invoke returns call results in one.
 */
package shz;

public class IdPayload<ID, T> {
	private final ID id;
	private final T payload;

	public IdPayload(ID id, T payload) {
		this.id = id;
		this.payload = payload;
	}

	public ID getId() {
		return id;
	}

	public T getPayload() {
		return payload;
	}
}
