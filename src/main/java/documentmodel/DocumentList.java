/*
 * Wraps the API's document list; callers change it in place through getDocumentsData().
 */
package documentmodel;

import java.util.ArrayList;
import java.util.List;

/** The user's documents, as the API lists them. */
public class DocumentList {

    private List<DocumentData> documentsData = new ArrayList<>();

    public List<DocumentData> getDocumentsData() {
        return documentsData;
    }
}
