package fileexplorer.filemanager.filebrowser.utils.events;

/**
 * Posted as a sticky EventBus event; MainActivity's subscriber consumes it.
 */
public class AppRefreshEvent {
}
