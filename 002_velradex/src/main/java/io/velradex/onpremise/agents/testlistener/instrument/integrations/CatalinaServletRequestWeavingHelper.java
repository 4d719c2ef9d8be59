/*
 * Clears the current test identifier from the agent's state tracker when a servlet request is
 * destroyed, and logs the thread id before and after the removal. Its single shared instance comes
 * from a holder class.
 */
package io.velradex.onpremise.agents.testlistener.instrument.integrations;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;

public class CatalinaServletRequestWeavingHelper {

  private static Logger LOG = LogFactory.getLogger(CatalinaServletRequestWeavingHelper.class);


	public static final String INTERNAL_CLASS_NAME = ClassNameConverter.getClassBinaryName(CatalinaServletRequestWeavingHelper.class);

	public void notifiyRequestDestroyed() {
		long threadId = Thread.currentThread().getId();
		LOG.info("About to remove test identifier. Current thread: '{}'", threadId);
		AgentManager.getInstance().getStateTracker().removeCurrentTestIdentifier();
		LOG.info("Removed test identifier. Current thread: '{}'", threadId);
	}
	
  public static CatalinaServletRequestWeavingHelper getInstance() {
    return SingletonHolder.getInstance();
  }

  /**
   * The holder class is loaded only when getInstance first uses it. The instance is therefore
   * created lazily, and JVM class initialization creates it exactly once.
   */
  private static class SingletonHolder {
    static final CatalinaServletRequestWeavingHelper INSTANCE = new CatalinaServletRequestWeavingHelper();

    static CatalinaServletRequestWeavingHelper getInstance() {
      return INSTANCE;
    }
  }
  

}
