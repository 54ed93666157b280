/*
 * Wraps a Quartz scheduler taken from a StdSchedulerFactory built from given or discovered
 * properties. add turns a JobConfig into a JobDetail and a cron Trigger with the same name and
 * group, so remove, pause and resume address both through one key pair. The job's data map carries
 * the serialized request that DefaultJob reads back. Each operation fetches the scheduler from the
 * factory and rethrows any failure as a PRException, and triggers only fire once start has run.
 */
package shz.quartz;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

import shz.FileHelp;
import shz.IOHelp;
import shz.PRException;
import shz.PropHelp;
import shz.Request;
import shz.RpcPayload;
import shz.Serializer;
import shz.ToMap;
import shz.ToSet;
import shz.Validator;

public class DefaultQuartzHandler<ID> implements QuartzHandler<ID> {
	protected final SchedulerFactory schedulerFactory;

	public DefaultQuartzHandler(Properties props) {
		try {
			schedulerFactory = new StdSchedulerFactory(props);
		} catch (SchedulerException e) {
			throw PRException.of(e);
		}
	}

	/**
	 * Looks for default-quartz.properties through FileHelp.findFile first, then by scanning from
	 * the context class loader's root resource. If neither finds it, Validator.requireNonEmpty
	 * stops construction, and with several matches the set iterator's first one is taken.
	 */
	public DefaultQuartzHandler() {
		File file = FileHelp.findFile("**/default-quartz.properties");
		if (file == null) {
			Set<File> files = FileHelp.findFilesFromURL(
					Thread.currentThread().getContextClassLoader().getResource(""),
					true,
					false,
					Collections.singleton("**/default-quartz.properties"),
					0L
			);
			Validator.requireNonEmpty(files);
			file = files.iterator().next();
		}
		try {
			schedulerFactory = new StdSchedulerFactory(PropHelp.getProp(IOHelp.getBis(file)));
		} catch (SchedulerException e) {
			throw PRException.of(e);
		}
	}

	@Override
	public final JobDataMap getJobDataMap(Request<ID, RpcPayload<?>> request) {
		// One entry only: the request serialized to a string under JOB_REQUEST, the key DefaultJob
		// reads in execute.
		return new JobDataMap(
				ToMap.get(1)
						.put(QuartzHandler.JOB_REQUEST, Serializer.toString(request))
						.build()
		);
	}

	@Override
	public final JobDetail geJobDetail(Class<? extends DefaultJob<ID>> clz, JobConfig<ID> jobConfig) {
		// Durable jobs stay stored after losing their triggers, which is the case remove's
		// no-trigger branch deletes. requestRecovery asks Quartz to re-run the job if the
		// scheduler stopped mid-execution.
		return JobBuilder.newJob(clz)
				.withIdentity(JobKey.jobKey(jobConfig.name, jobConfig.group))
				.withDescription(jobConfig.description)
				.storeDurably(jobConfig.durability)
				.requestRecovery(jobConfig.shouldRecover)
				.setJobData(getJobDataMap(jobConfig.request))
				.build();
	}

	@Override
	public final Trigger getTrigger(JobConfig<ID> jobConfig) {
		// startAt takes the time the JobConfig was created unless changed, and a null endTime
		// leaves the schedule unbounded. cronSchedule throws on a malformed expression, which add
		// rethrows as PRException.
		return TriggerBuilder.newTrigger()
				.withIdentity(
						TriggerKey.triggerKey(jobConfig.name, jobConfig.group)
				)
				.withDescription(jobConfig.description)
				.withSchedule(CronScheduleBuilder.cronSchedule(jobConfig.cron))
				.withPriority(jobConfig.priority)
				.startAt(jobConfig.startTime)
				.endAt(jobConfig.endTime)
				.build();
	}

	@Override
	public final Set<TriggerKey> getAll() {
		try {
			Scheduler sched = schedulerFactory.getScheduler();
			// Keys are collected group by group; a group whose lookup throws is dropped instead of
			// failing the whole call.
			return ToSet.collect(sched.getTriggerGroupNames().stream()
					.map(group -> {
						try {
							return sched.getTriggerKeys(GroupMatcher.triggerGroupEquals(group));
						} catch (SchedulerException e) {
							return null;
						}
					})
					.filter(Objects::nonNull)
					.flatMap(Collection::stream));
		} catch (Exception e) {
			throw PRException.of(e);
		}
	}

	@Override
	public final Trigger.TriggerState getTriggerState(String name, String group) {
		try {
			TriggerKey triggerKey = TriggerKey.triggerKey(name, group);
			Scheduler sched = schedulerFactory.getScheduler();
			return sched.getTriggerState(triggerKey);
		} catch (Exception e) {
			throw PRException.of(e);
		}
	}

	@Override
	public final void add(Class<? extends DefaultJob<ID>> clz, JobConfig<ID> jobConfig) {
		try {
			Scheduler sched = schedulerFactory.getScheduler();
			// build the job and its trigger
			JobDetail job = geJobDetail(clz, jobConfig);
			Trigger trigger = getTrigger(jobConfig);
			// tell the scheduler to remember a job with the specified trigger
			sched.scheduleJob(job, trigger);
		} catch (Exception e) {
			throw PRException.of(e);
		}
	}

	@Override
	public final void remove(String name, String group) {
		try {
			TriggerKey triggerKey = TriggerKey.triggerKey(name, group);
			Scheduler sched = schedulerFactory.getScheduler();
			// With no trigger left, only a stored durable job remains to delete; removing an unknown
			// or already removed job is a no-op.
			if (sched.getTrigger(triggerKey) == null) {
				sched.deleteJob(JobKey.jobKey(name, group));
				return;
			}
			// unscheduleJob removes the trigger, and the deleteJob that follows removes the job
			// itself, which as a durable job would otherwise stay stored.
			sched.pauseTrigger(triggerKey);
			sched.unscheduleJob(triggerKey);
			sched.deleteJob(JobKey.jobKey(name, group));
		} catch (Exception e) {
			throw PRException.of(e);
		}
	}

	@Override
	public final void start() {
		try {
			Scheduler sched = schedulerFactory.getScheduler();
			// A scheduler that has been shut down cannot be started again; sched.start() then
			// throws, surfacing as PRException.
			if (!sched.isStarted()) {
				sched.start();
			}
		} catch (Exception e) {
			throw PRException.of(e);
		}
	}

	@Override
	public final void pause(String name, String group) {
		try {
			Scheduler sched = schedulerFactory.getScheduler();
			// Pausing by job key pauses every trigger of that job until resume is called.
			sched.pauseJob(JobKey.jobKey(name, group));
		} catch (Exception e) {
			throw PRException.of(e);
		}
	}

	@Override
	public final void resume(String name, String group) {
		try {
			Scheduler sched = schedulerFactory.getScheduler();
			sched.resumeJob(JobKey.jobKey(name, group));
		} catch (Exception e) {
			throw PRException.of(e);
		}
	}

	@Override
	public final void shutdown() {
		try {
			Scheduler sched = schedulerFactory.getScheduler();
			// Plain shutdown() does not wait for running jobs to finish.
			if (!sched.isShutdown()) {
				sched.shutdown();
			}
		} catch (Exception e) {
			throw PRException.of(e);
		}
	}
}
