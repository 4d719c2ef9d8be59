/*
 * Adds the listener's -javaagent switch to Tomcat's catalina start script under rootFolder,
 * choosing catalina.bat or catalina.sh by the isWindows flag. modifyScript() wraps the script and
 * skips the change when an agent line is already present. Otherwise it backs the file up with the
 * slbak extension, or one set earlier through setBackupFileExtension, and places a comment line
 * plus the switch next to a platform-specific selector line. Install failures are logged and
 * returned as false rather than thrown. identify() recognizes a Tomcat folder by its
 * lib/catalina.jar file.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode.install;

import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.InstallArguments;

import java.io.FileNotFoundException;
import java.io.IOException;

public class TomcatInstaller extends BaseAppInstaller {

	private final String CATALINA_SCRIPT = "/bin/catalina";
	private final String BAT_SCRIPT_PATH = "/bin/catalina.bat";
	private final String SH_SCRIPT_PATH = "/bin/catalina.sh";
	private String backupFileExtension = "slbak";

	public TomcatInstaller(InstallArguments arguments, boolean isWindows) {
		super(arguments, isWindows);			
	}

	@Override
	protected boolean modifyScript() {
		try {
			String scriptPath = rootFolder + getRegularCatalinaScript();

			// createTextFileWrapper throws FileNotFoundException for a missing script, which the
			// catch below turns into a logged error and false.
			TextFileWrapper script = createTextFileWrapper(scriptPath);	
			if(!script.exists()) {				
				CONSOLE_LOG.printError("Unable to find Tomcat start script. Velradex will not be installed.");
				return false;
			}
			return modify(script);	
		} catch (Exception e) {
			CONSOLE_LOG.error("Unable to install Velradex. Error: ", e);
			return false;
		}
	}

	private boolean modify(TextFileWrapper script) {
		try {
			if (isVelradexAlreadyInstalled(script)) {
				CONSOLE_LOG.warning("Velradex is already installed in requested folder.");
				// An existing install counts as success, so a second run leaves the script
				// unchanged and still returns true.
				return true;
			}
			return tryModifyScript(script);
		} catch (Exception e) {
			CONSOLE_LOG.error("Unable to install Velradex.", e);
			return false;
		}
	}

	private boolean tryModifyScript(TextFileWrapper script) {		
		String slAgentLines =  getSlAgentLines(script.getCommentPrefix());
		// Without the selector line there is no anchor for the switch, so nothing is written.
		if (script.contains(getRegularCatalinaSelector())) {
			// The backup comes before any edit, so a failed backup returns before the script is
			// touched.
			boolean backupSuccess = script.backup();
			if (!backupSuccess) {
				CONSOLE_LOG.error("Unable to backup file '" + script.getAbsolutePath() + "'. Velradex will not install");
				return false;
			}

			return installInRegularCatalinaScript(script, slAgentLines);
		} 
		else {
			CONSOLE_LOG.error("Failed to add Velradex lines to the script.");
			return false;
		}
	}

	private TextFileWrapper createTextFileWrapper(String fullPathToScript) throws IOException {
		TextFileWrapper script = new TextFileWrapper(fullPathToScript, backupFileExtension); 
		if (!script.exists()) {
			throw new FileNotFoundException("Unable to find Tomcat startup script in '" + script.getAbsolutePath() + "'.");
		}

		script.init();
		return script;		
	}

	private String getRegularCatalinaSelector() {		
		if(isWindows) {
			return "^set \"JAVA_OPTS=%JAVA_OPTS% %LOGGING_CONFIG%\"";
		} else {
			return "^# OS specific support(.*)$";
		}        		
	}

	private String getAgentSettings() {
		String unixSwitch = "CATALINA_OPTS=\"\\$CATALINA_OPTS -javaagent:"+ listenerJarPath + "\"; export CATALINA_OPTS" + lineSep;
		String winSwitch = "set \"JAVA_OPTS=%JAVA_OPTS% -javaagent:"+ listenerJarPath + " %LOGGING_CONFIG%\"" + lineSep;
		return isWindows ? winSwitch : unixSwitch;
	}

	@Override
	protected boolean isVelradexAlreadyInstalled(TextFileWrapper file) {
		return file.contains(isVelradexInstalledRegx());
	}  

	private String isVelradexInstalledRegx() {
		if(isWindows) {
			return "^(SET|set) \\\"JAVA_OPTS=%JAVA_OPTS% \\-javaagent:(.*)$";			
		} else {
			return "^(export )?CATALINA_OPTS=(.*)\\-javaagent:(.*)sl-test-listener.jar(.*)$";
		}                
	}

	private String getRegularCatalinaScript() {
		if(isWindows) {
			return BAT_SCRIPT_PATH;                        
		} else {
			return SH_SCRIPT_PATH;
		}                
	}

	private String getSlAgentLines(String scriptComment) {
		// Produces a line break, then the comment prefix followed by " Velradex was auto installed
		// here", then another line break and the platform's switch line.
		return lineSep + scriptComment + getCommentForAgentSwitch() + lineSep + getAgentSettings();		
	}

	private boolean installInRegularCatalinaScript(TextFileWrapper script, String fullSwitch) {
		if(isWindows) {
			// On Windows the new switch line carries %LOGGING_CONFIG% itself. Because -javaagent
			// sits between the two variables, that line no longer matches the selector, so
			// clearing the matched original leaves one JAVA_OPTS line holding both. On Unix the
			// lines go before the "# OS specific support" comment.
			script.insertAfterSelector(getRegularCatalinaSelector(), fullSwitch, true);
			script.replaceAll(getRegularCatalinaSelector(), "", true);
		}
		else {			
			script.insertBeforeSelector(getRegularCatalinaSelector(), fullSwitch, true);
		}

		CONSOLE_LOG.info("Successfully installed Velradex in '" + script.getAbsolutePath() + "' script");
		return true;
	}  

	private String getCommentForAgentSwitch() {
		return " Velradex was auto installed here";
	}

	@Override
	public boolean identify(String folderPath) {		
		String tomcatSince6Path = PathUtils.join(folderPath,"lib","catalina.jar");
		return FileAndFolderUtils.isFileExists(tomcatSince6Path);		
	}

	public void setBackupFileExtension(String backupFileExtension) {
		this.backupFileExtension = backupFileExtension;
	}
}
