/*
 * Coordinates git work for a build agent. It validates the SCM settings, and only when the SCM
 * type is git does it open the repository and create the git and build-session service proxies.
 * Each public collection call wraps a work procedure and hands it to executeGitWorkProc. That
 * method runs the procedure only if git was opened, records warnings or thrown errors in the
 * shared GitWorkMonitor, and reports that monitor to the events controller after every run.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.infra.git.api.GitServiceProxy;
import io.velradex.onpremise.agents.infra.git.configuration.GitProvider;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.configuration.SCMType;
import io.velradex.onpremise.agents.infra.git.configuration.ScmInputValidator;
import io.velradex.onpremise.agents.infra.git.service.proxy.GitServiceProxyHandler;
import io.velradex.onpremise.agents.infra.git.utils.GitFilesLookup;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

import lombok.Data;

@Data
public class GitController {

    private static Logger LOG = LogFactory.getLogger(GitController.class);

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    
    /**
     * Filled with the configured build session id and added as a monitor warning whenever work is
     * requested but git is not initialized.
     */
    private static final String GIT_DATA_ERROR_FMT = "Git data for bsid:%s will not be collected, since git was not found or configured properly";
    private AgentEventsController eventsController;

    private GitRepo gitRepo;

    private GitWorkConfiguration cfg;

    private SCMType scmType;

    private GitProvider gitProvider;

    private BuildSessionServiceProxy buildSessionIdProxy;
    private GitServiceProxy gitServiceProxy;
    private GitWorkMonitor gitWorkMonitor;

    /**
     * One instance is reused across every collectFilesLookup call, so the lookup it returns comes
     * from the latest run.
     */
    private CollectFilesLookupProc collectFilesLookupProc;


    /**
     * Use this factory rather than the constructor, since only it runs init before any collection
     * call.
     */
    public static GitController createInstance(GitWorkConfiguration cfg, AgentEventsController eventsController) {
        GitController instance = new GitController(cfg, eventsController);
        instance.init();
        
        return instance;
    }

    protected GitController(GitWorkConfiguration cfg, AgentEventsController eventsController) {
        // The monitor is created first because GitRepo receives it, and the lookup procedure
        // receives this controller.
        this.gitWorkMonitor = new GitWorkMonitor();
        this.cfg = cfg;
        this.eventsController = eventsController;
        this.gitRepo = new GitRepo(cfg, gitWorkMonitor);
        this.collectFilesLookupProc = new CollectFilesLookupProc(this);
    }

    private void init() {
        initScmType();

        // For any other SCM type nothing is opened, so later work calls only add the
        // git-not-configured warning and return false.
        if (isGitRelevant()) {
            gitRepo.initGit();
            initProxies();
            gitWorkMonitor.addGitWorkConfiguration(cfg.toString());
            LOG.info("GitController was initialized");
        }
    }

    private void initScmType() {
        ScmInputValidator validator = new ScmInputValidator(cfg.getScmSettings());
        ScmInputValidator.ScmValidationResult scmResult = validator.validate();
        
        // Validation warnings do not stop initialization; they go to the console and the monitor,
        // and the resolved type and provider are still stored.
        if (!scmResult.getValidationResult().getWarnings().isEmpty()) {
        	String warning = scmResult.getValidationResult().toStringWarnings();
        	CONSOLE_LOG.info(warning);
        	gitWorkMonitor.addWarning(warning);
        }
        
        this.scmType = scmResult.getScmType();
        this.gitProvider = scmResult.getGitProvider();
    }

    public boolean collectGitData() {
    	return collectGitData(null);
    }
    
    /**
     * Only a non-null build session marks the monitor's work as done; the no-argument overload
     * passes null and skips that step.
     */
    public boolean collectGitData(BuildSessionData bsData) {
    	if (bsData != null) {
    		gitWorkMonitor.setWorkDone();
    	}
    	
        return executeGitWorkProc(new CollectAndSendGitDataProc(this, bsData));
    }

    public GitFilesLookup collectFilesLookup() {
    	gitWorkMonitor.setWorkDone();
    	 
    	if (executeGitWorkProc(collectFilesLookupProc)) {
            return collectFilesLookupProc.getFilesLookup();
        }

        // On failure or when git is not initialized, an empty lookup is returned instead of null.
        return new GitFilesLookup();
    }

    protected <T>  boolean executeGitWorkProc(GitWorkProc<T> gitWorkProc) {
        boolean result = false;

        try {
        	if (isGitInitialized()) {
                result = gitWorkProc.execute();
            }
            else {
            	gitWorkMonitor.addWarning(String.format(GIT_DATA_ERROR_FMT, cfg.getBuildSessionId()));
            }
        }
        catch(Throwable e) {
        	gitWorkMonitor.addException("Unexpected excpetion on git-work execution", this.getClass(), e);
        }

        // Runs on every path, including skipped and failed work, so each call produces a report.
        gitWorkMonitor.reportToCockpit(eventsController);
        return result;
    }

    private void initProxies() {
        // Each proxy is built only while its field is still null.
        if (gitServiceProxy == null) gitServiceProxy = new GitServiceProxyHandler(cfg, this);
        if (buildSessionIdProxy == null) buildSessionIdProxy = new BuildSessionServiceProxyHandler(cfg);
    }

    private boolean isGitInitialized() {
        // True only when the SCM type is git and initGit left a non-null Git handle.
        return (isGitRelevant() && gitRepo.getGit() != null);
    }

    private boolean isGitRelevant() {
        return (SCMType.git == scmType);
    }
}
