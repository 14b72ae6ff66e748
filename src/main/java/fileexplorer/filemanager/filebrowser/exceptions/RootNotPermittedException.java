package fileexplorer.filemanager.filebrowser.exceptions;

/**
 * A {@link Exception} implementation for showing root access was not permitted.
 *
 */

public class RootNotPermittedException extends Exception {

}
