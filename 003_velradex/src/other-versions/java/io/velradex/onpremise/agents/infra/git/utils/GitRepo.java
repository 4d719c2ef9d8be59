/*
 * Finds the git repository that encloses a configured workspace path, records its `.git` folder
 * and project root, reads the remote URL from its config file and probes for a git executable.
 * `initGit` drives the work. First `normalizeWorkingPath` trims a Maven or Gradle compiled-classes
 * suffix. Then `findGitFolder` walks up from the workspace through parent directories until a
 * `.git` directory appears. The config content is then reported to the `GitWorkMonitor` and the
 * remote URL resolved. Failures are not thrown to callers; they are reported to the monitor as
 * warnings or exceptions.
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
import java.util.Map;

import lombok.Data;

import org.slf4j.Logger;

@Data
public class GitRepo {

    private static Logger LOG = LogFactory.getLogger(GitRepo.class);

    /**
     * These fragments are matched as substrings of the workspace path by `lookForOutputDirIndex`,
     * so a workspace pointing inside compiled classes is mapped back to its project directory.
     */
    protected static final String MAVEN_OUTPUT_DIR = PathUtils.join("target", "classes");
    protected static final String GRADLE_OUTPUT_DIR = PathUtils.join("build", "classes");

    private static final String REPO_NOT_FOUND_ERROR_FMT = "Failed to find the .git folder for workspacepath='%s'. This may cause mismatch in the paths reported by agent and SCM (Github, Bitbucket, etc.) and even no QRs.";
    private static final String GIT_FOLDER_MSG_FMT = "repository path: '%s'; workspacepath: '%s'; config file ";
    private static final String CONFIG_CONTENT_MSG_FMT = "content:%n%s";
    private static final String CONFIG_NOT_FOUND_MSG = "not found";
    private static final String GIT_ROOT = ".git";
    private static final String GIT_CONFIG = "config";
    private static final String REMOTE = "remote";
    private static final String ORIGIN = "origin";
    private static final String URL = "url";


    private GitWorkConfiguration configuration;

    private String workspacePath;

    private GitWorkMonitor gitWorkMonitor;

    /**
     * Stays empty when no config file or no usable remote URL is found.
     */
    private String repoUrl = "";
    /**
     * Parent of the found `.git` folder; `initGit` treats a non-null value as finished discovery.
     */
    private String rootGitProjectDirectory;
    private String repoPath;
    private GitExecInfo gitExecInfo = new GitExecInfo();
    private GitConfigParser gitConfigParser = new GitConfigParser();

    public GitRepo(GitWorkConfiguration configuration, GitWorkMonitor gitWorkMonitor){
        this.configuration = configuration;
        // Copied here and later rewritten in place by `normalizeWorkingPath`.
        this.workspacePath = configuration.getWorkspacePath();
        this.gitWorkMonitor = gitWorkMonitor;
    }

    public void initGit() {

        // Discovery and the executable probe run only while no repository root is known, so a
        // failed search is retried on the next call and a successful one is never repeated.
        if (rootGitProjectDirectory == null) {
            discoverGitRepoFolder();
            discoverGitExe();
        }
    }


    public boolean isGitExeFound() {
        return gitExecInfo.isGitExecFound();
    }

    public String getGitExecPath() {
        return gitExecInfo.getExecPath();
    }

    protected void discoverGitExe() {

        // A configured directory is made absolute and `git` appended, e.g. `tools` becomes
        // `<abs>/tools/git`.
        if (getConfiguration().getGitExecPath() != null) {
            gitExecInfo.setExecPath(FileAndFolderUtils.resolveAbsolutePath(getConfiguration().getGitExecPath()) + File.separator + "git");
        }

        // The version command is built from this instance, and its result replaces `gitExecInfo`
        // whole, which then answers `isGitExeFound` and `getGitExecPath`.
        gitExecInfo = gitWorkMonitor
                .getCommandFactory()
                .createGitVersionCliCommand(this)
                .run();
    }

    protected void normalizeWorkingPath(){
        // A missing workspace path falls back to the current directory.
        if (workspacePath == null) {
            workspacePath = ".";
            return;
        }

        int outputDirIndex = lookForOutputDirIndex();
        // An output directory at the very start, e.g. `target/classes/app`, leaves only the
        // current directory.
        if (outputDirIndex == 0) {
            workspacePath = ".";
        }else if (outputDirIndex != -1) {
            // Cuts the path before the separator that precedes the match: `/app/target/classes`
            // has index 5, so `substring(0, 4)` gives `/app`; paths without either fragment stay
            // unchanged.
            workspacePath = workspacePath.substring(0,outputDirIndex - 1);
        }//ignore path without output path
    }

    private void discoverGitRepoFolder() {

        // Must run first so the search starts from the project directory rather than its build
        // output.
        normalizeWorkingPath();

        String wsAbsolutePath = FileAndFolderUtils.resolveAbsolutePath(workspacePath);
        LOG.debug("Looking for a git repository in a workspacepath:'{}'", wsAbsolutePath);

        File gitFolder = findGitFolder(wsAbsolutePath);

        if (gitFolder == null) {
            notifyGitNotFound(wsAbsolutePath, null);
        } else {
            repoPath = gitFolder.getAbsolutePath();
            // If the later steps throw, `repoPath` and this root stay set, so `initGit` will not
            // search again.
            rootGitProjectDirectory = new File(gitFolder.getParent()).getAbsolutePath();

            try {
                LOG.info("Found a git repository: '{}' in a workspace path:'{}'", gitFolder, wsAbsolutePath);
                notifyGitConfig(repoPath, wsAbsolutePath);
                initRepoUrl(repoPath);
            } catch (Exception e) {
                // Any exception from reporting the config is sent to the monitor as an exception,
                // with the same not-found message.
                notifyGitNotFound(wsAbsolutePath, e);
            }
        }
    }

    private int lookForOutputDirIndex() {
        // Maven is checked first; the Gradle fragment is looked for only when the Maven one is
        // absent, and each search takes the first occurrence.
        int outputDirIndex = workspacePath.indexOf(MAVEN_OUTPUT_DIR);
        if (outputDirIndex == -1) {
            outputDirIndex = workspacePath.indexOf(GRADLE_OUTPUT_DIR);
        }
        return outputDirIndex;
    }

    private void initRepoUrl(String repositoryPath) {
        File gitConfigurationFile = new File(repositoryPath + File.separator + GIT_CONFIG);
        try {
            if (!gitConfigurationFile.exists()) {
                LOG.warn("Unable to read git config file from: '{}'", gitConfigurationFile);
            } else {
                // Maps each remote's subsection name, such as `origin`, to its keys such as `url`.
                Map<String, Map<String, String>> remotesSection = gitConfigParser.parseSection(gitConfigurationFile, REMOTE);
                repoUrl = resolveRemoteUrl(remotesSection);
                LOG.info("Remote repository URL found: " + repoUrl);
                // Covers both a null `url` under `origin` and the empty string returned when no
                // remote has a URL.
                if (StringUtils.isNullOrEmpty(repoUrl)) {
                    LOG.warn("repository remote url was not found");
                }
            }
        }
        catch(Exception e){
            LOG.error("Unable to get repository url.", e);
        }
    }

    /**
     * If remote with name "origin" is found take url by it.
     * If it doesn't exist take the first url found in config file.
     *
     * @param remoteConfigSubsectionMap Map between subtitle and it's fields.
     * @return repo url.
     */
    private String resolveRemoteUrl(Map<String, Map<String, String>> remoteConfigSubsectionMap) {
        // `origin` wins whenever present, and its `url` is returned as is, without the empty check
        // applied to the other remotes below.
        if (remoteConfigSubsectionMap.containsKey(ORIGIN)) {
            Map<String, String> remoteOriginProperties = remoteConfigSubsectionMap.get(ORIGIN);
            String url = remoteOriginProperties.get(URL);
            LOG.info("Found repository url '{}' for remote 'origin'", url);
            return url;
        }
        // Otherwise the first remote in the map's iteration order with a non-empty `url` is
        // chosen.
        for (Map.Entry<String, Map<String, String>> configEntries : remoteConfigSubsectionMap.entrySet()) {
            String url = configEntries.getValue().get(URL);
            if (StringUtils.isNullOrEmpty(url)) {
                LOG.warn("Empty URL found for remote '{}'", configEntries.getKey());
                continue;
            }
            LOG.info("Found repository url '{}' with remote '{}'", url, configEntries.getKey());
            return url;
        }
        return "";
    }

    /**
     * Recursive upward search: for `/a/b/c` with `.git` only in `/a`, it checks `c`, then `b`,
     * then `a`, and returns null once the filesystem root has no parent.
     */
    private File findGitFolder(String path) {
        LOG.debug("Looking for repository folder at '{}'.", path);

        if (path == null) {
            LOG.warn("Got null as 'path'.");
            return null;
        }

        File workspace = new File(path);

        // A start path that is not a directory ends the search at once, without trying its
        // parents.
        if (!workspace.isDirectory()) {
            LOG.warn("The argument 'path' '" + path + "' is not a directory.");
            return null;
        }
        File dotGitFolder = loopFilesToFindGitFolder(workspace);

        if (dotGitFolder != null) {
            LOG.info("Found .git folder {}", dotGitFolder.getAbsolutePath());
            return dotGitFolder;
        }

        if (workspace.getParentFile() != null) {
            workspace = workspace.getParentFile();
            dotGitFolder = findGitFolder(workspace.getAbsolutePath());
            return dotGitFolder;
        } else {
            return null;
        }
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

        // `listFiles` yields null when the directory cannot be listed; this level then counts as
        // having no `.git`, and the search moves on to the parent.
        if (files == null) {
            LOG.info("loopFilesToFindGitFolder - couldn't get files inside parent '" + parent + "'");
            return null;
        }


        for (File f : files) {
            if (f != null && GIT_ROOT.equals(f.getName())) {
                // Only a directory named `.git` counts; a plain file with that name is logged and
                // the loop continues.
                if (f.isDirectory()) {
                    return f;
                }
                LOG.warn("The repository path '" + f.getAbsolutePath() + "' is a file and not a directory.");
            }
        }
        return null;
    }

    private void notifyGitConfig(String gitPath, String wsAbsolutePath) {
        String config = readGitConfiguration(gitPath);
        String gitInfoMsg = String.format(GIT_FOLDER_MSG_FMT, gitPath, wsAbsolutePath);

        // A null result means the file is missing or unreadable, and only then is the flag passed
        // to the monitor true.
        if (config != null) {

            gitWorkMonitor.addGitRepoConfiguration(
                    gitInfoMsg + String.format(CONFIG_CONTENT_MSG_FMT, config), false);
        } else {
            gitWorkMonitor.addGitRepoConfiguration(
                    gitInfoMsg + CONFIG_NOT_FOUND_MSG, true);
        }
    }

    private String readGitConfiguration(String gitPath) {

        String rawContent;
        File configFile = new File(gitPath + File.separator + GIT_CONFIG);
        if (configFile.exists()) {
            try {
                rawContent = TextFileUtils.getContent(configFile.getAbsolutePath());
                return rawContent;
            } catch (Exception e) {
                // A read failure falls through to the not-found warning below and returns null,
                // like a missing file.
                LOG.warn("Problem while reading the .git/config file: '{}'", gitPath, e);
            }
        }
        LOG.warn("repository config file not found in path '{}'", gitPath);
        return null;
    }

    private void notifyGitNotFound(String wsAbsolutePath, Exception error) {
        // With no exception the failure is a plain warning; otherwise the monitor also gets this
        // class and the cause.
        if (error == null) {
            gitWorkMonitor.addWarning(String.format(REPO_NOT_FOUND_ERROR_FMT, wsAbsolutePath));
        } else {
            gitWorkMonitor.addException(String.format(REPO_NOT_FOUND_ERROR_FMT, wsAbsolutePath), getClass(), error);
        }
    }
}
