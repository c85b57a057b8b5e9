/*
 * Holds the shared state of one download; new instances start at status 2, the value isReady
 * checks.
 */
package com.evdario.jifenqiang.util.download;

public final class DownloadTaskInfo {
    public String url;
    
    public int status;
    public int taskId;
    
    public DownloadTaskInfo()
    {
        status = 2;
    }
    
	public final boolean isReady() {
        return status == 2;
    }
}
