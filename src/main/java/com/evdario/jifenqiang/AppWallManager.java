/*
 * Process-wide singleton holding the app wall's static identifiers and the user's phone, account
 * and password, plus small platform helpers. The credential getters read from DatabaseManager on
 * first use and keep the value in memory afterwards. Their log lines print only "null" or
 * asterisks, never the value itself. The static helpers compare the running SDK level and rebuild
 * a directory from scratch.
 */
package com.evdario.jifenqiang;

import android.content.Context;
import android.os.Build;

import com.evdario.jifenqiang.util.Logger;

import java.io.File;

import unnamed.DatabaseManager;

public final class AppWallManager {
    public static String appKey;
    public static String deviceId;
    public static String appId;
    public static String subscriberId;
    private static AppWallManager instance;
    private String userPhone;
    private String account;
    private String password;

    private AppWallManager() {
    }

    /**
     * Lazy creation without synchronization, so the first caller on any thread creates the single
     * instance.
     */
    public static AppWallManager getInstance() {
        if (instance == null) {
            instance = new AppWallManager();
        }
        return instance;
    }

    /**
     * Only a non-null database value is cached, so while no phone is stored every call queries the
     * database again; once a value is stored, later database updates are not seen by this
     * instance.
     */
    public final String getUserPhone(Context context) {
        if (userPhone == null) {
            userPhone = DatabaseManager.getInstance(context).getValue("userphone");
        }
        Logger.info("AppWallManager", "get phone ==> " + (userPhone == null ? "null" : "******"));
        return userPhone;
    }
    public final String getAccount(Context context) {
        if (account == null) {
            account = DatabaseManager.getInstance(context).getValue("account");
        }
        Logger.info("AppWallManager", "get account ==> " + (account == null ? "null" : "******"));
        return account;
    }
    public final String getPassword(Context context) {
        if (password == null) {
            password = DatabaseManager.getInstance(context).getValue("password");
        }
        Logger.info("AppWallManager", "get pwd ==> " + (password == null ? "null" : "******"));
        return password;
    }
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
    
    /**
     * Whatever sits at the path, a plain file or a whole directory tree, is removed first, so the
     * returned directory always starts out empty when mkdirs succeeds.
     */
    public static File recreateDirectory(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
        if (file.isDirectory()) {
            deleteRecursively(file);
        }
        file.mkdirs();
        return file;
    }
    /**
     * Depth-first: children are deleted before their parent because File.delete cannot remove a
     * non-empty directory.
     */
    private static void deleteRecursively(File directory) {
        File files[] = directory.listFiles();
        for (int i = 0; i < files.length; i++) {
            File item = files[i];
            if (item.isDirectory()) {
                deleteRecursively(item);
            } else {
                item.delete();
            }
        }
        directory.delete();
    }


}
