/*
 * Exercises DefaultQuartzHandler against a real Quartz scheduler, using RecordingJob, whose after
 * hook appends one line per firing to the shared CALLS queue. The tests read that queue to see
 * which request reached the Example.Calculator bean and with what result. Each test builds its
 * handler with handler(), which clears CALLS and gives the scheduler its own instance name, and
 * the @AfterEach hook shuts it down. Jobs fire every second under the cron "* * * * * ?", so tests
 * wait on CALLS or poll trigger state instead of counting exact firings.
 */
package shz.quartz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger.TriggerState;
import org.quartz.TriggerKey;

import shz.IdPayload;
import shz.PRException;
import shz.Request;
import shz.Response;
import shz.RpcPayload;

class DefaultQuartzHandlerTest {
	/**
	 * Written by job threads and read by the test thread, so it is a blocking queue; tests poll
	 * with a timeout so a missing firing fails instead of hanging.
	 */
	static final BlockingQueue<String> CALLS = new LinkedBlockingQueue<>();

	DefaultQuartzHandler<Long> handler;

	/**
	 * add receives only this class, not an instance, so results leave through the static CALLS
	 * queue.
	 */
	public static class RecordingJob extends DefaultJob<Long> {
		@Override
		protected void after(JobExecutionContext context, Request<Long, RpcPayload<?>> request,
				Response<IdPayload<Long, Object>> response) {
			// Records "name requestId resultId=result" with null for an absent request or
			// response; job a with request 1 calling add(1, 10) records "a 1 1=11".
			CALLS.add(context.getJobDetail().getKey().getName() + " " + (request == null ? null : request.getId())
					+ " " + (response == null ? null : response.getPayload().getId() + "=" + response.getPayload().getPayload()));
		}
	}

	/**
	 * Its readObject always throws, so a request holding one can be serialized but not read back.
	 */
	public static class Unreadable implements Serializable {
		private void readObject(ObjectInputStream in) throws IOException {
			throw new InvalidObjectException("unreadable");
		}
	}

	static DefaultQuartzHandler<Long> handler(String instanceName) {
		Properties props = new Properties();
		props.setProperty("org.quartz.scheduler.instanceName", instanceName);
		props.setProperty("org.quartz.threadPool.threadCount", "2");
		// Clearing here drops lines from an earlier test before the new handler can add any.
		CALLS.clear();
		return new DefaultQuartzHandler<>(props);
	}

	/**
	 * The job fires every second and its request calls Calculator.add(int, int) with args.
	 */
	static JobConfig<Long> config(long id, String name, Object... args) {
		return JobConfig.get(new Request<>(id, new RpcPayload<>(Example.Calculator.class, "add",
				new Class<?>[]{int.class, int.class}, args)), name, "* * * * * ?");
	}

	static String schedulerName(DefaultQuartzHandler<Long> handler) throws SchedulerException {
		Scheduler scheduler = handler.schedulerFactory.getScheduler();
		scheduler.shutdown();
		return scheduler.getSchedulerName();
	}

	@AfterEach
	void shutdown() {
		// JUnit makes a new test instance per method by default, so the field is null in tests
		// that never assign it.
		if (handler != null) {
			handler.shutdown();
		}
	}

	@Test
	void eachJobCallsTheBeanWithItsOwnRequestUntilShutdown() throws Exception {
		handler = handler("run");
		handler.add(RecordingJob.class, config(1, "a", 1, 10));
		handler.add(RecordingJob.class, config(2, "b", 2, 10));
		// An invalid cron expression is expected to make add throw a PRException, leaving only a
		// and b to fire.
		assertThrows(PRException.class, () -> handler.add(RecordingJob.class,
				JobConfig.get(new Request<>(3L, null), "bad", "not a cron")));
		handler.start();
		Set<String> seen = new HashSet<>();
		// Both jobs keep firing, so the set drops repeats; at most ten polls of five seconds bound
		// the wait, and a timed-out poll adds null, which fails the assertion.
		for (int i = 0; i < 10 && seen.size() < 2; i++) {
			seen.add(CALLS.poll(5, TimeUnit.SECONDS));
		}
		// add(1, 10) = 11 for request 1 and add(2, 10) = 12 for request 2 show each job used its
		// own request.
		assertEquals(new HashSet<>(Arrays.asList("a 1 1=11", "b 2 2=12")), seen);

		Scheduler scheduler = handler.schedulerFactory.getScheduler();
		handler.shutdown();
		// A second shutdown is expected to do nothing rather than throw.
		handler.shutdown();
		assertTrue(scheduler.isShutdown());
	}

