/*
 * Data holder for a user view: a followed flag kept as an int, a list of Footprint entries and the
 * user's UserData. It has plain getters and setters only.
 */
package net.telretec.model;

import java.util.List;

public class UserInfo {

    /**
     * An int, not a boolean; no values are checked here.
     */
    private int followed;
    private List<Footprint> log;
    private UserResult.UserData user;

    public int getFollowed() {
        return followed;
    }

    public List<Footprint> getLog() {
        return log;
    }

    public UserResult.UserData getUser() {
        return user;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public void setLog(List<Footprint> log) {
        this.log = log;
    }

    public void setUser(UserResult.UserData user) {
        this.user = user;
    }

}
