/*
 * Fluent holder for one job's settings, read directly by DefaultQuartzHandler through package
 * access. get fixes the request, name and cron. The chained setters override the defaults:
 * durable, recoverable, default priority, and a start time equal to the moment of creation.
 */
package shz.quartz;

import java.util.Date;

import org.quartz.Trigger;

import shz.Request;
import shz.RpcPayload;

public final class JobConfig<ID> {
	Request<ID, RpcPayload<?>> request;
	String name;
	String cron;
	/**
	 * Left null unless set, in which case Quartz's job and trigger keys fall back to its default
	 * group.
	 */
	String group;
	String description;
	boolean durability = true;
	boolean shouldRecover = true;
	int priority = Trigger.DEFAULT_PRIORITY;
	/**
	 * Captured when the config is built, so a config scheduled later still starts its trigger from
	 * that earlier instant.
	 */
	Date startTime = new Date();
	Date endTime;

	private JobConfig(Request<ID, RpcPayload<?>> request, String name, String cron) {
		this.request = request;
		this.name = name;
		this.cron = cron;
	}

	public static <ID> JobConfig<ID> get(Request<ID, RpcPayload<?>> request, String name, String cron) {
		return new JobConfig<>(request, name, cron);
	}

	public JobConfig<ID> group(String group) {
		this.group = group;
		return this;
	}

	public JobConfig<ID> description(String description) {
		this.description = description;
		return this;
	}

	public JobConfig<ID> durability(boolean durability) {
		this.durability = durability;
		return this;
	}

	public JobConfig<ID> shouldRecover(boolean shouldRecover) {
		this.shouldRecover = shouldRecover;
		return this;
	}

	public JobConfig<ID> priority(int priority) {
		this.priority = priority;
		return this;
	}

	public JobConfig<ID> startTime(Date startTime) {
		this.startTime = startTime;
		return this;
	}

	public JobConfig<ID> endTime(Date endTime) {
		this.endTime = endTime;
		return this;
	}
}
