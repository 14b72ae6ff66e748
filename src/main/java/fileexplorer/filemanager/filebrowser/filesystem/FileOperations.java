package fileexplorer.filemanager.filebrowser.filesystem;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * The file operations on local files, SMB shares and granted storage (preference "URI_v2", OTG: "uri_usb_otg").
 */
public class FileOperations {

    /**
     * The outcome of createFolder, createFile and rename; exactly one method is called.
     */
    public interface Callback {
        void onExists(FileItem file);

        /** A rename of file to target needs a storage-access grant. */
        void onAccessRequired(FileItem file, FileItem target);

        /** Creating file needs a storage-access grant. */
        void onAccessRequired(FileItem file);

        void onDone(FileItem file, boolean success);

        void onInvalidName(FileItem file);
    }

    /**
     * A name is refused when it is empty, "." or "..", or holds a character that storage file
     * systems (FAT) do not allow.
     */
    public static boolean isValidName(String name) {
        if (name == null || name.trim().length() == 0 || name.equals(".") || name.equals(".."))
            return false;
        for (char c : name.toCharArray())
            if ("/\\:*?\"<>|\u0000".indexOf(c) >= 0) return false;
        return true;
    }

    public static void createFolder(FileItem folder, Context context, boolean rootMode, Callback callback) {
        create(folder, true, context, callback);
    }

    public static void createFile(FileItem file, Context context, boolean rootMode, Callback callback) {
        create(file, false, context, callback);
    }

    private static void create(FileItem item, boolean folder, Context context, Callback callback) {
        if (!isValidName(item.getName())) {
            callback.onInvalidName(item);
            return;
        }
        if (item.exists()) {
            callback.onExists(item);
            return;
        }
        if (item.isRemote()) {
            try {
                SmbFile smbFile = new SmbFile(item.getPath());
                if (folder) smbFile.mkdirs();
                else smbFile.createNewFile();
                callback.onDone(item, smbFile.exists());
            } catch (MalformedURLException | SmbException e) {
                callback.onDone(item, false);
            }
            return;
        }
        File file = new File(item.getPath());
        if (isWritable(file)) {
            boolean done;
            try {
                done = folder ? file.mkdirs() : file.createNewFile();
            } catch (IOException e) {
                done = false;
            }
            callback.onDone(item, done);
            return;
        }
        DocumentFile document = getDocumentFile(item.getPath(), folder, context);
        if (document == null) callback.onAccessRequired(item);
        else callback.onDone(item, document.exists());
    }

    public static void rename(FileItem file, FileItem target, Context context, boolean rootMode, Callback callback) {
        if (!isValidName(target.getName())) {
            callback.onInvalidName(target);
            return;
        }
        if (target.exists()) {
            callback.onExists(target);
            return;
        }
        if (file.isRemote()) {
            try {
                new SmbFile(file.getPath()).renameTo(new SmbFile(target.getPath()));
                callback.onDone(target, true);
            } catch (MalformedURLException | SmbException e) {
                callback.onDone(target, false);
            }
            return;
        }
        File from = new File(file.getPath());
        if (isWritable(from)) {
            callback.onDone(target, from.renameTo(new File(target.getPath())));
            return;
        }
        DocumentFile document = getDocumentFile(file.getPath(), from.isDirectory(), context);
        if (document == null) callback.onAccessRequired(file, target);
        else callback.onDone(target, document.renameTo(target.getName()));
    }

    /**
     * Whether the folder holding file can be written with java.io (the nearest existing folder
     * when the path does not exist yet).
     */
    public static boolean isWritable(File file) {
        File parent = file.getAbsoluteFile().getParentFile();
        while (parent != null && !parent.exists()) parent = parent.getParentFile();
        return parent != null && parent.canWrite();
    }

    /**
     * Whether a storage-access grant covers the path (see getDocumentFile).
     */
    public static boolean hasGrant(String path, Context context) {
        return grantedTree(path, context) != null;
    }

    /**
     * The granted tree URI for a path and the path inside it: "otg:/..." paths in the OTG tree,
     * local paths under /storage/VOLUME in the tree granted for that volume; null without a grant.
     */
    private static String[] grantedTree(String path, Context context) {
        if (path.startsWith("otg:/")) {
            String treeUri = PreferenceManager.getDefaultSharedPreferences(context).getString("uri_usb_otg", null);
            return treeUri == null || treeUri.equals("n/a") ? null : new String[]{treeUri, path.substring(5)};
        }
        String treeUri = PreferenceManager.getDefaultSharedPreferences(context).getString("URI_v2", null);
        if (treeUri == null) return null;
        String documentId = DocumentsContract.getTreeDocumentId(Uri.parse(treeUri));
        int colon = documentId.indexOf(':');
        String base = "/storage/" + documentId.substring(0, colon)
                + (colon == documentId.length() - 1 ? "" : "/" + documentId.substring(colon + 1));
        if (!(path + "/").startsWith(base + "/")) return null;
        return new String[]{treeUri, path.substring(base.length())};
    }

