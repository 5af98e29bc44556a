/*
 * Holds an immutable user name and password pair. Server flattens both values into its JSON and
 * its Parcel rather than nesting an object.
 */
package ga.iloveyaya.easysmblib.dao.model;

/**
 * User name and password for an SMB server.
 */
public class PasswordCredential {
    private final String user;
    private final String password;

    public PasswordCredential(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
