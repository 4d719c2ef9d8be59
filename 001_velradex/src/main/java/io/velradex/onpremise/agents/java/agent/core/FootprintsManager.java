/*
 * Moves per-test coverage footprints from the code coverage manager into the outgoing footprints
 * queue and controls when the queue sender may send. Within this class, enqueueFootprints is
 * called on a test identifier change (under the old identifier), on each watchdog tick (under the
 * current identifier), and from shutDown (for the last chunk before the sender shuts down). Each
 * call tags the chunk with app data from the current configuration. The queue's full handler calls
 * send. An event listener answers the sender's onBeforeSend with false for the anonymous
 * identifier until the test state proxy reports an active execution. None of these hooks is active
 * until start registers them.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.Watchdog;
import io.velradex.onpremise.agents.commons.functions.Procedure;
import io.velradex.onpremise.agents.commons.functions.SingleProcedure;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.FootprintsChunkData;
import io.velradex.onpremise.agents.java.agent.core.entities.LineFootprintsChunkData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v1.AppData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.TestExecutionRequest;
import io.velradex.onpremise.agents.java.agent.core.services.FootprintsQueueSender;
import io.velradex.onpremise.agents.java.agent.core.services.IQueueSenderEvents;
import io.velradex.onpremise.agents.java.agent.core.services.TestStateTrackerProxy;

import java.util.ArrayList;

/************************
 * This class is responsible for putting footprints into the queue that is sent to the server.
 * It does so in 2 ways:
 * 1) When the test identifier has changed - the footprints of the previous test are enqueued.
 * 2) Partial - the watchdog periodically enqueues the footprints collected so far for the currently running test.
 ***********************/

public class FootprintsManager implements ITestColorListener, IConfigurationListener
{
	/**
	 * Outgoing queue of FootprintsItem; its full handler sends at once, and its size limit follows
	 * the configuration.
	 */
	private final FootprintsQueue footprintsQueue;   
	private final FootprintsQueueSender footprintsQueueSender;      
	
	/**
	 * Periodic timer whose tick runs sendCurrentTestPartialFootprints once start has registered
	 * that handler.
	 */
	private final Watchdog sendCurrentFootprintsWatchdog;		    
	private final StateTracker stateTracker;
    private final ICodeCoverageManager codeCoverageManager;
    private final ILogger log;
    private UserMessageHelper userMessageHelper;
    private TestStateTrackerProxy testStateTrackerProxy;
	
	/**
	 * Not final: onConfigurationChanged replaces it, and createAppsList reads it on each enqueue,
	 * so items enqueued after a change carry the new app, module, branch and build values.
	 */
	private ConfigurationData configurationData;

	public FootprintsManager(FootprintsQueue footprintsQueue, FootprintsQueueSender footprintsQueueSender, 
			final Watchdog sendCurrentFootprintsWatchdog, StateTracker stateTracker, 
			ICodeCoverageManager codeCoverageManager, 
			ConfigurationData configurationData, ILogger log, UserMessageHelper userMessageHelper, TestStateTrackerProxy testStateTrackerProxy)
	{
		super();
		this.footprintsQueue = footprintsQueue; 
		this.footprintsQueueSender = footprintsQueueSender;
		this.sendCurrentFootprintsWatchdog = sendCurrentFootprintsWatchdog;
		this.stateTracker = stateTracker;
		this.codeCoverageManager = codeCoverageManager;
		this.configurationData = configurationData;
		this.log = log;
		this.userMessageHelper = userMessageHelper;
		this.testStateTrackerProxy = testStateTrackerProxy;
	}
		
	public void start() 
	{		
		testStateTrackerProxy.start();
		// The handler is added before the watchdog starts, so no tick runs without it.
		sendCurrentFootprintsWatchdog.addOnDoWorkHandler(sendCurrentTestPartialFootprints);
		sendCurrentFootprintsWatchdog.start();
		stateTracker.addTestColorListener(this); // Register to color change events.
		footprintsQueue.addOnQueueFull(onQueueIsFull);
	
		// The listener is set before the sender starts, so the onBeforeSend gate already applies
		// to its first send.
		IQueueSenderEvents queueSenderEventsListener = createQueueSenderEventsListener();
		footprintsQueueSender.setEventListener(queueSenderEventsListener);
		footprintsQueueSender.start();		
	}

	private SingleProcedure <Integer> onQueueIsFull = new SingleProcedure <Integer>()
	{
		@Override
		public void execute(Integer arg) 
		{
			// The Integer argument is ignored; whatever is queued is sent at once.
			footprintsQueueSender.send();		
		}
	};

	/************************
	 *  Enqueues the current test's footprints collected so far.
	 *  Process can be terminated before current test has ended.
	 *  In such cases we want our results to be as accurate as possible.
	 ***********************/
	private Procedure sendCurrentTestPartialFootprints = new Procedure()
	{
		@Override
		public void execute() 
		{		
			String currentTestIdentifier = stateTracker.getCurrentTestIdentifier();
			log.info("sendCurrentTestPartialFootprints: current test identifier is: '{}'", currentTestIdentifier);
			// With no current test identifier the tick does nothing.
			if (currentTestIdentifier != null && currentTestIdentifier.length() > 0)
			{
				enqueueFootprints(currentTestIdentifier);
			}	
		}
	};

