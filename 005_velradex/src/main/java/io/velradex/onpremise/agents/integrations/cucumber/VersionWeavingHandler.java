package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.beans.ConstructorProperties;

/**
 * The ConstructorProperties annotation names the single constructor argument for bean tooling.
 */
@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("weavingHelper")))
public abstract class VersionWeavingHandler<T extends TestIdBuilders.TestIdBuilder> {

	private CucumberWeavingHelper weavingHelper;

	public abstract T getTestIdBuilder();

	
	public interface WeavingProcedure {
		String getDescription();
	}
	
	public interface WeavingProcedure_void extends WeavingProcedure {
		void run();
	}

	public interface WeavingProcedure_boolean extends WeavingProcedure {
		boolean run();
	}



	/**
	 * If a test id cannot be built in the weaving method, report the error instead of propagating it (in case the exception is on our side, we don't want the customer to notice)
	 * @param proc the procedure to execute
	 */
	protected void executeWeaving_void(WeavingProcedure_void proc) {
		try {
			proc.run();
		} catch (TestIdBuilderExceptions.TestIdBuildException e) {
			notifyError(proc.getDescription(), e);
		} 
	}
	
	/**
	 * If a test id cannot be built in the weaving method, report the error and return the default (in case the exception is on our side, we don't want the customer to notice)
	 * @param proc the procedure to execute
	 * @param errorResult the value to return in the event of an exception
	 */
	protected boolean executeWeaving_boolean(WeavingProcedure_boolean proc, final boolean errorResult) {
		try {
			// The return value passes through unchanged; errorResult is used only when the id
			// cannot be built.
			return proc.run();
		} catch (TestIdBuilderExceptions.TestIdBuildException e) {
			notifyError(proc.getDescription(), e);
			return errorResult;
		}
	}

	protected void notifyError(String description, TestIdBuilderExceptions.TestIdBuildException e) {
		// Example: "Failed to handle start scenario; error:TestId cannot be created: undefined uri
		// ".
		String errorMsg = String.format("Failed to %s; error:%s", description, e.getMessage());
		AgentLifeCycle.notifyErrorMsg(errorMsg);
	}

}
