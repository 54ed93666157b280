/*
 * Schedules two jobs that call Calculator.add every second through a reflective RpcPayload
 * request, request 1 computing 1 + 10 and request 2 computing 2 + 10. PrintJob's after hook stores
 * each request's result in RESULTS and prints only the first one. main polls RESULTS until both
 * ids are present, then removes both jobs by name in the default group and shuts the handler down.
 */
package shz.quartz;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.quartz.JobExecutionContext;

import shz.IdPayload;
import shz.Request;
import shz.Response;
import shz.RpcPayload;

/**
 * Runs two jobs on the settings of default-quartz.properties and prints what after receives from
 * each one's first firing.
 */
public class Example {
	static final Map<Long, Object> RESULTS = new ConcurrentHashMap<>();

	public static class Calculator {
		public int add(int a, int b) {
			return a + b;
		}
	}

	public static class PrintJob extends DefaultJob<Long> {
		@Override
		protected void after(JobExecutionContext context, Request<Long, RpcPayload<?>> request,
				Response<IdPayload<Long, Object>> response) {
			IdPayload<Long, Object> result = response.getPayload();
			// putIfAbsent returns null only for the first result per request id, so later firings
			// print nothing.
			if (RESULTS.putIfAbsent(request.getId(), result.getPayload()) == null) {
				System.out.println(context.getJobDetail().getKey() + ": request " + request.getId()
						+ ", response " + result.getId() + " = " + result.getPayload());
			}
		}
	}

	public static void main(String[] args) throws InterruptedException {
		DefaultQuartzHandler<Long> handler = new DefaultQuartzHandler<>();
		for (long id = 1; id <= 2; id++) {
			RpcPayload<Calculator> add = new RpcPayload<>(Calculator.class, "add",
					new Class<?>[]{int.class, int.class}, (int) id, 10);
			handler.add(PrintJob.class, JobConfig.get(new Request<>(id, add), "add-" + id, "* * * * * ?"));
		}
		handler.start();
		// Each job fires every second, so this loop usually ends within a couple of seconds.
		while (RESULTS.size() < 2) {
			Thread.sleep(100);
		}
		handler.remove("add-1", null);
		handler.remove("add-2", null);
		handler.shutdown();
	}
}