	@Test
	void jobsAreListedPausedResumedAndRemoved() throws Exception {
		handler = handler("manage");
		handler.add(RecordingJob.class, config(1, "a", 1, 10));
		handler.add(RecordingJob.class, config(2, "b", 2, 10).group("g"));
		// Job a was added without a group, so its key is the one-argument triggerKey in Quartz's
		// default group; b carries group g.
		assertEquals(new HashSet<>(Arrays.asList(TriggerKey.triggerKey("a"), TriggerKey.triggerKey("b", "g"))),
				handler.getAll());

		handler.pause("b", "g");
		assertEquals(TriggerState.PAUSED, handler.getTriggerState("b", "g"));
		// null as the group addresses a, the trigger in the default group.
		assertEquals(TriggerState.NORMAL, handler.getTriggerState("a", null));
		handler.resume("b", "g");
		assertEquals(TriggerState.NORMAL, handler.getTriggerState("b", "g"));

		handler.remove("a", null);
		// Removing a name that was never added is expected not to throw.
		handler.remove("unknown", null);
		assertEquals(Collections.singleton(TriggerKey.triggerKey("b", "g")), handler.getAll());
		// Removal is expected to delete the job as well as its trigger.
		assertFalse(handler.schedulerFactory.getScheduler().checkExists(JobKey.jobKey("a")));

		// The end time 1.5 seconds ahead lets c fire only briefly before its trigger finishes.
		handler.add(RecordingJob.class, config(3, "c", 3, 10).endTime(new Date(System.currentTimeMillis() + 1500)));
		handler.start();
		// Waits at most 50 × 100 ms = 5 seconds for the finished trigger c to report NONE.
		for (int i = 0; i < 50 && handler.getTriggerState("c", null) != TriggerState.NONE; i++) {
			Thread.sleep(100);
		}
		handler.remove("c", null);
		// Re-adding the same name is expected to succeed, so removing a job whose trigger already
		// ended must clear it fully.
		handler.add(RecordingJob.class, config(3, "c", 3, 10));
	}

	@Test
	void settingsAreReadFromTheWorkingDirectoryElseUnderTheClassLoaderRoot(@TempDir Path dir) throws Exception {
		// With the real working directory and class path, the no-argument constructor is expected
		// to name its scheduler DefaultQuartzScheduler.
		assertEquals("DefaultQuartzScheduler", schedulerName(new DefaultQuartzHandler<>()));

		Path classes = Files.createDirectories(dir.resolve("classes/conf"));
		String userDir = System.getProperty("user.dir");
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		DefaultQuartzHandler<Long> found;
		// The working directory becomes an empty folder and the context loader's only root is
		// dir/classes with no parent, so neither place holds settings yet.
		System.setProperty("user.dir", Files.createDirectory(dir.resolve("cwd")).toString());
		thread.setContextClassLoader(new URLClassLoader(new URL[]{dir.resolve("classes").toUri().toURL()}, null));
		try {
			// With no settings file in either place, the no-argument constructor is expected to
			// throw IllegalArgumentException.
			assertThrows(IllegalArgumentException.class, DefaultQuartzHandler::new);
			// The file goes under conf/ of the loader root, where the next constructor call is
			// expected to find it.
			Files.write(classes.resolve("default-quartz.properties"),
					"org.quartz.scheduler.instanceName=found\norg.quartz.threadPool.threadCount=1".getBytes());
			found = new DefaultQuartzHandler<>();
		} finally {
			// Restored in finally so a failed assertion can't leave later tests with the altered
			// working directory or class loader.
			System.setProperty("user.dir", userDir);
			thread.setContextClassLoader(loader);
		}
		assertEquals("found", schedulerName(found));
	}

	@Test
	void aRequestThatCannotBeReadBackReachesAfterAsNulls() throws Exception {
		handler = handler("unreadable");
		// The Unreadable argument is serialized with the request but makes reading it back fail in
		// the job.
		handler.add(RecordingJob.class, config(1, "broken", new Unreadable()));
		handler.start();
		// The job name is still known, but request and response arrive as null, giving "broken
		// null null".
		assertEquals("broken null null", CALLS.poll(5, TimeUnit.SECONDS));
	}
}
