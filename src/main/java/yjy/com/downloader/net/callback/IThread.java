/*
 * Queue of IHttpRequest tasks, each added with a T value, with start, stop and emptiness checks.
 */
package yjy.com.downloader.net.callback;

public interface IThread<T> {

	/**
	 * 提交任务到队列里
	 */
	void Add(IHttpRequest<T> httpRequest, T context);

	/**
	 * 根据url删除队列里的任务，如果存在的话
	 */
	void StopByUrl(String url);

	void Stop();

	void Start();
	
	boolean IsEmpty();
}