	public void shutDown()
	{
		try
		{
			log.info("FootprintsManager.shutdown - Trigger shutdown sequence.");
			// The watchdog is stopped first so the periodic partial enqueue no longer runs when
			// the final chunk is taken below.
			sendCurrentFootprintsWatchdog.stop();
			sendCurrentFootprintsWatchdog.shutdown();

			String currentTestIdentifier = stateTracker.getCurrentTestIdentifier();
			// A null or empty identifier is rejected inside enqueueFootprints, which then returns
			// false.
			enqueueFootprints(currentTestIdentifier);
			
			// Called after the final enqueue so that item is already queued when the sender shuts
			// down.
			footprintsQueueSender.shutdown();
		}
		catch(Exception e)
		{
			// A failure is logged and swallowed; the steps after the failing one are skipped.
			log.error("Error while trying to shutdown. Error:", e);	
		}
	}
	
	public void sendAll()
	{
		footprintsQueueSender.send();
	}

	/**
	 * Returns true only when a chunk was enqueued; returns false for a null or empty identifier,
	 * when both chunks are empty, or on any exception, which is logged. Example: 0 method
	 * footprints and 3 line hits still enqueue one item.
	 */
	public boolean enqueueFootprints(String oldIdentifier)
	{
		try
		{
			log.info("Adding footprints for test '{}'", oldIdentifier);
			if (oldIdentifier == null || oldIdentifier.equals(""))
			{
				log.warning("oldIdentifier was null or empty. Footprints will not be sent.");
				return false;
			}
			
			// Both chunks are taken before the emptiness check; when both are empty nothing is
			// queued.
			FootprintsChunkData footprints = codeCoverageManager.getFootprintsAndClear();
			LineFootprintsChunkData lineFootprints = codeCoverageManager.getLineFootprintsAndClear();
			log.info("enqueueFootprints. Total lineFootprints: '{}', Total method footprints: '{}', Average size: {}, Chunk size: {}, IsEmpty: {}",
					lineFootprints.getTotalLinesHits(),
					footprints.getNumberOfFootprints(),
					footprints.getAverageSize(),
					footprints.getEstimatedSize() + lineFootprints.getEstimatedSize(),
					footprints.isEmpty());
			// Anything is enqueued when either method footprints or line footprints were collected.
			if (!footprints.isEmpty() || lineFootprints.getTotalLinesHits() > 0)
			{
				ArrayList<AppData> apps = createAppsList(); 
				// createAppsList always returns exactly one element, so index 0 is the current app
				// and receives both chunks.
				apps.get(0).addFootprints(footprints);
				apps.get(0).addLineFootprints(lineFootprints);
				footprintsQueue.enqueueFootprints(oldIdentifier, apps);
				return true;
			}
			else
			{
				log.info("Empty footprints for test '{}'", oldIdentifier);	
			}
		}
		catch(Exception e)
		{
			log.error("Error while trying to enqueue footprints. Error:", e);	
		}
		return false;
	}

	private ArrayList<AppData> createAppsList() 
	{
		ArrayList<AppData> apps = new ArrayList<AppData>();
		AppData currentApp = new AppData();
		currentApp.setAppName(configurationData.getAppName()); 
		currentApp.setModuleName(configurationData.getModuleName()); 
		currentApp.setUniqueModuleId(configurationData.getUniqueModuleId());
		currentApp.setBranch(configurationData.getBranchName()); 
		currentApp.setBuild(configurationData.getBuildName());
		apps.add(currentApp);
		return apps;
	}

	@Override
	public void testIdentifierChanged(String oldColor, String newColor) 
	{
		log.info("testIdentifierChanged - Test identifier was changed. Old: '{}', new: '{}'", oldColor, newColor);
		// Footprints gathered up to the change are queued under the old identifier; the new
		// identifier is only logged.
		enqueueFootprints(oldColor);
	}	
	
	/**
	 * One-way latch: once an active execution has been seen it is never reset to false, so later
	 * anonymous sends skip the proxy query.
	 */
	private boolean shouldSendData = false;
	private IQueueSenderEvents createQueueSenderEventsListener()
	{
		return new IQueueSenderEvents()
		{
			@Override
			public boolean onBeforeSend()
			{
				String currentTestIdentifier = stateTracker.getCurrentTestIdentifier();
				// Only the anonymous identifier is gated. With no active execution this returns
				// false; once the proxy reports one, the latch is set and this call and every
				// later one return true. Any other identifier returns true directly.
				if (ConfigurationData.ANONYMOUS_FOOTPRINTS_COLOR.equals(currentTestIdentifier) && !shouldSendData)
				{
					// The request is rebuilt from the current configuration's customer and lab ids
					// on each check.
					TestExecutionRequest request = new TestExecutionRequest(configurationData.getCustomerId(), configurationData.getLabId());
					if (testStateTrackerProxy.hasActiveExecution(request))
					{
						shouldSendData = true;
					}
					
					return shouldSendData;
				}
				
				return true;
			}

			@Override
			public void onFailedToSendDataDuringShutdown()
			{
				// The failure is only reported to the user; nothing is requeued here.
				userMessageHelper.printError("Failed to send footprints during shutdown.");
			}
		};
	}
	
	@Override
	public void onConfigurationChanged(ConfigurationData configurationData)
	{
		// The configuration read by createAppsList and onBeforeSend is replaced first; it is then
		// handed to the sender and its queue size limit is applied.
		this.configurationData = configurationData;
		log.info("configurationData changed");
		footprintsQueueSender.onConfigurationChanged(configurationData);
		footprintsQueue.setMaxItemsInQueue(configurationData.getMaxItemsInQueue());
	}

	public ConfigurationData getConfigurationData()
	{
		return configurationData;
	}
}
