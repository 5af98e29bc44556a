/*
 * Holds the host, share, display name and credential of an SMB server, with two ways to store or
 * pass them. toJson and fromJson turn it into one flat JSON object and back, with the credential's
 * user and password as top-level keys. writeToParcel and CREATOR do the same through a Parcel.
 * Each pair must handle the same fields in the same order.
 */
package ga.iloveyaya.easysmblib.dao.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stored SMB server: host, share ("/" for the server's root), display name and credential.
 * Stored as JSON by ServerDao and passed between screens as a Parcelable.
 */
public class Server implements Parcelable {
    private static final String KEY_HOST = "host";
    private static final String KEY_SHARE = "share";
    private static final String KEY_NAME = "name";
    private static final String KEY_USER = "user";
    private static final String KEY_PASSWORD = "password";

    private final String host;
    private final String share;
    private final String name;
    private final PasswordCredential credential;

    public Server(String host, String share, String name, PasswordCredential credential) {
        this.host = host;
        this.share = share;
        this.name = name;
        this.credential = credential;
    }

    public String getHost() {
        return host;
    }

    public String getShare() {
        return share;
    }

    public String getName() {
        return name;
    }

    public PasswordCredential getCredential() {
        return credential;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_HOST, host);
        json.put(KEY_SHARE, share);
        json.put(KEY_NAME, name);
        // credential must not be null here or in writeToParcel, or these lines throw
        // NullPointerException.
        json.put(KEY_USER, credential.getUser());
        json.put(KEY_PASSWORD, credential.getPassword());
        return json;
    }

    public static Server fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // getString throws JSONException when any of the five keys is missing, so a partial record
        // never becomes a Server.
        return new Server(o.getString(KEY_HOST), o.getString(KEY_SHARE), o.getString(KEY_NAME),
                new PasswordCredential(o.getString(KEY_USER), o.getString(KEY_PASSWORD)));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (host, share, name, user, password) is the order createFromParcel reads
        // back.
        dest.writeString(host);
        dest.writeString(share);
        dest.writeString(name);
        dest.writeString(credential.getUser());
        dest.writeString(credential.getPassword());
    }

    public static final Creator<Server> CREATOR = new Creator<Server>() {
        @Override
        public Server createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the five readString calls consume the
            // values in the order writeToParcel wrote them.
            return new Server(in.readString(), in.readString(), in.readString(),
                    new PasswordCredential(in.readString(), in.readString()));
        }

        @Override
        public Server[] newArray(int size) {
            return new Server[size];
        }
    };
}
