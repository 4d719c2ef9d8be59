/*
 * Queue of outgoing FootprintsItem messages. Each enqueue turns a test identifier and its app list
 * into one item, and requeueFootprints puts a list of items back into the queue.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.OutgoingMessageQueue;
import io.velradex.onpremise.agents.java.agent.core.entities.TestExecutionData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.AppData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.FootprintsItem;

import java.util.ArrayList;
import java.util.List;

public class FootprintsQueue extends OutgoingMessageQueue<FootprintsItem>
{
	public void enqueueFootprints(String testId, ArrayList<AppData> appsAndFootprintsArray)
	{
        // The identifier is split into an execution id and a test name, which become separate
        // fields of the item.
        TestExecutionData stateTrackerData = TestStateHelper.splitTestIdToExecutionAndTestName(testId);
		FootprintsItem footprintItem = new FootprintsItem();
		footprintItem.setExecutionId(stateTrackerData.getExecutionId());
		footprintItem.setTestName(stateTrackerData.getTestName());
		footprintItem.setApps(appsAndFootprintsArray);
		enqueueMessage(footprintItem);
	}
		
	public void requeueFootprints(List<FootprintsItem> item)
	{
		requeueMessages(item);
	}
}
