/*
 * Holds one share invitation as plain public fields: the lapa's server id and Bluetooth id, the
 * invited e-mail and whether it was accepted. The constructor only copies its four arguments.
 */
package lanratia.lapaapp;

/**
 * A share invitation the user sent: one of the user's lapas shared with an e-mail, pending until
 * the friend accepts it. AppState.sharesByLapa keeps them by lapa key, then by e-mail.
 */
public class Invite {
    public int lapaId;
    public String bluetoothId;
    public String email;
    public boolean accepted;

    public Invite(int lapaId, String bluetoothId, String email, boolean accepted) {
        this.lapaId = lapaId;
        this.bluetoothId = bluetoothId;
        this.email = email;
        this.accepted = accepted;
    }
}
