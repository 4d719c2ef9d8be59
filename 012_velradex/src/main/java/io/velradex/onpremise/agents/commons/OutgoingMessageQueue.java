/*
 * Buffers outgoing messages of type T in a concurrent FIFO queue while the queue is enabled.
 * Producers call enqueueMessage or requeueMessages, and a consumer drains everything with
 * getQueueContentsAndEmptyQueue. Registered handlers are notified when the enabled state changes
 * and whenever an addition leaves the queue at or above its limit.
 */
package io.velradex.onpremise.agents.commons;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.functions.FunctionsChain;
import io.velradex.onpremise.agents.commons.functions.SingleProcedure;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OutgoingMessageQueue<T>
{
    /**
     * This field is volatile so that enqueue calls on other threads see toggles made by
     * setEnabled.
     */
    private volatile boolean isEnabled;
    private ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<T>();
    private SingleProcedure<Boolean> onEnabledChanged;
    private SingleProcedure<Integer> onQueueFull;
    private int maxItemsInQueue;

    private static final int MAX_ITEMS_IN_QUEUE = 1000;
    private static Logger LOG = LogFactory.getLogger(OutgoingMessageQueue.class);
    private String name;

    /**
     * For the older core's (001) queues: named after their class.
     */
    public OutgoingMessageQueue()
    {
        this(MAX_ITEMS_IN_QUEUE, null);
        // The name comes from getClass, so a subclass is named after itself rather than this
        // class.
        this.name = getClass().getSimpleName();
    }

    public OutgoingMessageQueue(String name)
    {
        this(MAX_ITEMS_IN_QUEUE, name);
    }

    public OutgoingMessageQueue(int maxItemsInQueue, String name)
    {
        this.maxItemsInQueue = maxItemsInQueue;
        this.name = name;
    }

    public boolean isEnabled()
    {
        return isEnabled;
    }

    public void addOnEnabledChanged(SingleProcedure<Boolean> handler)
    {
        // Each new handler is chained onto the ones already registered, not put in their place.
        onEnabledChanged = FunctionsChain.combine(onEnabledChanged, handler);
    }

    public void addOnQueueFull(SingleProcedure<Integer> handler)
    {
        onQueueFull = FunctionsChain.combine(onQueueFull, handler);
    }

    public void setEnabled(boolean isEnabled)
    {
        // Handlers fire only on a real transition, so setting the same value twice notifies them
        // once.
        if (this.isEnabled != isEnabled)
        {
            this.isEnabled = isEnabled;
            if (onEnabledChanged != null)
            {
                onEnabledChanged.execute(isEnabled);
            }
        }
    }

    public boolean enqueueMessage(T message)
    {
        if (!isEnabled || message == null)
        {
            return false;
        }

        boolean messageAdded = false;
        // The lock makes the add and the size check that follows it one step with respect to
        // requeue and drain.
        synchronized (queue)
        {
            messageAdded = queue.add(message);
            checkQueueSize();
        }

        return messageAdded;
    }

    public int getQueueSize()
    {
        return queue.size();
    }

    public boolean requeueMessages(List<T> messages)
    {
        // The limit is not enforced on enqueue, and requeue only refuses when the queue is already
        // full. With a limit of 1000, a size of 999 and 5 messages, all 5 are added, giving 1004
        // and firing onQueueFull(1004). An empty list logs that 0 messages will be dropped.
        if (!isEnabled || messages == null || messages.size() == 0 || isQueueFull())
        {
            if (messages == null)
            {
                logInfoMessage("nothing to requeue: messages are 'null'");
            }
            else
            {
                logInfoMessage("cannot requeue messages, {} messages will be dropped", messages.size());
            }
            return false;
        }
        int queueSizeBefore = getQueueSize();
        int queueSizeAfter = queueSizeBefore;
        synchronized (queue)
        {
            for (T message : messages)
            {
                // A null element in the list makes add throw, because ConcurrentLinkedQueue
                // rejects nulls.
                queue.add(message);
            }
            queueSizeAfter = getQueueSize();
            checkQueueSize();
        }
        logInfoMessage("{} messages were requeued; queue size before:{}, queue size after:{}", messages.size(), queueSizeBefore, queueSizeAfter);
        return true;
    }

    public boolean isQueueFull()
    {
        // A negative limit falls back to 1000. A limit of 0 makes the queue count as full at every
        // size, and it logs that on every call.
        int queueLimit = maxItemsInQueue < 0 ? MAX_ITEMS_IN_QUEUE : maxItemsInQueue;
        boolean fullQueue = (getQueueSize() >= queueLimit);
        if (fullQueue)
        {
            logInfoMessage("queue is full: queue size exceeds queueLimit:{}", queueLimit);
        }
        return fullQueue;
    }

    public int getMaxItemsInQueue()
    {
        return maxItemsInQueue;
    }

    public void setMaxItemsInQueue(int maxItemsInQueue)
    {
        this.maxItemsInQueue = maxItemsInQueue;
    }

    public List<T> getQueueContentsAndEmptyQueue()
    {
        List<T> returnedItems = null;
        synchronized (queue)
        {
            // Because draining happens under the same lock that producers use, no message can be
            // added between the poll loop and the clear.
            returnedItems = cloneQueue();
            queue.clear();
        }
        logInfoMessage("queue was cleaned, {} items were extracted", returnedItems.size());
        return returnedItems;
    }

    private List<T> cloneQueue()
    {
        List<T> returnedItems = new ArrayList<T>();
        T item;
        // Polling stops at the first null, which works because the queue cannot hold null
        // elements. Items come back in FIFO order.
        do {
            item = queue.poll();
            if (item != null) {
                returnedItems.add(item);
            }
        } while (item != null);

        return returnedItems;
    }

    protected void logInfoMessage(String format, Object... arguments)
    {
        // A queue built with a null name logs with the prefix "'null' - ".
        LOG.info("'" + name + "' - " + format, arguments);
    }

    private void checkQueueSize()
    {
        if (isQueueFull())
        {
            if (onQueueFull != null)
            {
                onQueueFull.execute(queue.size());
            }
        }
    }
}
