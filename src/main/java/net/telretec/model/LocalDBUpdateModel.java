package net.telretec.model;

/**
 * The newest local app catalogue: the url of its zip and its version timestamp.
 */
public class LocalDBUpdateModel {

    private String db;
    private long timestamp;

    public String getDb() {
        return db;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
