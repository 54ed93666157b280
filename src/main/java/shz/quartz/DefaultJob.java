/*
 * Runs a scheduled job: it restores the request serialized under QuartzHandler.JOB_REQUEST in the
 * merged job data map, invokes it with objects built by bean, and hands the outcome to the after
 * hook.
 */
package shz.quartz;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

import shz.AccessibleHelp;
import shz.IdPayload;
import shz.Request;
import shz.Response;
import shz.RpcPayload;
import shz.Serializer;

public class DefaultJob<ID> implements Job {
	@SuppressWarnings("unchecked")
	@Override
	public final void execute(JobExecutionContext context) {
		Request<ID, RpcPayload<?>> request = null;
		try {
			request = (Request<ID, RpcPayload<?>>) Serializer.fromString(context.getMergedJobDataMap()
					.getString(QuartzHandler.JOB_REQUEST));
		} catch (Exception e) {
			return;
		} finally {
			// The finally block runs even after the catch returns, so after still gets called,
			// with a null request and response, when deserialization fails.
			after(
					context,
					request,
					request == null ? null
							: request.invoke(this::bean)
					);
		}
	}

	protected void after(
			JobExecutionContext context,
			Request<ID, RpcPayload<?>> request,
			Response<IdPayload<ID, Object>> response
	) {
	}

	protected Object bean(Class<?> clz) {
		return AccessibleHelp.newObject(clz);
	}
}
