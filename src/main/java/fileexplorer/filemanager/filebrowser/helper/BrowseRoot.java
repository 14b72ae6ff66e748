/*
 * Serializable description of a browsing root: a path, an optional display name, an open mode that
 * defaults to FILE, and a main-root flag.
 */
package fileexplorer.filemanager.filebrowser.helper;

import java.io.Serializable;

import fileexplorer.filemanager.filebrowser.utils.OpenMode;

public class BrowseRoot implements Serializable{
    public String name;
    public String path;
    public OpenMode openMode = OpenMode.FILE;
    public boolean isMain = false;

    public BrowseRoot(String path){
        this.path = path;
    }
}
