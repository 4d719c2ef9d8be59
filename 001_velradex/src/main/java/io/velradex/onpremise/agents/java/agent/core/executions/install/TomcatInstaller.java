/*
 * Installs the agent into a Tomcat installation by editing catalina.bat on Windows or catalina.sh
 * elsewhere, so that Tomcat starts with a -javaagent switch pointing at the agent jar. A folder
 * counts as Tomcat when it contains lib/catalina.jar. Before editing, it checks with a regex
 * whether the switch is already present; if so, it succeeds without changes. Otherwise it requires
 * a known anchor line in the script, backs up the file using the slbak extension, and inserts a
 * comment line plus the switch. The inserted text goes after the anchor on Windows and before it
 * on Unix.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.install;

import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.testlistener.cli.execmode.install.TextFileWrapper;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.InstallArguments;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Pattern;

public class TomcatInstaller extends Installer {
	private final String CATALINA_SCRIPT = "/bin/catalina";
	private final String BAT_SCRIPT_PATH = "/bin/catalina.bat";
	private final String SH_SCRIPT_PATH = "/bin/catalina.sh";
	
	private String backupFileExtension = "slbak";
	
	public TomcatInstaller(InstallArguments arguments, boolean isWindows, UserMessageHelper userMessageHelper) {
		super(arguments, isWindows, userMessageHelper);
	}
	
	@Override
	protected boolean modifyScript() {
		try {
			// For example, rootFolder /opt/tomcat on Unix gives /opt/tomcat/bin/catalina.sh.
			String scriptPath = rootFolder + getRegularCatalinaScript();
			TextFileWrapper script = createTextFileWrapper(scriptPath);
			if(!script.exists()) {
				userMessageHelper.printError("Unable to find Tomcat start script. Velradex will not be installed.");
				return false;
			}
			return modify(script);
		}
		catch (Exception e) {
			userMessageHelper.printError("Unable to install Velradex. Error: ", e);
			return false;
		}
	}


	private boolean modify(TextFileWrapper script) {
		try {
			// An existing installation counts as success, so running install twice does not add a
			// second switch.
			if(isVelradexAlreadyInstalled(script)) {
				userMessageHelper.warn("Velradex is already installed in requested folder.");
				return true;
			}
			return tryModifyScript(script);
		} catch (Exception e) {
			userMessageHelper.printError("Unable to install Velradex.", e);
			return false;
		}
	}
	
	private boolean tryModifyScript(TextFileWrapper script) {
		String slAgentLines = getSlAgentLines(script.getCommentPrefix());
		// Without the anchor line the script is left untouched and no backup is made.
		if (script.contains(getRegularCatalinaSelector())) {
			// The backup is taken before any edit; if it fails, the script is not modified.
			boolean backupSuccess = script.backup();
			if (backupSuccess) {
				return installInRegularCatalinaScript(script, slAgentLines);
			} else {
				userMessageHelper.printError("Unable to backup file '"+script.getAbsolutePath()+"'. Velradex will not install");
				return false;
			}
		} else {
			userMessageHelper.printError("Failed to add Velradex lines to the script.");
			return false;
		}
	}

	private TextFileWrapper createTextFileWrapper(String fullPathToScript) throws IOException {
		TextFileWrapper script = new TextFileWrapper(fullPathToScript, backupFileExtension);
		// A missing script surfaces as FileNotFoundException, which modifyScript catches and
		// prints.
		if (!script.exists()) {
			throw new FileNotFoundException("Unable to find Tomcat startup script in '" + script.getAbsolutePath() + "'.");
		}
		script.init();
		return script;
	}
	
	 private String getRegularCatalinaSelector() {
		 if(isWindows) {
			 // This anchors on the line where the batch script adds the logging config to
			 // JAVA_OPTS.
			 return "^set \"JAVA_OPTS=%JAVA_OPTS% %LOGGING_CONFIG%\"";
		 } else {
			 return "^# OS specific support(.*)$";
		 }
	 }
	 
	private String getAgentSettings() {
		// Unix form appends to CATALINA_OPTS; Windows form rebuilds the JAVA_OPTS line with the
		// agent placed before %LOGGING_CONFIG%.
		String unixSwitch = "CATALINA_OPTS=\"\\$CATALINA_OPTS -javaagent:"+ listenerJarPath + "\"; export CATALINA_OPTS"+lineSep;
		String winSwitch = 	"set \"JAVA_OPTS=%JAVA_OPTS% -javaagent:" + listenerJarPath + " %LOGGING_CONFIG%\""+ lineSep;
		
		return isWindows ? winSwitch : unixSwitch;
	 }
	
	@Override
	protected boolean isVelradexAlreadyInstalled(TextFileWrapper file) {
		return file.contains(isVelradexInstalledRegx());
	}
	
	/**
	 * Windows detection matches any JAVA_OPTS line starting with -javaagent; Unix detection
	 * requires sl-test-listener.jar or this agent's jar path on a CATALINA_OPTS line.
	 */
	private String isVelradexInstalledRegx() {
		if(isWindows) {
			return "^(SET|set) \\\"JAVA_OPTS=%JAVA_OPTS% \\-javaagent:(.*)$";
		} else {
			// The jar path is quoted so characters such as dots in it match literally rather than
			// as regex wildcards.
			return "^(export )?CATALINA_OPTS=(.*)\\-javaagent:(.*)(sl-test-listener.jar|" + Pattern.quote(listenerJarPath) + ")(.*)$";
		}
	}

	private String getRegularCatalinaScript() 
	{
		if (isWindows) {
			return BAT_SCRIPT_PATH;
		} 
		else {
			return SH_SCRIPT_PATH;
		}
	}
	
	private String getSlAgentLines(String scriptComment) {
		// The result is a blank line, then the script's comment prefix followed by the marker
		// text, then a line break and the agent setting line.
		return lineSep + scriptComment + getCommentForAgentSwitch() + lineSep + getAgentSettings();
	}
	
	private boolean installInRegularCatalinaScript(TextFileWrapper script, String fullSwitch) {		
		if (isWindows) {
			// The inserted line already carries %LOGGING_CONFIG% and does not match the selector,
			// because -javaagent sits in the middle. Clearing the selector matches therefore
			// leaves the new line as the only one adding the logging config.
			script.insertAfterSelector(getRegularCatalinaSelector(), fullSwitch, true);
			script.replaceAll(getRegularCatalinaSelector(), "", true);
		} else {
			script.insertBeforeSelector(getRegularCatalinaSelector(), fullSwitch, true);
		}
		userMessageHelper.println("Successfully installed Velradex in '" + script.getAbsolutePath() + "' script");
		return true;
	}

	private String getCommentForAgentSwitch() {
		return " Velradex was auto installed here";
	}

	@Override
	public boolean identify(String folderPath) {
		// Tomcat is recognized by lib/catalina.jar, not by the script, so a folder can be
		// identified yet still fail later if bin/catalina.* is missing.
		String tomcatSince6Path = PathUtils.join(folderPath, "lib", "catalina.jar");
		return FileAndFolderUtils.isFileExists(tomcatSince6Path);
	}

	/**
	 * This only affects wrappers created after the call, since the extension is read when
	 * modifyScript builds the wrapper.
	 */
	public void setBackupFileExtension(String backupFileExtension) {
		this.backupFileExtension = backupFileExtension;
	}
	
}
