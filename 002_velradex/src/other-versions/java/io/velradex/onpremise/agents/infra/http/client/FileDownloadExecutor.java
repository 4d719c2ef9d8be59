/*
 * Runs a file download through a FileReader callback and reports the outcome as a void HTTP result
 * instead of throwing. The reader is called in a fixed order: readFile to prepare, then
 * getStatusCode, then getInputSTream, after which the stream is copied to the target file.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.dependencies.org.apache.commons.io.FileUtils;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpConstants;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;

import java.io.File;
import java.io.InputStream;

public class FileDownloadExecutor {

    public static SLHttpResult.SLHttpResultVoid execute(String fromUrl, String toFileName, ProxyInfo proxyInfo, FileReader fileReader) {
        SLHttpResult<Void> slResult = new SLHttpResult.SLHttpResultVoid();

        try {
            fileReader.readFile(fromUrl, proxyInfo);
            slResult.setStatusCode(fileReader.getStatusCode());

            InputStream iStream = fileReader.getInputSTream();
            // A failing status or a null stream stops here with an error message. When the status
            // was ok but the stream is null, the status becomes HTTP_EXCEPTION so the result does
            // not read as success; for example 200 with no stream becomes HTTP_EXCEPTION, while
            // 500 stays 500.
            if (! (slResult.isStatusCodeOk() && iStream != null)) {
                slResult.setStatusMessage(getErrorMsg(fromUrl));
                if (slResult.isStatusCodeOk()) {
                    slResult.setStatusCode(SLHttpConstants.HTTP_EXCEPTION);
                }
                return (SLHttpResult.SLHttpResultVoid) slResult;
            }

            File destinationFile = new File(toFileName);
            FileUtils.copyInputStreamToFile(iStream, destinationFile);


            // Checked after the copy so that a missing destination file is logged and reported as
            // HTTP_EXCEPTION with a status message.
            if (!destinationFile.exists()) {
                String errorMsg = getErrorMsg(fromUrl);
                fileReader.getLogger().error(errorMsg);

                slResult.setStatusCode(SLHttpConstants.HTTP_EXCEPTION);
                slResult.setStatusMessage(errorMsg);
            } else {
                fileReader.getLogger().info("Recommended agent was downloaded into '{}'", destinationFile.getAbsolutePath());
            }
        } catch(Throwable e) {
            slResult.setStatusCode(SLHttpConstants.HTTP_EXCEPTION);
            String errorMsg = String.format("%s. Error: %s", getErrorMsg(fromUrl), e.getMessage());
            slResult.setStatusMessage(errorMsg);
            fileReader.getLogger().error(errorMsg);
        }

        return (SLHttpResult.SLHttpResultVoid) slResult;
    }

    private static String getErrorMsg(String fromUrl) {
        String errorFormat = "Failed to download the recommended agent from url '%s'";
        return String.format(errorFormat, fromUrl);
    }

    public interface FileReader {
        int UKNOWN_ERROR = -1;

        void readFile(String fromUrl, ProxyInfo proxyInfo) throws Throwable;

        int getStatusCode() throws Throwable;

        InputStream getInputSTream() throws Throwable;

        Logger getLogger();
    }
}
