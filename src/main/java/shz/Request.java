package shz;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Function;

public class Request<ID, T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ID id;
	private final T payload;

	public Request(ID id, T payload) {
		this.id = id;
		this.payload = payload;
	}

	public ID getId() {
		return id;
	}

	/**
	 * Calls the method that the RpcPayload names on the bean of its target class; what the method
	 * throws goes up as a PRException.
	 */
	public Response<IdPayload<ID, Object>> invoke(Function<Class<?>, ?> bean) {
		// A null payload, or one that is not an RpcPayload, fails here.
		RpcPayload<?> rpc = (RpcPayload<?>) payload;
		try {
			// getMethod finds public methods only, and the types must match exactly: int.class,
			// not Integer.class.
			Method method = rpc.target.getMethod(rpc.method, rpc.parameterTypes);
			return new Response<>(new IdPayload<>(id, method.invoke(bean.apply(rpc.target), rpc.args)));
		} catch (InvocationTargetException e) {
			// Unwraps so that callers see the method's own exception, not the reflection wrapper.
			throw PRException.of(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw PRException.of(e);
		}
	}
}
