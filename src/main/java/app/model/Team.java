/*
 * A team keyed by its BaseItem value, with a name, a member list, storage usage, its creator's id,
 * an active flag and a plan name. updateFromMap copies known keys from a Firestore-style map, and
 * absent keys keep their current values. The static helpers find teams created by the signed-in
 * user via FireUtil.getCurrentUserId. addMember and addNamedMember keep members unique by value.
 */
package app.model;

import com.system.cirport.UserConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Team extends BaseItem {

    public String name = "";
    public List<Member> members = new ArrayList();
    public Quantity videoStorage = new Quantity();
    public String createdBy = "";
    public boolean isActive = true;
    public String planName = "";

    public Team(String key, String name) {
        super(key);
        this.name = name;
    }

    public Team(String key) {
        super(key);
    }
    /**
     * Returns positions, not teams, of every team whose createdBy equals the current user id. When
     * no user is signed in, the list is empty. For creators ["u1","u2","u1"] and user "u1", the
     * result is [0, 2].
     */
    public static List<Integer> findCurrentTeamIndices(List<Team> teams) {
        final String user = FireUtil.getCurrentUserId();
        List<Integer> indices = new ArrayList<>();
        if (user == null) {
            return indices;
        }
        for (int ii = 0; ii < teams.size(); ii++) {
            final Team team = teams.get(ii);
            if (team.createdBy.equals(user)) {
                indices.add(ii);
            }
        }
        return indices;
    }
    public static boolean hasCurrentTeam(List<Team> teams) {
        // True when at least one team was created by the signed-in user.
        return findCurrentTeamIndices(teams).size() != 0;
    }
    /**
     * Team keyed by UserConstants.userKey, named with FireUtil.getDisplayNameOrDefault using "" as the
     * default.
     */
    public static Team createDefault() {
        final String name = FireUtil.getDisplayNameOrDefault("");
        return new Team(UserConstants.userKey, name);
    }
    /**
     * Linear scan by value. A member whose value is already present is dropped, so the first one
     * added wins.
     */
    public void addMember(Member member) {
        for (Member one : members) {
            if (one.value.equals(member.value)) {
                return;
            }
        }
        members.add(member);
    }
    public void addNamedMember(String id, String name) {
        final Member member = new Member(id, name);
        addMember(member);
    }
    public void updateFromMap(Map<String, Object> map) {
        if (map.containsKey("name")) {
            final String val = (String) map.get("name");
            this.name = val;
        }
        if (map.containsKey("type")) {
            final String val = (String) map.get("type");
        }
        if (map.containsKey("isActive")) {
            // The Boolean is unboxed on assignment, so a stored null throws.
            final Boolean val = (Boolean) map.get("isActive");
            this.isActive = val;
        }
        if (map.containsKey("planName")) {
            final String val = (String) map.get("planName");
            this.planName = val;
        }
        if (map.containsKey("createdBy")) {
            final String uid = (String) map.get("createdBy");
            this.createdBy = uid;
        }
        if (map.containsKey("videoStorageStatus")) {
            final Map<String, Object> status = (Map<String, Object>) map.get("videoStorageStatus");
            if (status.containsKey("totalSize")) {
                // Going through String.valueOf accepts a Long, a Double or a String. For example,
                // a Long 1024 becomes "1024" and then 1024.0.
                final String size = String.valueOf(status.get("totalSize"));
                this.videoStorage.amount = Double.valueOf(size);
            }
            if (status.containsKey("totalNum")) {
                // totalNum must print as a plain integer: a Double 3.0 prints as "3.0", and
                // Integer.valueOf rejects that.
                final String nn = String.valueOf(status.get("totalNum"));
                this.videoStorage.count = Integer.valueOf(nn);
            }
        }
    }
    public boolean hasPlanName() {
        // A null or empty planName both count as no plan.
        return this.planName != null && !this.planName.isEmpty();
    }
}
