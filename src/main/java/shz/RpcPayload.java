package shz;

import java.io.Serializable;

/**
 * A call of the named method on the bean of the target class, with the given arguments.
 */
public class RpcPayload<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	final Class<T> target;
	final String method;
	final Class<?>[] parameterTypes;
	final Object[] args;

	/**
	 * parameterTypes picks the overload. Primitive args such as 1 arrive boxed, and all of them
	 * must be serializable to write the request out.
	 */
	public RpcPayload(Class<T> target, String method, Class<?>[] parameterTypes, Object... args) {
		this.target = target;
		this.method = method;
		this.parameterTypes = parameterTypes;
		this.args = args;
	}
}
