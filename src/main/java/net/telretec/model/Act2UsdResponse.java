package net.telretec.model;

/**
 * Exchange rate of the ACT token to US dollars, as a decimal string.
 */
public class Act2UsdResponse {

    /**
     * Kept as a string, so every decimal digit arrives as sent; a float would round it.
     */
    private String rate;

    public String getRate() {
        return rate;
    }
}
