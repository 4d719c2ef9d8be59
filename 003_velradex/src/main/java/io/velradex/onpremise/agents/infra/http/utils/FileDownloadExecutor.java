/*
 * Downloads a URL into a local file through a caller-supplied FileReader and reports the outcome
 * as a void SLHttpResult. execute asks the reader to fetch, then reads its status code and input
 * stream in that order, and copies the stream to disk with copyToFile only when both look usable.
 * Each failure path, a thrown Throwable included, leaves UKNOWN_ERROR (-1) or the reader's own
 * failing code on the result, with a message naming the URL, so callers get no exception.
 */
package io.velradex.onpremise.agents.infra.http.utils;

import io.velradex.onpremise.agents.infra.http.api.ProxyInfo;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import io.velradex.dependencies.org.slf4j.Logger;

public class FileDownloadExecutor {

    private static Logger LOG = LogFactory.getLogger(FileDownloadExecutor.class);

    public static SLHttpResult.SLHttpResultVoid execute(String fromUrl, String toFileName, ProxyInfo proxyInfo, FileReader fileReader){
        SLHttpResult<Void> slResult = new SLHttpResult.SLHttpResultVoid();
        try{
            fileReader.readFile(fromUrl, proxyInfo);
            LOG.info("download done to input stream, start file creation ...");
            slResult.setStatusCode(fileReader.getStatusCode());
            InputStream inStream = fileReader.getInputSTream();
            // A good status with a null stream still counts as failure, and the inner check then
            // swaps the good code for UKNOWN_ERROR so the result cannot look successful.
            if(!slResult.isStatusCodeOk() ||
                    inStream== null
            ){
                slResult.setStatusMessage(getErrorMsg(fromUrl));
                if(slResult.isStatusCodeOk()){
                    slResult.setStatusCode(FileReader.UKNOWN_ERROR);
                }
            }
            else{
                File destinationFile = new File(toFileName);
                boolean copied = copyToFile(inStream, destinationFile);
                IOUtils.closeQuietly(inStream);
                // copyToFile returns false on a copy error or cancellation, possibly after
                // creating a partial file, so the existence check alone would not prove success.
                if(copied && destinationFile.exists()){
                    LOG.info("Recommended agent was downloaded into '{}'", destinationFile.getAbsolutePath());
                }
                else{
                    String errorMsg = getErrorMsg(fromUrl);
                    LOG.error(errorMsg);
                    slResult.setStatusCode(FileReader.UKNOWN_ERROR);
                    slResult.setStatusMessage(errorMsg);
                }
            }

        }
        catch (Throwable e) {
            slResult.setStatusCode(FileReader.UKNOWN_ERROR);
            String errorMsg = String.format("%s. Error: %s",getErrorMsg(fromUrl) , e.getMessage());
            slResult.setStatusMessage(errorMsg);
            LOG.error(errorMsg);
        }
        return (SLHttpResult.SLHttpResultVoid) slResult;
    }

    private static boolean copyToFile(InputStream inStream, File destinationFile) {
       OutputStream outStream = null;
       boolean result = true;
       try {
           outStream = new FileOutputStream(destinationFile.getAbsoluteFile());
           int bytesRead;
           byte[] buffer = new byte[8192];
           // Copies in 8192-byte chunks until read returns -1; a 20000-byte stream is written as
           // 8192, 8192 and 3616 bytes.
           while((bytesRead = inStream.read(buffer)) != -1) {
               outStream.write(buffer, 0, bytesRead);
               // stop copying when the thread was interrupted (download cancelled)
               if(Thread.interrupted()){
                   // Thread.interrupted clears the thread's interrupt flag, so code further up the
                   // call chain will not see it set.
                   LOG.info("File download was cancelled");
                   return false;
               }
           }

       }
       catch (Throwable e){
           LOG.error("Error while copying to downloaded file" , e);
           return false;
       }
       finally {
           IOUtils.closeQuietly(outStream);
       }
       return result;
    }

    private static String getErrorMsg(String fromUrl) {
        String errorFormat = "Failed to download the recommended agent from url '%s'";
        return String.format(errorFormat, fromUrl);
    }


    /**
     * readFile must run before getStatusCode and getInputSTream, which report on that fetch;
     * execute keeps this order.
     */
    public interface FileReader{

        int UKNOWN_ERROR = -1;

        void readFile(String fromUrl, ProxyInfo proxyInfo) throws Throwable;
        int getStatusCode();
        InputStream getInputSTream() throws Throwable;
    }
}
