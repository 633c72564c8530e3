package net.telretec.model;

/**
 * A task of the reward centre: configId names the action, amount is the reward as a
 * decimal string.
 */
public class TaskConfigResponse {

    private String configId;
    private String name;
    private String desc;
    private String amount;
    private String icon;
    private boolean hasDone;
    private boolean reachable;

    public String getConfigId() {
        return configId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getAmount() {
        return amount;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isHasDone() {
        return hasDone;
    }

    public boolean isReachable() {
        return reachable;
    }
}
