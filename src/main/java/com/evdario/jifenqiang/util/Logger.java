/*
 * Writes through android.util.Log under one tag, but only when DebugConfig found the enable line
 * in the file at LOG_PATH. The two-argument forms prefix the message with the given name and "->".
 * The config is read on the first log call and then cached, so editing the file takes effect only
 * after the process restarts.
 */
package com.evdario.jifenqiang.util;

import android.os.Environment;
import android.util.Log;

public final class Logger
{
    
    /**
     * Computed once, when the class loads; DebugConfig reads the file at this path.
     */
    static final String LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/logs/config.dat";

    private static String CATEGORY_NAME = "APP WALL";

    private static DebugConfig config;
    
    public static void info(String message) 
    {
        if (getConfig().isEnabled()) 
        {
            Log.i(CATEGORY_NAME, message);
        }
    }
    
    public static void info(String classNmae, String message) 
    {
        if (getConfig().isEnabled()) 
        {
            Log.i(CATEGORY_NAME, classNmae + "->" + message);
        }
    }
    
    public static void debug(String classNmae, String message)
    {
        if (getConfig().isEnabled()) 
        {
            Log.d(CATEGORY_NAME, classNmae + "->" + message);
        }
    }
    
    public static void warn(String classNmae, String message)
    {
        if (getConfig().isEnabled()) 
        {
            Log.w(CATEGORY_NAME, classNmae + "->" + message);
        }
    }
    
    public static void error(String message) 
    {
        if (getConfig().isEnabled()) 
        {
            Log.e(CATEGORY_NAME, message);
        }
    }
    
    public static void error(String classNmae, String message)
    {
        if (getConfig().isEnabled()) 
        {
            Log.e(CATEGORY_NAME, classNmae + "->" + message);
        }
    }
    
    public static void verbose(String classNmae, String message)
    {
        if (getConfig().isEnabled()) 
        {
            Log.v(CATEGORY_NAME, classNmae + "->" + message);
        }
    }

    /**
     * Builds the config on first use, which reads the file once on whichever thread logs first.
     */
    private static DebugConfig getConfig()
    {
        if (config == null)
            config = new DebugConfig();
        return config;
    }

}
