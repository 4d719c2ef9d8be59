/*
 * Parses git name-status lines of the form "status TAB path [TAB new path]" and hands each change
 * to an abstract setter that a subclass maps onto the diff data. collectData runs git only when a
 * reference commit is set. It returns the GitDiffDiscoveryData passed in, so several commands can
 * fill the same object. Paths the file filter rejects are dropped before any setter is called.
 */
package io.velradex.onpremise.agents.infra.git.commands.gitcli;

import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.commands.GitFileFilter;
import io.velradex.onpremise.agents.infra.git.commands.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.slf4j.Logger;

@ToString
@EqualsAndHashCode(callSuper = true)
public abstract class GitCommitCliCommand extends GitCliCommand<GitCommandInternalTypes.GitDiffDiscoveryData>
{
    private static Logger LOG = LogFactory.getLogger(GitCommitCliCommand.class);
    /**
     * Status letters are matched as prefixes, so scored codes such as R100 or R087 still count as
     * renames.
     */
    protected static final String TAB = "\t";
    protected static final String ADD = "A";
    protected static final String DELETE = "D";
    protected static final String MODIFIY = "M";
    protected static final String RENAME = "R";

    @Getter
    @Setter
    private RevCommit refCommit;
    
    @Getter
    @Setter
    private GitCommandInternalTypes.GitDiffDiscoveryData gitDiffData;
    
    @Getter
    @Setter
    private List<String> cliOutput = new ArrayList<>();
    
    @Setter
    @Getter
    private GitFileFilter filter = new GitFileFilter();
    
    
    public GitCommitCliCommand(GitRepo gitRepo, RevCommit refCommit, GitCommandInternalTypes.GitDiffDiscoveryData gitDiffData)
    {
        super(gitRepo);
        this.refCommit = refCommit;
        this.gitDiffData = gitDiffData;
    }

    @Override
    protected GitCommandInternalTypes.GitDiffDiscoveryData collectData()
    {
        // With a null reference commit nothing runs and the diff data comes back unchanged.
        if (getRefCommit() != null) {
            runCli();
        }
        return gitDiffData;
    }

    protected String getRefCommitId()
    {
        // JGit's getName gives the full hexadecimal commit id. It is used in the command text and
        // to spot the hash line in output.
        return refCommit.getName();
    }

    @Override
	protected boolean readGitOutputLine(BufferedReader reader) 
	{
		try 
        {
			String line = reader.readLine();
			if (line == null) 
            {
				return false;
			}
			
			if (handleOutputLine(line)) 
            {
				getCliOutput().add(line.replace('\t', ' '));
			}
		} 
        catch (Throwable e) 
        {
			getGitWorkMonitor().addException("failed to read a line from git output, line was skipped",  getClass(), e);
		}
		
		return true;
	}
		
    /**
     * Returns true once a line has at least two columns and its path passes the filter, even if
     * the status matches no known letter. For example, "M\tsrc/A.java" calls
     * setModifiedFile("src/A.java"). "R100\told\tnew" calls setRenamedFile("new", "old"), and
     * "R087\told\tnew" calls setRenamedAndModifiedFile. For renames the filter checks the old path
     * in column 1.
     */
    protected boolean classifyDiff(String outputLine) 
    {
        LOG.trace("Parsing output line '{}'", outputLine);
		
		String[] columns = outputLine.split("\t");
		
		// A line without a tab, such as a blank line or a hash line, is warned about and rejected.
		if (columns.length < 2) 
        {
			getGitWorkMonitor().addWarning(String.format("Skipping cli output string '%s' - failed to parse", outputLine));
			return false;
		}

		if (!filter.match(columns[1])) 
        {
			return false;
		}
		
		if (columns[0].startsWith(ADD)) 
        {
			setAddedFile(columns[1]);
		}
	
		if (columns[0].startsWith(DELETE)) 
        {
			setDeletedFile(columns[1]);
		}
		
		if (columns[0].startsWith(MODIFIY)) 
        {
			setModifiedFile(columns[1]);
		}
		
		if (columns[0].startsWith(RENAME) && columns.length == 3) 
        {
			// A score containing 100 means identical content, so the entry is treated as a pure
			// rename.
			if (columns[0].contains("100")) 
            {
				setRenamedFile(columns[2], columns[1]);
				
			} else 
            {
				setRenamedAndModifiedFile(columns[2], columns[1]);
			}
		}
		
		return true;
	}
    
    /**
     * Gives the whole output on one line in list form, for example "[M a.txt, A b.txt]".
     * toStringCliOuptput puts each line on its own line, after a leading separator.
     */
    protected String toStringCliOuptputForCockpit() 
	{
		return getCliOutput().toString();
	}
	
	protected String toStringCliOuptput() 
	{
		String lineSeparator = System.getProperty("line.separator");
		
        StringBuilder builder = new StringBuilder(lineSeparator);
		for (String line : getCliOutput()) 
        {
			builder.append(line).append(lineSeparator);
		}
		
        return builder.toString();
	}
	
    abstract protected void setAddedFile(String filePath);
   
    abstract protected void setDeletedFile(String filePath);
    
    abstract protected void setModifiedFile(String filePath);
    
    abstract protected void setRenamedFile(String newFilePath, String oldFilePath);

    abstract protected void setRenamedAndModifiedFile(String newFilePath, String oldFilePath);
}
