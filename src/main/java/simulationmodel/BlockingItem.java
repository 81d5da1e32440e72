/*
 * One reprogram option as the API returns it, with getters only. The date and the value stay as
 * text, so any parsing happens in the caller.
 */
package simulationmodel;

import java.util.List;

/** One option: its modality, new date (dd-MM-yyyy) and value, and what blocks it (empty when allowed). */
public class BlockingItem {

    private List<String> blocking;
    private String modality;
    private String date;
    private String value;

    public List<String> getBlocking() {
        return blocking;
    }

    public String getModality() {
        return modality;
    }

    public String getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }
}
