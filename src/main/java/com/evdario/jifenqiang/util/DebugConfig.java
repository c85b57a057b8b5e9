/*
 * Decides once, at construction, whether logging is on. It reads the file at Logger.LOG_PATH line
 * by line and sets enabled if any line equals "*1001#" exactly, with no trimming.
 */
package com.evdario.jifenqiang.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

final class DebugConfig
{

    /**
     * Stays false unless loadConfig finds that line, and is never reset afterwards.
     */
    private boolean enabled = false;


    public DebugConfig()
    {
        loadConfig();
    }


    private void loadConfig()
    {

        File file = new File(Logger.LOG_PATH);

        // A missing file leaves enabled false; an IOException partway through keeps whatever
        // earlier lines already set.
        if (file.exists())
        {
            BufferedReader reader = null;
            try
            {

                reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    if(line != null && "*1001#".equals(line))
                    {
                        enabled = true;
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            
        }

    }
    
    /**
     * @return the enabled
     */
    public final boolean isEnabled()
    {
        return enabled;
    }
    
    
}
