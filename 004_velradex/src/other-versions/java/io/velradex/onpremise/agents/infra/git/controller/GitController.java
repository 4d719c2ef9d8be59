/*
 * Sets up git handling for a build agent and is the entry point for the git work procedures.
 * Creation validates the SCM settings; only when they resolve to git are the repository and the
 * service proxies initialised. Public methods wrap each procedure in executeGitWorkProc. It skips
 * the work with a warning when git is not ready, turns any Throwable into a monitor exception, and
 * afterwards reports the shared monitor to the events controller.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agents.infra.git.api.GitServiceProxy;
import io.velradex.onpremise.agents.infra.git.configuration.GitProvider;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.configuration.SCMType;
import io.velradex.onpremise.agents.infra.git.configuration.ScmInputValidator;
import io.velradex.onpremise.agents.infra.git.configuration.ScmInputValidator.ScmValidationResult;
import io.velradex.onpremise.agents.infra.git.service.proxy.GitServiceProxyHandler;
import io.velradex.onpremise.agents.infra.git.utils.GitFilesLookup;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;

import lombok.Data;

import org.slf4j.Logger;

@Data
public class GitController {

    private static Logger LOG = LogFactory.getLogger(GitController.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private static final String GIT_DATA_ERROR_FMT = "Git data for bsid:%s will not be collected, since git was not found or configured properly";

    private AgentEventsController eventsController;
    private GitRepo gitRepo;
    private GitWorkConfiguration cfg;
    private SCMType scmType;
    private GitProvider gitProvider;
    private BuildSessionServiceProxy buildSessionIdProxy;
    private GitServiceProxy gitServiceProxy;
    /**
     * Initialised before the constructor body runs, so GitRepo receives this same monitor
     * instance.
     */
    private GitWorkMonitor gitWorkMonitor = new GitWorkMonitor();
    /**
     * One instance is reused by every collectFilesLookup call, and the result is read back from it
     * after execution.
     */
    private CollectFilesLookupProc collectFilesLookupProc;

    /**
     * The constructor is protected, so this factory is the way to get an instance that has also
     * run init.
     */
    public static GitController createInstance(GitWorkConfiguration cfg, AgentEventsController eventsController) {
        GitController instance = new GitController(cfg, eventsController);
        instance.init();

        return instance;
    }

    protected GitController(GitWorkConfiguration cfg, AgentEventsController eventsController) {
        this.cfg = cfg;
        this.eventsController = eventsController;
        this.gitRepo = new GitRepo(cfg, gitWorkMonitor);
        this.collectFilesLookupProc = new CollectFilesLookupProc(this);
    }

    private void init() {
        initScmType();
        // For a non-git SCM the repository is never initialised and the proxies stay null, so
        // every later procedure is skipped with a warning.
        if (isGitRelevant()) {
            gitRepo.initGit();
            initProxies();

            gitWorkMonitor.addGitWorkConfiguration(cfg.toString());
            LOG.info("GitController was initialized");
        }
    }

    private void initScmType() {
        ScmInputValidator validator = new ScmInputValidator(cfg.getScmSettings());
        ScmValidationResult scmResult = validator.validate();

        // Validation warnings are printed to the console and recorded in the monitor; the SCM type
        // and provider are taken from the result either way.
        if (!scmResult.getValidationResult().getWarnings().isEmpty()) {
            String warning = scmResult.getValidationResult().toStringWarnings();
            CONSOLE_LOG.info(warning);
            gitWorkMonitor.addWarning(warning);
        }

        this.scmType = scmResult.getScmType();
        this.gitProvider = scmResult.getGitProvider();
    }

    public boolean collectGitData() {
        // Passes a null session, so the monitor is not marked with setWorkDone.
        return collectGitData(null);
    }

    public boolean collectGitData(BuildSessionData bsData)  {
        if (bsData != null) {
            gitWorkMonitor.setWorkDone();
        }

        return executeGitWorkProc(new CollectAndSendGitDataProc(this, bsData));
    }

    /*
     * Warning : Never returns null
     */
    public GitFilesLookup collectFilesLookup() {
        gitWorkMonitor.setWorkDone();

        if (executeGitWorkProc(collectFilesLookupProc)) {
            return collectFilesLookupProc.getFilesLookup();
        }

        // On a skipped or failed run an empty lookup is returned instead of null.
        return new GitFilesLookup();
    }

    protected <T> boolean executeGitWorkProc(GitWorkProc<T> gitWorkProc) {
        boolean result = false;

        try {
            // Requires both a git SCM type and a non-null Git object from the repository;
            // otherwise the result stays false.
            if (isGitInitialized()) {
                result = gitWorkProc.execute();
            }
            else {
                gitWorkMonitor.addWarning(String.format(GIT_DATA_ERROR_FMT, cfg.getBuildSessionId()));
            }
        }
        catch (Throwable e) {
            // Catching Throwable also swallows Errors, so a failing procedure returns false and
            // reporting below still happens.
            gitWorkMonitor.addException("Unexpected excpetion on git-work execution", getClass(), e);
        }

        // Runs after success, skip and failure alike.
        gitWorkMonitor.reportToCockpit(eventsController);
        return result;
    }

    private void initProxies() {
        // Proxies already assigned, for example through the Lombok setters, are kept.
        if (gitServiceProxy == null) {
            gitServiceProxy = new GitServiceProxyHandler(cfg, this);
        }
        if (buildSessionIdProxy == null) {
            buildSessionIdProxy = new BuildSessionServiceProxyHandler(cfg);
        }
    }

    private boolean isGitInitialized() {
        return isGitRelevant() && gitRepo.getGit() != null;
    }

    private boolean isGitRelevant() {
        return scmType == SCMType.git;
    }

}
