/*
 * Storage helpers for listing mounted volumes, filling in their space figures and creating
 * directories. getCachedStorageVolumes builds the volume list once through getStorageVolumes and
 * fills each entry with StatFs sizes. It keeps that list in a static cache guarded by the class
 * lock until clearCachedVolumes drops it, so the next call rescans. The other helpers keep no
 * state.
 */
package fileexplorer.filemanager.filebrowser.helper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StorageUtils {
    /**
     * Null until first requested and again after clearCachedVolumes; it is read and written only
     * under the StorageUtils class lock.
     */
    private static List<ListingHelper.PathItem> cachedVolumes;

    public static synchronized void clearCachedVolumes() {
        if (cachedVolumes != null) {
            cachedVolumes = null;
        }
    }

    /**
     * Builds a new list on each call, so callers may modify it; covers legacy and OpenXML Word,
     * Excel and PowerPoint types plus PDF.
     */
    public static List<String> getDocumentMimeTypes() {
        List<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("application/msword");
        mimeTypes.add("application/vnd.ms-excel");
        mimeTypes.add("application/vnd.ms-powerpoint");
        mimeTypes.add("application/pdf");
        mimeTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypes.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypes.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        return mimeTypes;
    }

    /**
     * Each size is a block count times the block size, so 1000 available blocks of 4096 bytes give
     * 4,096,000 free bytes, and used is total minus free. If StatFs rejects the path with
     * IllegalArgumentException, the item keeps its previous sizes.
     */
    public static void fillSpaceInfo(ListingHelper.PathItem pathItem) {
        final StatFs stat;
        try {
            stat = new StatFs(pathItem.getPath());
            long blockSize;
            long totalBlocks;
            long availableBlocks;
            // The long getters exist from API 18 on; older releases fall back to the int getters,
            // whose values are widened to long before multiplying.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                totalBlocks = stat.getBlockCountLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
                availableBlocks = stat.getAvailableBlocks();
            }
            final long total = totalBlocks * blockSize;
            final long free = availableBlocks * blockSize;
            final long used = total - free;

            pathItem.setTotalSize(total);
            pathItem.setFreeSize(free);
            pathItem.setUsedSize(used);
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }

    }

    // Reads the mounted storage volumes through hidden StorageManager/StorageVolume methods via reflection;
    // the internal volume is stored under key 0 and a removable one under key 1.
    @SuppressWarnings("unchecked")
    public static List<ListingHelper.PathItem> getStorageVolumes(Context context) {
        final StorageManager storageManager =
                (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        final List<ListingHelper.PathItem> volumeList = new ArrayList<>(2);
        Map<Integer, ListingHelper.PathItem> volumeMap = new ConcurrentHashMap<>();
        try {
            final Class<?> storageVolumeClazz =
                    Class.forName("android.os.storage.StorageVolume");

            final Class<?> storageManagerClass =
                    (Class<?>) storageManager.getClass();

            final Method getVolumeList = storageManagerClass.getMethod("getVolumeList");

            final Method getVolumeState =
                    storageManager.getClass().getMethod("getVolumeState", String.class);

            final Method getPath = storageVolumeClazz.getMethod("getPath");
            final Method isRemovable = storageVolumeClazz.getMethod("isRemovable");

            final Object result = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(result);
            // Only volumes reported as mounted are kept; when several share the same removable
            // flag, the last one in the list wins that key.
            for (int i = 0; i < length; i++) {
                final Object storageVolumeElement = Array.get(result, i);
                final String path = (String) getPath.invoke(storageVolumeElement);
                final boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                final String state = (String) getVolumeState.invoke(storageManager, path);
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    ListingHelper.PathItem pathItem = new ListingHelper.PathItem();
                    pathItem.setPath(path);
                    pathItem.setRemovable(removable);
                    if (removable) {
                        volumeMap.put(1, pathItem);
                    } else {
                        volumeMap.put(0, pathItem);
                    }
                }
            }

            // Emits the internal volume first and then the removable one, so the result has at
            // most two entries.
            for (int i = 0; i < 2; i++) {
                if (volumeMap.get(i) != null && volumeMap.get(i).getPath() != null)
                    volumeList.add(volumeMap.get(i));
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            // A reflection failure returns the list as it stands, which is still empty here
            // because volumeList is only filled after the scan loop finishes.
            return volumeList;
        }


        return volumeList;
    }

    public static List<ListingHelper.PathItem> getCachedStorageVolumes(Context context) {
        synchronized (StorageUtils.class) {
            // Space info is filled only when the list is built, so the sizes stay as of that scan
            // until the cache is cleared.
            if (cachedVolumes == null) {
                cachedVolumes = getStorageVolumes(context);
                for (ListingHelper.PathItem pathItem : cachedVolumes) {
                    StorageUtils.fillSpaceInfo(pathItem);
                }
                return cachedVolumes;
            } else {
                return cachedVolumes;
            }
        }
    }

    /**
     * Returns true only when the directory was missing and mkdirs succeeded; a path that already
     * exists gives false, as does a failed creation.
     */
    public static boolean createDirectoryIfMissing(String sourcePath) {
        File file = new File(sourcePath);
        boolean status = false;
        if (!file.exists()) {
            Log.d("DIRECTORY CHECK", "Directory doesnt exist creating directory " + Environment.getExternalStorageDirectory().toString());
            status = file.mkdirs();
            Log.d("DIRECTORY CHECK", "outcome for " + file.getAbsolutePath() + "     " + status);
        }
        return status;
    }
}
