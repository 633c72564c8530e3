package net.telretec.model;

/**
 * Answer of the adult check: errno 0 adult, 1 birth date needed, 2 message only, 3 both.
 */
public class BirthDateResponse {

    /**
     * Only 0 lets the user through; 1 and 3 both ask for a birth date.
     */
    private int errno;
    private String errmsg;

    public int getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
