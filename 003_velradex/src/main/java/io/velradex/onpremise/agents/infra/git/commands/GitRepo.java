/*
 * Locates and opens the git repository that holds a workspace path, then records its remote URL
 * and whether a git executable can be run. initGit drives the flow. It trims a Maven or Gradle
 * classes output directory from the path, then walks upward from the resulting directory to the
 * nearest .git folder. It opens that folder with JGit, probes for the git CLI, reports the config
 * file content to the shared GitWorkMonitor and resolves the remote URL. A missing or unopenable
 * repository is reported to the monitor rather than thrown. A GitRepo built around an existing Git
 * object skips the whole search.
 */
package io.velradex.onpremise.agents.infra.git.commands;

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

    private static Logger log = LogFactory.getLogger(GitRepo.class);

    /**
     * These output directory markers are searched for in the workspace path. The Maven marker is
     * checked first, so a path containing both is cut at the Maven one.
     */
    protected static final String MAVEN_OUTPUT_DIR = PathUtils.join("target" , "classes");
    protected static final String GRADLE_OUTPUT_DIR = PathUtils.join("build", "classes");

    private static final String REPO_NOT_FOUND_ERROR_FMT = "Failed to find the .git folder for workspacepath='%s'. This may cause mismatch in the paths reported by agent and SCM (Github, Bitbucket, etc.) and even no QRs.";
    private static final String GIT_FOLDER_MSG_FMT = "repository path: '%s'; workspacepath: '%s'; config file ";
    private static final String CONFIG_CONTENT_MSG_FMT = "content:%n%s";
    private static final String CONFIG_NOT_FOUND_MSG = "not found";
    private static final String NULL_GIT_MSG_FMT = "Unable to %s.'Git' object is 'null'";

    private static final String GIT_ROOT = ".git";
    private static final String GIT_CONFIG = "config";
    private static final String REMOTE = "remote";
    private static final String ORIGIN = "origin";
    private static final String URL = "url";

    private String workspacePath;
    private Git git;
    private GitWorkMonitor gitWorkMonitor;
    /**
     * Stays empty until initRepoUrl finds a remote. It is also what initRepoUrl returns when git
     * is null or reading the config fails.
     */
    private String repoUrl = "";
    private String repoPath;
    /**
     * Set only by discoverGitExe, so it stays false when initGit returns before opening a
     * repository, for example when no .git folder is found.
     */
    private boolean gitExeFound=false;

    public GitRepo(String workspacePath, GitWorkMonitor gitWorkMsgsCollector) {
        this.workspacePath = workspacePath;
        this.gitWorkMonitor = gitWorkMsgsCollector;
    }

    public GitRepo(Git git, GitWorkMonitor gitWorkMsgsCollector) {
        this.git = git;
        this.gitWorkMonitor = gitWorkMsgsCollector;
    }

    /**
     * Returns at once when a Git object already exists, so the constructor taking Git and any
     * repeated call do no searching.
     */
    public void initGit() {
        if (git != null) {
            return;
        }

        normalizeWorkingPath();
        String wsAbsolutePath = FileAndFolderUtils.resolveAbsolutePath(this.workspacePath);

        log.debug("Looking for a git repository in a workspacepath:'{}'", wsAbsolutePath);
        File gitFolder = findGitFolder(wsAbsolutePath);
        if (gitFolder == null) {
            notifyGitNotFound(wsAbsolutePath, null);
            return;
        }

        // repoPath is recorded before opening, so it keeps the found folder even if Git.open then
        // fails.
        this.repoPath = gitFolder.getAbsolutePath();
        try {
            log.info("Found a git repository:'{}' in a workspacepath:'{}'", gitFolder, wsAbsolutePath);
            git = Git.open(gitFolder);
            discoverGitExe();
            notifyGitConfig(gitFolder.getAbsolutePath(), wsAbsolutePath);
            initRepoUrl();
        } catch (Exception e) {
            notifyGitNotFound(wsAbsolutePath, e);
        }
    }

    protected void discoverGitExe() {
        // Runs the git version CLI command built by the monitor's command factory for this repo.
        // Its boolean result later decides whether diffs are collected with the CLI or with JGit.
        this.gitExeFound = gitWorkMonitor.getCommandFactory().createGitVersionCliCommand(this).run();
    }

    // cuts a maven/gradle classes output dir (and the separator before it) off the workspace path
    protected void normalizeWorkingPath() {
        if (workspacePath == null) {
            workspacePath = ".";
        }

        // With a marker of 'target/classes', the path 'app/target/classes' has the marker at index
        // 4, and substring(0, 3) leaves 'app', dropping the separator as well.
        int outputDirIndex = lookForOutputDirIndex();

        // Index 0 means nothing precedes the marker, so there is no separator to drop and the
        // current directory is used instead.
        if (outputDirIndex == 0) {
            workspacePath = ".";
        } else if (outputDirIndex != -1) {
            workspacePath = workspacePath.substring(0,outputDirIndex - 1);
        }
    }

    /**
     * Returns the index of the Maven marker, falls back to the Gradle marker, and returns -1 if
     * neither occurs.
     */
    private int lookForOutputDirIndex() {
        int outputDirIndex = workspacePath.indexOf(MAVEN_OUTPUT_DIR);
        if (outputDirIndex == -1) {
            outputDirIndex = workspacePath.indexOf(GRADLE_OUTPUT_DIR);
        }
        return outputDirIndex;
    }

    protected String initRepoUrl() {
        try {
            if (git == null) {
                log.warn(String.format(NULL_GIT_MSG_FMT, "get repository url"));
                return repoUrl;
            }
            Repository repository = git.getRepository();
            // The URL comes from the repository's stored config, so no network access is involved.
            repoUrl = resolveRemoteUrl(repository.getConfig());

            if (StringUtils.isNullOrEmpty(repoUrl)) {
                log.warn("repository remote url was not found");
            }
        } catch (Exception e) {
            log.error("Unable to get repository url.", e);
        }
        return repoUrl;
    }

    // prefers the 'origin' remote, otherwise takes the first remote found
    private String resolveRemoteUrl(Config storedConfig) {
        String url = "";

        Set<String> remotes = storedConfig.getSubsections("remote");
        if (remotes.contains("origin")) {
            url = storedConfig.getString("remote", "origin", "url");
            log.info("Found repository url '{}' for remote 'origin'", url);
        } else {
            // Without origin, the first name in the set's iteration order wins, and with no
            // remotes at all the empty string is returned. For remotes {upstream, origin},
            // origin's url is taken even if upstream iterates first.
            Iterator remoteIterator = remotes.iterator();

            if (remoteIterator.hasNext()) {
                String r = (String)remoteIterator.next();
                url = storedConfig.getString("remote", r, "url");
                log.info("Found repository url '{}' for remote '{}'", url, r);
            }
        }

        return url;
    }

    // searches the given directory and then its ancestors for a .git folder
    private File findGitFolder(String path) {
        log.debug("Looking for repository folder at '{}'.", path);
        if (path == null) {
            log.warn("Got null as 'path'.");
            return null;
        }

        File workspace = new File(path);
        if (!workspace.isDirectory()) {
            log.warn("The argument 'path' '" + path + "' is not a directory.");
            return null;
        }

        File f = loopFilesToFindGitFolder(workspace);
        if (f != null) {
            return f;
        }
        // Recursion climbs one parent at a time and ends at the filesystem root, where
        // getParentFile is null, or at an ancestor that is not a directory.
        if (workspace != null && workspace.getParentFile() != null) {
            workspace = workspace.getParentFile();
            f = findGitFolder(workspace.getAbsolutePath());
            if (f != null) {
                return f;
            }
        }

        return null;
    }

    private File loopFilesToFindGitFolder(File parent) {
        if (parent == null) {
            log.info("loopFilesToFindGitFolder - got 'null' as a parent file.");
            return null;
        }

        if (!parent.isDirectory()) {
            log.info("loopFilesToFindGitFolder - got parent that is not directory: '" + parent + "'.");
            return null;
        }

        File[] files = parent.listFiles();
        if (files == null) {
            log.info("loopFilesToFindGitFolder - couldn't get files inside parent '" + parent + "'");
            return null;
        }

        for (File f : files) {
            // A .git entry that is a plain file is skipped with a warning, so the search goes on
            // to the parent directories.
            if (f != null && ".git".equals(f.getName())) {
                if (f.isDirectory()) {
                    return f;
                }

                log.warn("The repository path '" + f.getAbsolutePath() + "' is a file and not a directory.");
            }
        }

        return null;
    }

    /**
     * Sends the repository and workspace paths to the monitor, with the config content appended
     * when it can be read. The second addInfo argument is true only when the config could not be
     * read.
     */
    private void notifyGitConfig(String gitPath, String wsAbsolutePath) {
        String config = this.readGitConfiguration(gitPath);
        String gitInfoMsg = String.format(GIT_FOLDER_MSG_FMT, gitPath, wsAbsolutePath);
        if (config != null) {
            gitWorkMonitor.addInfo(gitInfoMsg + String.format(CONFIG_CONTENT_MSG_FMT, config), false);
        } else {
            gitWorkMonitor.addInfo(gitInfoMsg + CONFIG_NOT_FOUND_MSG, true);
        }
    }

    private String readGitConfiguration(String gitPath) {
        // The config file is expected directly inside the .git folder.
        File configFile = new File(gitPath + File.separator + "config");
        if (configFile.exists()) {
            try {
                return TextFileUtils.getContent(configFile.getAbsolutePath());
            } catch (Exception e) {
                // unreadable config is reported like a missing one below
            }
        }

        log.warn("repository config file not found in path '{}'", gitPath);
        return null;
    }

    /**
     * A null error means no .git folder was found and yields a warning. A non-null one comes from
     * opening or reading the repository and is passed on together with this class.
     */
    private void notifyGitNotFound(String wsAbsolutePath, Exception error) {
        if (error == null) {
            gitWorkMonitor.addWarning(String.format(REPO_NOT_FOUND_ERROR_FMT, wsAbsolutePath));
        } else {
            gitWorkMonitor.addException(String.format(REPO_NOT_FOUND_ERROR_FMT, wsAbsolutePath), this.getClass(), error);
        }
    }

}
