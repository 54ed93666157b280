package shz.quartz;

import java.util.Set;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.quartz.TriggerKey;

import shz.Request;
import shz.RpcPayload;

public interface QuartzHandler<ID> {

	/**
	 * Key for the serialized request in the job data map; writer and reader must use the same
	 * value.
	 */
	String JOB_REQUEST = "jobRequest";

	JobDataMap getJobDataMap(Request<ID, RpcPayload<?>> request);

	/**
	 * Builds the job under the config's name and group, with the request serialized into its data
	 * map.
	 */
	JobDetail geJobDetail(Class<? extends DefaultJob<ID>> clz, JobConfig<ID> jobConfig);

	Trigger getTrigger(JobConfig<ID> jobConfig);

	/**
	 * Trigger keys across all groups; groups whose lookup fails are left out.
	 */
	Set<TriggerKey> getAll();

	Trigger.TriggerState getTriggerState(String name, String group);

	/**
	 * 向调度器添加一个任务
	 *
	 * @param clz
	 * @param jobConfig
	 */
	void add(Class<? extends DefaultJob<ID>> clz, JobConfig<ID> jobConfig);

	/**
	 * 删除
	 *
	 * @param name
	 * @param group
	 */
	void remove(String name, String group);

	/**
	 * 启动
	 */
	void start();

	/**
	 * 暂停
	 *
	 * @param name
	 * @param group
	 */
	void pause(String name, String group);

	/**
	 * 恢复
	 *
	 * @param name
	 * @param group
	 */
	void resume(String name, String group);

	/**
	 * 停止调度
	 */
	void shutdown();
}
