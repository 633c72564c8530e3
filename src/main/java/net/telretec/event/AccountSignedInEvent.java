/*
 * A signal event posted when an account signs in. It carries no data.
 */
package net.telretec.event;

public class AccountSignedInEvent {

    public AccountSignedInEvent() {
    }

}
