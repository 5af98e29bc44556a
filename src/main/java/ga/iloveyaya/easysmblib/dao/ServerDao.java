/*
 * Keeps the saved server list as one JSON array string under the "servers" preference key.
 * getServers parses each array element with Server.fromJson. putServer re-reads the whole array,
 * skips a server whose host and share both match a stored entry, otherwise appends it and writes
 * the array back. cleanServer deletes the key. Every call goes through PreferenceHelper's
 * preferences, so they must be ready first.
 */
package ga.iloveyaya.easysmblib.dao;

import android.support.annotation.Nullable;
import android.util.Log;

import ga.iloveyaya.easysmblib.dao.model.Server;
import ga.iloveyaya.easysmblib.helper.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerDao {
    private static final String TAG = "ServerDao";
    private static final String KEY_SERVER = "servers";

    /**
     * 获取所有服务器列表
     * @return 服务器列表，没有数据或解析失败时返回null
     */
    @Nullable
    public static List<Server> getServers() {
        // Stays null when the key is absent or parsing throws JSONException, so callers see null
        // rather than an empty list on failure.
        List<Server> servers = null;
        String str_servers = PreferenceHelper.getPreferences().getString(KEY_SERVER, null);
        if (str_servers != null) {
            try {
                List<Server> retServers = new ArrayList<>();
                JSONArray root = new JSONArray(str_servers);
                for (int i = 0; i < root.length(); i++) {
                    JSONObject server = root.getJSONObject(i);
                    Server s = Server.fromJson(server.toString());
                    retServers.add(s);
                }
                // A stored empty array such as "[]" also returns null, the same as having no data.
                if (retServers.isEmpty()) {
                    retServers = null;
                }
                servers = retServers;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return servers;
    }

    /**
     * 增加一个服务器数据，若服务器已存在，则不会添加
     * <br/>
     * 相同标准：host & share
     * @param server 服务器
     */
    public static void putServer(Server server) {
        String str_servers = PreferenceHelper.getPreferences().getString(KEY_SERVER, null);
        try {
            JSONArray root;
            if (str_servers != null) {
                root = new JSONArray(str_servers);
            } else {
                root = new JSONArray();
            }

            // Each stored entry is turned back into a Server for comparison. A server with the
            // same host but a different share is not a duplicate and gets appended.
            for (int i = 0; i < root.length(); i++) {
                JSONObject item = root.getJSONObject(i);
                Server svr = Server.fromJson(item.toString());
                if (svr.getHost().equals(server.getHost()) &&
                        svr.getShare().equals(server.getShare())) {
                    Log.i(TAG, "duplicated server");
                    return;
                }
            }

            // Appends at the end, so the stored order is insertion order.
            root.put(server.toJson());
            String json = root.toString();
            // apply() saves the edit in the background while updating the in-memory preferences at
            // once.
            PreferenceHelper.getPreferences().edit().putString(KEY_SERVER, json).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clean all servers
     */
    public static void cleanServer() {
        // With the key removed, getServers returns null afterwards.
        PreferenceHelper.getPreferences().edit().remove(KEY_SERVER).apply();
    }
}
