package fileexplorer.filemanager.filebrowser.filesystem;

/**
 * What a media collection knows of a listed entry: for a folder of pictures or videos, the file
 * shown as its thumbnail.
 */
public class MediaInfo {
    public String imagePath;

    public MediaInfo(String imagePath) {
        this.imagePath = imagePath;
    }
}
