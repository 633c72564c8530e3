package net.telretec.model;

/**
 * The user's ACT token balance, as a decimal string.
 */
public class BalanceResponse {

    private String act;

    public String getAct() {
        return act;
    }
}