    /**
     * The document for a path inside a granted tree. Missing folders on the way, and the entry
     * itself, are created (a folder when isDirectory). Null without a matching grant.
     */
    private static DocumentFile getDocumentFile(String path, boolean isDirectory, Context context) {
        String[] tree = grantedTree(path, context);
        if (tree == null) return null;
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(tree[0]));
        String[] parts = tree[1].split("/");
        int last = parts.length - 1;
        while (last >= 0 && parts[last].length() == 0) last--;
        for (int i = 0; i <= last && document != null; i++) {
            if (parts[i].length() == 0) continue;
            DocumentFile next = document.findFile(parts[i]);
            if (next == null) {
                if (i < last || isDirectory) next = document.createDirectory(parts[i]);
                else next = document.createFile("*/*", parts[i]);
            }
            document = next;
        }
        return document;
    }

    /**
     * Deletes a file or a whole folder.
     */
    public static boolean delete(File file, Context context) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) for (File child : children) delete(child, context);
        }
        if (file.delete() || !file.exists()) return true;
        DocumentFile document = getDocumentFile(file.getPath(), file.isDirectory(), context);
        return document != null && document.delete();
    }

    /**
     * Copies a file or a whole folder to the new path target (a path inside a granted tree or
     * "otg:/..." is written through the grant).
     */
    public static boolean copy(File source, String target, Context context) {
        if (source.isDirectory()) {
            if (!mkdirs(target, context)) return false;
            boolean done = true;
            File[] children = source.listFiles();
            if (children != null)
                for (File child : children) done &= copy(child, target + "/" + child.getName(), context);
            return done;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = openOutput(target, context)) {
            if (out == null) return false;
            pump(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Moves by a rename where the volume allows it, else by a copy and a delete of the source.
     */
    public static boolean move(File source, String target, Context context) {
        if (!target.startsWith("otg:/") && source.renameTo(new File(target))) return true;
        return copy(source, target, context) && delete(source, context);
    }

    private static boolean mkdirs(String path, Context context) {
        File dir = new File(path);
        if (!path.startsWith("otg:/") && (dir.isDirectory() || dir.mkdirs())) return true;
        return getDocumentFile(path, true, context) != null;
    }

    private static OutputStream openOutput(String path, Context context) throws IOException {
        File file = new File(path);
        if (!path.startsWith("otg:/") && isWritable(file)) {
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            return new FileOutputStream(file);
        }
        DocumentFile document = getDocumentFile(path, false, context);
        return document == null ? null : context.getContentResolver().openOutputStream(document.getUri());
    }

    /**
     * The file itself when nothing has its name, else "name (n).ext" with the first free n.
     */
    public static File uniqueFile(File file) {
        if (!file.exists()) return file;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        File candidate;
        int n = 1;
        do {
            candidate = new File(file.getParentFile(), base + " (" + n++ + ")" + ext);
        } while (candidate.exists());
        return candidate;
    }

    /**
     * Writes the files and folders (with everything in them) into a new zip archive.
     */
    public static void zip(List<File> files, File zipFile, Context context) throws IOException {
        OutputStream out = openOutput(zipFile.getPath(), context);
        if (out == null) throw new IOException(zipFile.getPath());
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File file : files) addToZip(zip, file, file.getName());
        }
    }

    private static void addToZip(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.closeEntry();
            File[] children = file.listFiles();
            if (children != null)
                for (File child : children) addToZip(zip, child, name + "/" + child.getName());
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            pump(in, zip);
        }
        zip.closeEntry();
    }

    /**
     * Extracts the archive into the folder destination: every entry, or when entries is not null
     * only the entries named there and what lies below them. Entries that would land outside
     * destination are skipped; a file without any entry (not a zip archive) fails.
     */
    public static void unzip(File archive, File destination, Collection<String> entries, Context context) throws IOException {
        String root = destination.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            boolean any = false;
            while ((entry = zip.getNextEntry()) != null) {
                any = true;
                if (entries != null && !isSelected(entry.getName(), entries)) continue;
                File target = new File(destination, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) continue;
                if (entry.isDirectory()) {
                    if (!mkdirs(target.getPath(), context)) throw new IOException(target.getPath());
                    continue;
                }
                try (OutputStream out = openOutput(target.getPath(), context)) {
                    if (out == null) throw new IOException(target.getPath());
                    pump(zip, out);
                }
            }
            if (!any) throw new IOException(archive.getPath());
        }
    }

    private static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }

    private static boolean isSelected(String name, Collection<String> entries) {
        for (String selected : entries) {
            String s = selected.endsWith("/") ? selected : selected + "/";
            if (name.equals(selected) || name.startsWith(s)) return true;
        }
        return false;
    }
}
