/*
 * Writes the body of an HTTP request to a file under a configured logs folder, one file per call,
 * and returns the file's path. logHttpRequest first checks the location; HttpRequestLogCommand
 * then turns the URL into a subfolder and the method plus a millisecond timestamp into a file
 * name. When no location is configured, nothing is written and null is returned.
 */
package io.velradex.onpremise.agents.infra.http.api;

import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.TextFileUtils;
import lombok.Data;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HttpRequestLogger {	
	
	public static final String VELRADEX_CO = "velradex.co";
	public static final String REQUEST = "request-";
	private static final String URL_SEPARATOR = "/";
	private static final String URL_SEPARATOR_REPLACEMENT = "+";
	private static final String TIMESTAMP_FORMAT = "yyyy.MM.dd#HH.mm.ss.SSS";
	
	/**
	 * Loaded lazily from SLHttpConfiguration and kept once non-null; initForTestsOnly resets it so
	 * the next call reads the configuration again.
	 */
	private static String logsLocation;
	
	public static String logHttpRequest(String method, String url, String body) {
		if(StringUtils.isNotEmpty(getLogsLocation())) {
			return new HttpRequestLogCommand(method, url, body, logsLocation).execute();
		}
		return null;
	}
	
	public static void initForTestsOnly() {
		logsLocation = null;
	}
	
	private static String getLogsLocation() {
		if(logsLocation == null) {
			logsLocation = SLHttpConfiguration.getRequestLogsLocation();
		}
		return logsLocation;
	}

	@Data
	public static class HttpRequestLogCommand{
		private String method;
		private String url;
		private String body;
		private String logsLocation;

		public HttpRequestLogCommand(String method, String url, String body, String logsLocation) {
			super();
			this.method = method;
			this.url = url;
			this.body = body;
			this.logsLocation = logsLocation;
		}

		/**
		 * Creates the folder if needed before writing; any failure while writing yields null
		 * instead of a path.
		 */
		public String execute() {
			String fileFolder = buildFilePath(); 
			String fileName = buildFileName();
			FileAndFolderUtils.verifyFolderExists(fileFolder);
			String filePathName = PathUtils.join(fileFolder, fileName);
			System.out.println("going to create " + filePathName);
			try {
				TextFileUtils.writeToFile(filePathName, this.body);
				return filePathName;
			}catch(Exception e) {
				// ignore
			}
			return null;
		}
		
		private String buildFilePath() {
			int velradexIndex = url.indexOf(VELRADEX_CO);
			if(velradexIndex == -1) {
				velradexIndex = 0;
			}else {
				velradexIndex = velradexIndex + VELRADEX_CO.length() + 1;
			}
			int lastIndex = url.lastIndexOf(URL_SEPARATOR);
			// Only a trailing slash is cut off; otherwise the full remaining path is kept. E.g.
			// "x.velradex.co/v1/a/" gives folder "v1+a".
			if(lastIndex == -1 || lastIndex < url.length()-1) {
				lastIndex = url.length();
			}
			String urlToPath = url.substring(velradexIndex, lastIndex).replace(URL_SEPARATOR, URL_SEPARATOR_REPLACEMENT);
			
			return PathUtils.join(this.logsLocation, urlToPath );
		}
		
		private String buildFileName() {
			// Gives names like "POST-request-<yyyy.MM.dd#HH.mm.ss.SSS>.json"; a fresh
			// SimpleDateFormat per call avoids sharing that non-thread-safe class.
			String timestamp = new SimpleDateFormat(TIMESTAMP_FORMAT).format(new Date());
			return String.format("%s-%s%s.json", method, REQUEST, timestamp);
		}
		
	}

}
