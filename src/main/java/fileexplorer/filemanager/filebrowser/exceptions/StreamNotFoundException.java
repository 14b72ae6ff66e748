package fileexplorer.filemanager.filebrowser.exceptions;

/**
 * A {@link Exception} implementation for showing data stream wasn't found.
 *
 */
public class StreamNotFoundException extends Exception {

}
