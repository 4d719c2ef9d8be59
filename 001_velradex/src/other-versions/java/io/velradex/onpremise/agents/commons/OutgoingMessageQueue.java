/*
 * Buffers outgoing messages in a concurrent queue that accepts items only while enabled. Producers
 * enqueue or requeue under a lock on the queue, and a consumer drains it with
 * getQueueContentsAndEmptyQueue under the same lock. Handlers chained through FunctionsChain are
 * notified when the enabled state changes and when the size reaches the limit. Reaching the limit
 * blocks requeueing but not enqueueing.
 */
package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.commons.functions.FunctionsChain;
import io.velradex.onpremise.agents.commons.functions.SingleProcedure;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OutgoingMessageQueue<T> {

	/**
	 * Starts false, so nothing is queued until setEnabled(true) is called.
	 */
	private volatile boolean isEnabled;
	private ConcurrentLinkedQueue<T> queue;
	private SingleProcedure<Boolean> onEnabledChanged;
	private SingleProcedure<Integer> onQueueFull;
	private int maxItemsInQueue;

	private static final int MAX_ITEMS_IN_QUEUE = 1000;

	public OutgoingMessageQueue() {
		this(MAX_ITEMS_IN_QUEUE);
	}

	public OutgoingMessageQueue(int MaxItemsInQueue) {
		this.queue = new ConcurrentLinkedQueue<T>();
		this.maxItemsInQueue = MaxItemsInQueue;
	}

	public boolean isEnabled() {
		return this.isEnabled;
	}
	
	public void addOnEnabledChanged(SingleProcedure<Boolean> handler) {
		this.onEnabledChanged = FunctionsChain.combine(this.onEnabledChanged, handler);
	}

	public void addOnQueueFull(SingleProcedure<Integer> handler) {
		this.onQueueFull = FunctionsChain.combine(this.onQueueFull, handler);
	}

	public void setEnabled(boolean isEnabled) {
		// Handlers run only on an actual change; setting the same value twice fires nothing.
		if (this.isEnabled != isEnabled) {
			this.isEnabled = isEnabled;
			if (this.onEnabledChanged != null) {
				this.onEnabledChanged.execute(isEnabled);
			}
		}
	}

	public boolean enqueueMessage(T message) {
		boolean isEnqueued = false;

		if (isEnabled && message != null) {

			// Use a lock, since other threads might want to consume the queue
			synchronized (this.queue) {
				this.queue.add(message);
				// onQueueFull fires after the add, so with a limit of 1000 the 1000th item
				// triggers it and each later item triggers it again.
				checkQueueSize();
			}

			isEnqueued = true;
		}

		return isEnqueued;
	}

	public int getQueueSize() {
		return this.queue.size();
	}

	public boolean requeueMessages(List<T> messages) {
		boolean areMessagesRequeued = false;

		// The whole batch is refused when the queue is already full, but a batch accepted just
		// under the limit is added in full. For example, size 999 plus 5 messages gives 1004.
		if (isEnabled && messages != null && messages.size() != 0 &&
				!isQueueFull()) {

			// Use a lock, since other threads might want to consume the queue
			synchronized (this.queue) {
				for(T message : messages) {
					this.queue.add(message); 
				}

				checkQueueSize();
			}

			areMessagesRequeued = true;
		}

		return areMessagesRequeued;
	}

	public boolean isQueueFull() {
		int maxSize = this.maxItemsInQueue;
		// A negative limit falls back to 1000, and a limit of 0 makes the queue always full.
		if (maxSize < 0) {
			maxSize = MAX_ITEMS_IN_QUEUE;
		}

		int queueSize = getQueueSize();
		int queueLimit = maxSize; 

		return queueSize >= queueLimit;
	}

	public int getMaxItemsInQueue() {
		return this.maxItemsInQueue;
	}

	public void setMaxItemsInQueue(int maxItemsInQueue) {
		this.maxItemsInQueue = maxItemsInQueue;
	}

	public List<T> getQueueContentsAndEmptyQueue() {
		List<T> returnedItems;

		// Use a lock, since other threads might want to enqueue to the queue
		synchronized (this.queue) {
			returnedItems = cloneQueue();
			queue.clear();
		}

		return returnedItems;
	}

	private List<T> cloneQueue() {
		List<T> returnedItems = new ArrayList<T>();
		T item;
		// Polls until null, so the returned list keeps FIFO order and the clear that follows finds
		// nothing left.
		do {
			item = this.queue.poll();
			if (item != null)
				returnedItems.add(item);
		} while (item != null);

		return returnedItems;
	}

	private void checkQueueSize() {
		if (isQueueFull() && onQueueFull != null) {
			onQueueFull.execute(this.queue.size());
		}
	}
}
