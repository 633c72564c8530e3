/*
 * Holds the settings of one scheduled task as a serializable bean: its target report, action code,
 * execution rate, sleep value, stream type and parameters. Tasks are ordered by their numeric id
 * through compareTo, so sorted collections put lower ids first. toString renders the scalar fields
 * as JSON-style text.
 */
package com.pelderix.ads;

import java.io.Serializable;
import java.util.HashMap;

public class ScheduledTask implements Serializable, Comparable {
    private AdReportInfo target;
    private String sleep;
    private int action;
    private int execRate;
    private int id;
    private HashMap<String, String> params;
    private String param;
    private int streamType;

    public ScheduledTask() {
        // params and param start non-null, so toString prints an empty param rather than null.
        // sleep has no default and prints as "null" until it is set.
        this.params = new HashMap();
        this.param = "";
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public AdReportInfo getTarget() {
        return this.target;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public HashMap<String, String> getParams() {
        return this.params;
    }

    public void setExecRate(int execRate) {
        this.execRate = execRate;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a ScheduledTask makes this cast throw ClassCastException.
        return compareById((ScheduledTask) o);
    }

    public int getStreamType() {
        return this.streamType;
    }

    public int compareById(ScheduledTask task) {
        // Comparing with < and > instead of subtracting avoids int overflow. For example, an id of
        // Integer.MIN_VALUE compared against 1 still returns -1.
        if (this.id < task.id) {
            return -1;
        }
        if (this.id > task.id) {
            return 1;
        }
        return 0;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getSleep() {
        return this.sleep;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setTarget(AdReportInfo target) {
        this.target = target;
    }

    public int getExecRate() {
        return this.execRate;
    }

    @Override
    public String toString() {
        return "{\"id\":\"" + String.valueOf(this.id) + "\", \"action\":\"" + String.valueOf(this.action) + "\", \"exec_rate\":" + this.execRate + ", \"stream_type\":" + this.streamType + ", \"sleep\":\"" + this.sleep + "\", \"param\":\"" + this.param + "\"}";
    }
}
