/*
 * Mutable box for a single long, initialized to -1 until assigned.
 */
package fileexplorer.filemanager.filebrowser.helper;

public class ValueHolder{
    public long value = -1;
}
