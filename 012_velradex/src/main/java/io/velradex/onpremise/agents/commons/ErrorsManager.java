/*
 * Keeps one process-wide instance that stores the most recent error as a stack-trace string until
 * it is cleared or overwritten. The instance is created lazily through the holder class when
 * getInstance is first called.
 */
package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.infra.logging.ExceptionStackTrace;

/**
 * Singleton holding the last error of the operation as a string.
 */
public class ErrorsManager
{


    private String lastErrorAsString;


    public static ErrorsManager getInstance()
    {
        return SingletonHolder.getInstance();
    }

    private static class SingletonHolder
    {
        static final ErrorsManager INSTANCE = new ErrorsManager();

        static ErrorsManager getInstance()
        {
            return INSTANCE;
        }
    }
    
    public void clear() {
        this.lastErrorAsString = null;
    }

    public String getLastErrorAsString()
    {
        return this.lastErrorAsString;
    }

    /**
     * A null argument is ignored, so any earlier error text is kept.
     */
    public void setLastErrorAsString(Exception lastError)
    {
        if (lastError != null)
        {
            this.lastErrorAsString = ExceptionStackTrace.toString(lastError);
        }

    }
    
    public void setLastErrorAsString(Throwable lastError) {
        if (lastError != null)
        {
            this.lastErrorAsString = ExceptionStackTrace.toString(lastError);
        }
    }

}
