/*
 * Finds the git repository enclosing a workspace path, opens it with JGit, records its remote URL
 * and probes for a git executable. initGit drives the work, and only while no Git is held. First,
 * discoverGitRepoFolder trims a Maven or Gradle class-output suffix from the workspace path. It
 * then climbs from that directory through its parents until one holds a ".git" folder, and
 * captures the config file content and the remote URL. Failures are reported to the GitWorkMonitor
 * as warnings or exceptions, not thrown. discoverGitExe then replaces gitExecInfo with the result
 * of a version command built by the monitor's command factory.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.infra.git.configuration.GitExecInfo;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.TextFileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import lombok.Data;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Repository;
import io.velradex.dependencies.org.slf4j.Logger;

@Data
public class GitRepo {

    private static Logger LOG = LogFactory.getLogger(GitRepo.class);

    /**
     * Both suffixes are searched for as plain substrings of workspacePath by
     * lookForOutputDirIndex.
     */
    protected static final String MAVEN_OUTPUT_DIR = PathUtils.join("target", "classes");
    protected static final String GRADLE_OUTPUT_DIR = PathUtils.join("build", "classes");

    private static final String REPO_NOT_FOUND_ERROR_FMT = "Failed to find the .git folder" +
            " for workspacepath='%s'. This may cause mismatch in the paths reported by agent and SCM (Github, Bitbucket, etc.) and even no QRs.";

    private static final String GIT_FOLDER_MSG_FMT = "repository path: '%s'; workspacepath: '%s'; config file ";

    private static final String CONFIG_CONTENT_MSG_FMT = "content:%n%s";

    private static final String CONFIG_NOT_FOUND_MSG = "not found";

    private static final String NULL_GIT_MSG_FMT = "Unable to %s.'Git' object is 'null'";


    private static final String GIT_ROOT   = ".git";
    private static final String GIT_CONFIG = "config";
    private static final String REMOTE = "remote";
    private static final String ORIGIN = "origin";
    private static final String URL = "url";

    private GitWorkConfiguration configuration;
    private String workspacePath;
    private Git git;
    private GitWorkMonitor gitWorkMonitor;
    /**
     * Starts empty, so initRepoUrl returns "" when no repository was opened or no remote exists.
     */
    private String repoUrl = "";
    private String repoPath;
    /**
     * discoverGitExe replaces this object with the version command's result; the initial instance
     * only carries a configured path into that command.
     */
    private GitExecInfo gitExecInfo = new GitExecInfo();

    public GitRepo(GitWorkConfiguration configuration, GitWorkMonitor gitWorkMonitor) {
        this.configuration = configuration;
        this.workspacePath = configuration.getWorkspacePath();
        this.gitWorkMonitor = gitWorkMonitor;
    }


    /**
     * Configuration and workspacePath stay null here, so initGit returns at once and neither
     * discovery step runs.
     */
    public static GitRepo createGitRepoForTest(Git git, GitWorkMonitor gitWorkMonitor) {
        return new GitRepo(git, gitWorkMonitor);
    }

    private GitRepo(Git git, GitWorkMonitor gitWorkMonitor) {
        this.git = git;
        this.gitWorkMonitor = gitWorkMonitor;
    }

    /**
     * A non-null git means the repository was already opened or injected, so repeated calls are
     * harmless; if opening failed, git stays null and a later call retries discovery.
     */
    public void initGit() {
        if (this.git != null) {
            return;
        }
        discoverGitRepoFolder();
        discoverGitExe();
    }

    public boolean isGitExeFound() {
        return gitExecInfo.isGitExecFound();
    }

    public String getGitExecPath() {
        return gitExecInfo.getExecPath();
    }

    protected void discoverGitExe() {
        // The configured value names a directory, and "git" is appended to it, e.g. "/opt/git/bin"
        // becomes "/opt/git/bin/git". It is set before the command is built from this repo.
        if (getConfiguration().getGitExecPath() != null) {
            gitExecInfo.setExecPath(FileAndFolderUtils.resolveAbsolutePath(getConfiguration().getGitExecPath())+ File.separator + "git");
        }
        gitExecInfo = this.gitWorkMonitor.getCommandFactory().createGitVersionCliCommand(this).run();
    }

    /**
     * Example: "/app/target/classes" gives index 5, and substring(0, 4) leaves "/app". A null path
     * or a path starting with the suffix becomes ".", and a path without either suffix is kept.
     */
    protected void normalizeWorkingPath() {
        if(workspacePath == null) {
            workspacePath = ".";
            return;
        }

        int outputDirIndex = lookForOutputDirIndex();

        if(outputDirIndex == 0) {
            workspacePath = ".";
        } else if(outputDirIndex != -1) {
            // Subtracting one also drops the separator before the suffix; everything after the
            // suffix is discarded too.
            workspacePath = workspacePath.substring(0, outputDirIndex - 1);
        }
    }


    protected void discoverGitRepoFolder() {
        String wsAbsolutePath;
        File gitFolder;

        // Normalizing must come first, or the upward search would begin inside the build output
        // directory.
        normalizeWorkingPath();
        wsAbsolutePath = FileAndFolderUtils.resolveAbsolutePath(workspacePath);
        LOG.debug("Looking for a git repository in a workspacepath:'{}'", wsAbsolutePath);
        gitFolder = findGitFolder(wsAbsolutePath);
        if (gitFolder == null) {
            notifyGitNotFound(wsAbsolutePath, null);
        } else {
            // Set before opening, so the path is kept even if Git.open fails.
            repoPath = gitFolder.getAbsolutePath();
            try {
                LOG.info("Found a git repository:'{}' in a workspacepath:'{}'", gitFolder, wsAbsolutePath);
                git = Git.open(gitFolder);
                notifyGitConfig(gitFolder.getAbsolutePath(), wsAbsolutePath);
                initRepoUrl();
            } catch (Exception e) {
                // A failure while opening or reporting the config is recorded as an exception;
                // initRepoUrl handles its own errors.
                notifyGitNotFound(wsAbsolutePath, e);
            }
        }
    }

    private int lookForOutputDirIndex() {
        int outputDirIndex;

        // The Maven suffix takes precedence; Gradle is tried only when Maven's is absent, and -1
        // means neither occurs.
        outputDirIndex = workspacePath.indexOf(MAVEN_OUTPUT_DIR);
        if(outputDirIndex == -1) {
            outputDirIndex = workspacePath.indexOf(GRADLE_OUTPUT_DIR);
        }

        return outputDirIndex;
    }

    /**
     * When git is null or reading fails, only a log entry is made and the current repoUrl is
     * returned unchanged.
     */
    protected String initRepoUrl() {
        try {
            if (git == null) {
                LOG.warn(String.format(NULL_GIT_MSG_FMT, "get repository url"));
            } else {
                Repository repository = git.getRepository();
                repoUrl = resolveRemoteUrl(repository.getConfig());
                if (StringUtils.isNullOrEmpty(repoUrl)) {
                    LOG.warn("repository remote url was not found");
                }
            }
        } catch (Exception e) {
            LOG.error("Unable to get repository url.", e);
        }

        return repoUrl;
    }

    /**
     * Prefers the "origin" remote, otherwise takes the first name in the set's iteration order;
     * with no remotes the result is "".
     */
    private String resolveRemoteUrl(Config storedConfig) {
        String url = "";

        Set<String> remotes = storedConfig.getSubsections(REMOTE);
        if(remotes.contains(ORIGIN)) {
            url = storedConfig.getString(REMOTE, ORIGIN, URL);
            LOG.info("Found repository url '{}' for remote 'origin'", url);
        }
        else {
            Iterator<String> iterator = remotes.iterator();
            if(iterator.hasNext()) {
                String r = iterator.next();
                url = storedConfig.getString(REMOTE, r, URL);
                LOG.info("Found repository url '{}' for remote '{}'", url, r);
            }
        }

        return url;
    }


    /**
     * Checks only direct children of each directory, then recurses into the parent until the root,
     * whose getParentFile is null. Example: for /repo/mod/app with /repo/.git, it scans app, then
     * mod, then repo.
     */
    private File findGitFolder(String path) {
        LOG.debug("Looking for repository folder at '{}'.", path);

        if(path == null) {
            LOG.warn("Got null as 'path'.");
            return null;
        }
        File workspace = new File(path);
        if(!workspace.isDirectory()) {
            LOG.warn("The argument 'path' '" + path + "' is not a directory.");
            return null;
        }

        File f = loopFilesToFindGitFolder(workspace);
        if(f!=null) {
            return f;
        }

        if(workspace!=null && workspace.getParentFile()!=null) {
            workspace = workspace.getParentFile();
            f = findGitFolder(workspace.getAbsolutePath());
            if(f!=null){
                return f;
            }
        }

        return null;
    }

    private File loopFilesToFindGitFolder(File parent) {
        if(parent==null) {
            LOG.info("loopFilesToFindGitFolder - got 'null' as a parent file.");
            return null;
        }
        if(!parent.isDirectory()) {
            LOG.info("loopFilesToFindGitFolder - got parent that is not directory: '" + parent + "'.");
            return null;
        }

        File[] files = parent.listFiles();
        // listFiles yields null when the directory cannot be read, which ends this level's search
        // without an error.
        if(files == null){
            LOG.info("loopFilesToFindGitFolder - couldn't get files inside parent '"+parent+"'");
            return null;
        }

        for(File f : files) {
            // A regular file named ".git" is logged and skipped, and the loop keeps scanning the
            // remaining entries.
            if(f!=null && GIT_ROOT.equals(f.getName())) {
                if(f.isDirectory()) {
                    return f;
                }
                LOG.warn("The repository path '" + f.getAbsolutePath() + "' is a file and not a directory.");
            }
        }

        return null;
    }

    /**
     * The boolean passed to the monitor is true only when the config could not be read; otherwise
     * the full config text is appended to the message.
     */
    private void notifyGitConfig(String gitPath, String wsAbsolutePath) {
        String config = readGitConfiguration(gitPath);
        String gitInfoMsg = String.format(GIT_FOLDER_MSG_FMT, gitPath, wsAbsolutePath);

        if (config != null) {
            gitWorkMonitor.addGitRepoConfiguration(gitInfoMsg + String.format(CONFIG_CONTENT_MSG_FMT, config), false);
        } else {
            gitWorkMonitor.addGitRepoConfiguration(gitInfoMsg + CONFIG_NOT_FOUND_MSG, true);
        }
    }

    /**
     * Returns null both when the file is absent and when reading fails, so both cases reach the
     * same warning.
     */
    private String readGitConfiguration(String gitPath) {
        File configFile = new File(gitPath + File.separator + GIT_CONFIG);
        if(configFile.exists()) {
            try {
                return TextFileUtils.getContent(configFile.getAbsolutePath());
            } catch (Exception e) {
                // we already returning null as default value
            }
        }
        LOG.warn("repository config file not found in path '{}'", gitPath);
        return null;
    }

    /**
     * A null error is reported as a warning; otherwise an exception entry carries this class and
     * the cause.
     */
    private void notifyGitNotFound(String wsAbsolutePath, Exception error) {
        if (error == null) {
            gitWorkMonitor.addWarning(String.format(REPO_NOT_FOUND_ERROR_FMT, wsAbsolutePath));
        }
        else {
            gitWorkMonitor.addException(String.format(REPO_NOT_FOUND_ERROR_FMT, wsAbsolutePath), this.getClass(), error);
        }
    }

}
