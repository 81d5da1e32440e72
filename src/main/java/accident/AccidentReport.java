/*
 * Keeps one shared report object that later steps fill and the accident service posts as the
 * request body; Gson skips static fields, so only description is sent.
 */
package accident;

/**
 * The accident being reported, filled in step by step; it is what step 4 sends to the API.
 */
public class AccidentReport {

    /** The report in progress. */
    public static AccidentReport accident = new AccidentReport();

    /** Set once the report has been sent and its protocol shown. */
    public static boolean finished;

    private String description;

    public void setDescription(String description) {
        this.description = description;
    }
}
