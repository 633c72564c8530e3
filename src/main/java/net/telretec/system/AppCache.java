/*
 * Singleton DataCache that keeps its cache and config data in two subfolders of the app cache
 * directory obtained from FileUtil. Each folder is created on demand when its path is requested,
 * and only the cache folder can be wiped.
 */
package net.telretec.system;

import com.i.core.data.DataCache;
import com.i.core.utils.FileUtil;

import java.io.File;

import net.telretec.AppApplication;

public class AppCache extends DataCache {

    private static final String DATA_CACHE_PATH = "data_cache";
    private static final String DATA_CONFIG_PATH = "data_config";
    private static AppCache ourInstance = new AppCache();

    public static AppCache getInstance() {
        return ourInstance;
    }

    @Override
    public String getIdString() {
        return "app";
    }

    @Override
    public String getCacheFolder() {
        String cacheFolder = FileUtil.getCacheDirectory(
                AppApplication.getContext()).getPath() + "/" + DATA_CACHE_PATH;
        File folder = new File(cacheFolder);
        if (!folder.exists()) {
            // mkdir creates only one level, so the parent cache directory must already exist; the
            // path is returned whether or not creation succeeded.
            folder.mkdir();
        }
        return cacheFolder;
    }

    @Override
    public String getConfigFolder() {
        String configFolder = FileUtil.getCacheDirectory(AppApplication.getContext()).getPath()
                + "/" + DATA_CONFIG_PATH;
        File folder = new File(configFolder);
        if (!folder.exists()) {
            folder.mkdir();
        }
        return configFolder;
    }

    public void clearCache(){
        // Deletes the cache subfolder without touching the config folder; the next getCacheFolder
        // call recreates the folder.
        String cacheFolder = FileUtil.getCacheDirectory(AppApplication.getContext()).getPath()
                + "/" + DATA_CACHE_PATH;
        File folder = new File(cacheFolder);
        FileUtil.deleteFile(folder);
    }

}
