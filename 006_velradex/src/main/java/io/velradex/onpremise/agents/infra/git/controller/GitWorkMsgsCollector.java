/*
 * Accumulates info, warning, error and exception messages from git work, logging each as it
 * arrives; infos are logged only on request. reportToCockpit sends each non-empty category as one
 * super-user message, and each exception as its own message. It then clears the lists, but only
 * after setWorkDone has been called; until then messages stay queued. toString renders the same
 * categories as one string.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.engine.AgentEventsController.NotifMsgLevel;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import io.velradex.dependencies.org.slf4j.Logger;

@Data
public class GitWorkMsgsCollector 
{ 
	private static Logger LOG = LogFactory.getLogger(GitWorkMsgsCollector.class);

	private static final String INFOS      = "GIT INFOS: ";
	private static final String WARNINGS   = "GIT WARNINGS: ";
	private static final String ERRORS     = "GIT ERRORS: ";
	private static final String EXCEPTIONS = "GIT EXCEPTIONS: ";

	private List<String> infos = new ArrayList<>();
	private List<String> warnings = new ArrayList<>();
	private List<String> errors = new ArrayList<>();
	private List<ExceptionInfo> exceptions = new ArrayList<>();
	
	private boolean workDone = false;

	public boolean isEmpty() {
		return infos.isEmpty() && warnings.isEmpty() && errors.isEmpty()	&& exceptions.isEmpty();
	}

	public void setWorkDone() {
		workDone = true;
	}

	public void setWorkDone(boolean workDone) {
		this.workDone = workDone;
	}

	public void addInfo(String info, boolean showInLog)	{
		infos.add(info);
		if (showInLog) {
			LOG.info(info);
		}
	}

	public void addWarning(String warning) {
		warnings.add(warning);
		LOG.warn(warning);
	}

	public void addError(String error) {
		errors.add(error);
		LOG.error(error);
	}

	public void addException(String msg, Class<?> scope, Throwable exception) 
	{
		exceptions.add(new ExceptionInfo(msg, scope, exception));
		LOG.error(msg, exception);
	}
	
	public void reportToCockpit(AgentEventsController eventsController) 
	{
		// Nothing is sent or cleared here, so messages gathered before the work finished are
		// reported by a later call.
		if (!workDone) {
			return;
		}

		if (!infos.isEmpty()) {
			eventsController.sendSuperUserMessage(NotifMsgLevel.INFO, toString(INFOS, infos));
		}
	
		if (!warnings.isEmpty()) {
			eventsController.sendSuperUserMessage(NotifMsgLevel.WARNING, toString(WARNINGS, warnings));
		}
		
		if (!errors.isEmpty()) {
			eventsController.sendSuperUserMessage(NotifMsgLevel.ERROR, toString(ERRORS, errors));
		}
		
		for(ExceptionInfo e : exceptions) {
			eventsController.sendSuperUserExceptionMessage(NotifMsgLevel.ERROR, e.getScope(), e.getMsg(), e.getException());
		}
		// Only the lists are emptied and workDone stays true, so a later report sends only
		// messages added after this one.
		clear();
	}

	private void clear()
	{
		infos.clear();
		warnings.clear();
		errors.clear();
		exceptions.clear();
	}
	
	@Override
	public String toString()
	{
		if (isEmpty()) {
			// Callers get null rather than an empty string when nothing was collected.
			return null;
		}
		
		StringBuilder builder = new StringBuilder();
		if (!infos.isEmpty()) {
			builder.append(toString(INFOS, infos));
		}
		
		if (!warnings.isEmpty()) {
			builder.append(toString(WARNINGS, warnings));
		}
		
		if (!errors.isEmpty()) {
			builder.append(toString(ERRORS, errors));
		}
		
		if (!exceptions.isEmpty()) {
			builder.append(toString(EXCEPTIONS, exceptions));
		}
		
		return builder.toString();
	}
	
	/**
	 * The category label is prefixed to the formatted list, for example "GIT WARNINGS: " followed
	 * by the list text.
	 */
	private <T> String toString(String name, List<T> list) {
		return name + ToStringFormatter.toString(list);
	}
	
	@Data
	@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"msg", "scope", "exception"})))
	public static class ExceptionInfo {
		private String msg;
		private Class<?> scope;
		private Throwable exception;
	}
	
}
