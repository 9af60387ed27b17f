// Stands in for part of the virtual engine (com.elrozo.virtual, obfuscated z1.*; not rebuilt here):
// the box's users; user 0 always exists.
package z1;

import com.elrozo.virtual.os.VUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class qd2 {

    private static final qd2 INSTANCE = new qd2();
    private final TreeMap<Integer, VUserInfo> users = new TreeMap<>();

    private qd2() {
        users.put(0, new VUserInfo(0, "Owner"));
    }

    public static qd2 b() {
        return INSTANCE;
    }

    public VUserInfo k(int userId) {
        return users.get(userId);
    }

    /** Creates a user with the lowest free id. */
    public VUserInfo a(String name, int flags) {
        int id = 0;
        while (users.containsKey(id)) {
            id++;
        }
        VUserInfo user = new VUserInfo(id, name);
        users.put(id, user);
        return user;
    }

    public List<VUserInfo> n() {
        return new ArrayList<>(users.values());
    }
}
