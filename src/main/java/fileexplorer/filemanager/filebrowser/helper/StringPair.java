/*
 * Holds nothing: its constructor accepts two strings and stores neither.
 */
package fileexplorer.filemanager.filebrowser.helper;

public class StringPair {
    public StringPair(String first, String second) {

    }
}
