/*
 * Finds and opens the git repository that holds a workspace, and reads its origin URL.
 * getOrOpenRepository resolves the workspace to an absolute path and climbs through parent folders
 * looking for a child directory named .git. It opens the first one found and caches the Git
 * object. Lifecycle messages report either the found folder with its config file text, or the
 * failure. getRepoUrl depends on that cached object and answers with an empty string while it is
 * unset.
 */
package io.velradex.onpremise.agents.buildscanner.scm.git;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.TextFileUtils;

import java.io.File;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.Repository;
import io.velradex.dependencies.org.slf4j.Logger;

public class GitRepo {

    private static final String REPO_NOT_FOUND_ERROR_FMT = "Failed to find the .git folder for workspacepath='%s'. This may cause mismatch in the paths reported by agent and SCM (Github, Bitbucket, etc.) and even no QRs.";
    private static final String GIT_FOLDER_MSG_FMT = "Git folder: '%s'; workspacepath: '%s'; git config file ";
    private static final String CONFIG_CONTENT_MSG_FMT = "content:%n%s";
    private static final String CONFIG_NOT_FOUND_MSG = "not found";
    private static final String NULL_GIT_MSG_FMT = "Unable to %s.'Git' object is 'null'";
    private static final String GIT_ROOT = ".git";
    private static final String GIT_CONFIG = "config";

    private static Logger LOG = LogFactory.getLogger(GitRepo.class);

    @Getter
    private final String workspacePath;
    /**
     * The name of a folder at which the upward search stops, compared case-insensitively; null
     * means there is no limit.
     */
    private String topMostGitFolderToSearch;
    @Getter
    @Setter
    private Git git = null;



    public GitRepo(String workspacePath, String topMostGitFolderToSearch) {
        this.workspacePath = workspacePath;
        this.topMostGitFolderToSearch = topMostGitFolderToSearch;
    }

    public String getRepoUrl() {
        try {

            if (git == null) {
                LOG.warn(String.format(NULL_GIT_MSG_FMT, "get repository url"));
                // Returns an empty string instead of null for a missing repository, and any
                // exception below is also turned into an empty string.
                return "";
            }

            Repository repository = git.getRepository();
            Config storedConfig = repository.getConfig();
            // When no origin URL is configured, this may come back empty or null, and it is
            // returned as is after a warning.
            String url =  storedConfig.getString("remote", "origin", "url");

            if (StringUtils.isNotEmpty(url)) {
                LOG.info("Found git url for remote 'origin': {}", url);
            } else {
                LOG.warn("Git remote url is 'null'");
            }

            return url;
        } catch (Exception e) {
            LOG.error("Unable to get repository url.", e);
            return "";
        }
    }

    public Git getOrOpenRepository() {
        // Once the repository is opened, later calls reuse the object without searching again. A
        // failed attempt leaves it null, so the next call searches again.
        if (git != null) {
            return git;
        }

        String wsAbsolutePath = FileAndFolderUtils.resolveAbsolutePath(workspacePath);
        LOG.debug("Looking for a git repository for workspacepath:'{}'", wsAbsolutePath);
        File gitFolder = findGitFolder(wsAbsolutePath);

        if (gitFolder == null) {
            notifyGitNotFound(wsAbsolutePath, null);
            return null;
        }

        try {
            LOG.info("Found git repository:'{}' for workspacepath:'{}'", gitFolder, wsAbsolutePath);
            git = Git.open(gitFolder);
            // Runs only after a successful open, so the config message always describes an opened
            // repository.
            notifyGitConfig(gitFolder.getAbsolutePath(), wsAbsolutePath);
        } catch (Exception e) {
            notifyGitNotFound(wsAbsolutePath, e);
            return null;
        }

        return git;
    }

    private File findGitFolder(String path) {
        LOG.debug("Looking for git folder at '{}'.", path);
        if (path == null) {
            LOG.warn("Got null as 'path'.");
            return null;
        }
        File workspace = new File(path);
        // The stop folder itself is never searched: with limit 'work', the walk from '/a/work/b'
        // checks '/a/work/b' and then returns null at '/a/work'.
        if (workspace.getName().equalsIgnoreCase(topMostGitFolderToSearch)) {
            return null;
        }
        if (!workspace.isDirectory()) {
            LOG.warn("The argument 'path' '" + path + "' is not a directory.");
            return null;
        }
        File f = loopFilesToFindGitFolder(workspace);
        if (f != null) {
            return f;
        }
        // Recursion moves one level up per call and ends at the file system root, whose parent is
        // null.
        if (workspace != null &&
                workspace.getParentFile() != null) {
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
            LOG.info("loopFilesToFindGitFolder - got 'null' as a parent file.");
            return null;
        }
        if (!parent.isDirectory()) {
            LOG.info("loopFilesToFindGitFolder - got parent that is not directory: '" + parent + "'.");
            return null;
        }
        File[] files = parent.listFiles();
        if (files == null) {
            LOG.info("loopFilesToFindGitFolder - couldn't get files inside parent '" + parent + "'");
            return null;
        }
        for (File f : files) {
            // A .git entry that is a plain file is logged and skipped, so the search goes on to
            // parent folders.
            if (f != null && GIT_ROOT.equals(f.getName())) {
                if (f.isDirectory()) {
                    return f;
                }
                else {
                    LOG.warn("The git directory '" + f.getAbsolutePath() + "' is a file and not a directory.");
                }
            }
        }
        return null;
    }

   private void notifyGitConfig(String gitPath, String wsAbsolutePath) {
        String config = readGitConfiguration(gitPath);
        String gitInfoMsg = String.format(GIT_FOLDER_MSG_FMT, gitPath, wsAbsolutePath);
        if (config != null) {
            AgentLifeCycle.notifyInfoMsg(gitInfoMsg + String.format(CONFIG_CONTENT_MSG_FMT, config));
        } else {
            AgentLifeCycle.notifyInfoMsg(gitInfoMsg + CONFIG_NOT_FOUND_MSG);
        }
    }

    private String readGitConfiguration(String gitPath) {
        File configFile = new File(gitPath + File.separator + GIT_CONFIG);
        // Read errors are swallowed, so a missing config and an unreadable one both end in the
        // warning below and a null result.
        if (configFile.exists()) {
            try {
                return TextFileUtils.getContent(configFile.getAbsolutePath());
            } catch (Exception e) {
                //ignore
            }
        }

        LOG.warn("Git config file not found in gitFolder '{}'", gitPath);
        return null;
    }

    private void notifyGitNotFound(String wsAbsolutePath, Exception error) {
        // A null error means no .git folder was found, while a non-null one means opening the
        // found folder failed.
        if (error == null) {
            AgentLifeCycle.notifyWarningMsg(String.format(REPO_NOT_FOUND_ERROR_FMT, wsAbsolutePath));
        } else {
            AgentLifeCycle.notifyException(this.getClass(), String.format(REPO_NOT_FOUND_ERROR_FMT, wsAbsolutePath), error);
        }
    }
}
