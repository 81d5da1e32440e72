/*
 * Holds one document for the documents screen. DocumentManager tells the two kinds apart by path:
 * null means the API already has the document, non-null means the photo still has to be sent.
 */
package documentmodel;

import java.io.File;

/**
 * One document: as the API keeps it (id, name, size, image in Base64), or a photo not sent yet
 * (path of its file).
 */
public class DocumentData {

    private long id;
    private String name;
    private long size;
    private String image;
    private String path;
    private boolean selected;

    /**
     * Builds an unsent document: id stays 0 and image stays null. Size comes from File.length(),
     * which is 0 when the file does not exist.
     */
    public DocumentData(File file) {
        name = file.getName();
        size = file.length();
        path = file.getAbsolutePath();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
