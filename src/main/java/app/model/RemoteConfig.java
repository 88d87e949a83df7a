package app.model;

import com.google.gson.JsonObject;

/**
 * Holds remotely supplied configuration: request endpoints, the video storage path, a duration
 * limit and team endpoints. parseConfig copies the values it finds in a JSON tree into these
 * fields, section by section, and leaves any field whose key is missing at its current value.
 * isWithinMaxDuration and buildPath then answer from whatever parseConfig stored. setBasePath both
 * sets the base path directly and builds it from "commonVideoPath" during parsing.
 */
public class RemoteConfig {
    public String signedInRequest = "";
    public String queBucket = "";
    public String basePath = "";
    public String signedRequest = "";
    public String deleteRequest = "";
    /**
     * -1 until "video.maxDuration" is parsed, so isWithinMaxDuration returns false for any
     * duration of -1 or more before then.
     */
    public double maxDuration = -1;
    public String inviteTeamMember = "";
    public String removeTeamMember = "";
    public String updateUserName = "";
    public String checkExists = "";
    public boolean checkExistsErrorMessage = false;
    public String webGetTeamMembers = "";
    public String webInviteTeamMember = "";
    public String webRemoveTeamMember = "";
    /**
     * parseConfig never sets this flag, so it keeps the value given to it directly.
     */
    public boolean enabled = false;
    /**
     * True only when duration is strictly below maxDuration. With maxDuration 600, a duration of
     * 599.5 passes while 600 and 601 do not.
     */
    public boolean isWithinMaxDuration(double duration) {
        if (maxDuration <= duration) {
            return false;
        }
        return true;
    }
    /**
     * Joins basePath, "/", filePath, "." and ext. With basePath "videos/kendo", filePath "abc" and
     * ext "mp4", the result is "videos/kendo/abc.mp4". While basePath is still "", the result
     * starts with "/".
     */
    public String buildPath(String filePath, String ext) {
        String resource = this.basePath + "/" + filePath;
        return resource + "." + ext;
    }
    /**
     * Every section and every key is optional and is checked with has before reading. Any section
     * that is present must be a JSON object, or the object accessor throws.
     */
    public void parseConfig(JsonObject json) {
        if (json.has("Android")) {
            JsonObject Android = json.getAsJsonObject("Android");
            if (Android.has("versionCode")) {
                int code = Android.get("versionCode").getAsInt();
            }
        }
        // The signIn section supplies signedInRequest, updateUserName, checkExists and the
        // checkExistsErrorMessage flag.
        if (json.has("signIn")) {
            JsonObject signIn = json.getAsJsonObject("signIn");
            if (signIn.has("signedInRequest")) {
                this.signedInRequest = signIn.get("signedInRequest").getAsString();
            }
            if (signIn.has("deleteUser")) {
                String deleteUser = signIn.get("deleteUser").getAsString();
            }
            if (signIn.has("updateUserName")) {
                this.updateUserName = signIn.get("updateUserName").getAsString();
            }
            if (signIn.has("updateUserEmail")) {
                String updateUserEmail = signIn.get("updateUserEmail").getAsString();
            }
            if (signIn.has("checkExists")) {
                this.checkExists = signIn.get("checkExists").getAsString();
            }
            if (signIn.has("checkExistsErrorMessage")) {
                this.checkExistsErrorMessage = signIn.get("checkExistsErrorMessage").getAsBoolean();
            }
        }
        // The video section supplies the bucket, the base path, the signed and delete request
        // endpoints, and the duration limit.
        if (json.has("video")) {
            JsonObject video = json.get("video").getAsJsonObject();
            if (video.has("queBucket")) {
                this.queBucket = video.get("queBucket").getAsString();
            }
            if (video.has("commonVideoPath")) {
                // The path goes through setBasePath, which appends the "kendo" category. Parsing
                // the same config twice therefore yields the same basePath rather than adding
                // "kendo" again.
                setBasePath(video.get("commonVideoPath").getAsString(), "kendo");
            }
            if (video.has("signedRequest")) {
                this.signedRequest = video.get("signedRequest").getAsString();
            }
            if (video.has("deleteRequest")) {
                this.deleteRequest = video.get("deleteRequest").getAsString();
            }
            if (video.has("maxDuration")) {
                this.maxDuration = video.get("maxDuration").getAsDouble();
            }
        }
        if (json.has("autoAnalytics")) {
            JsonObject autoAnalytics = json.get("autoAnalytics").getAsJsonObject();
            if (autoAnalytics.has("upload")) {
                JsonObject upload = autoAnalytics.get("upload").getAsJsonObject();
                if (upload.has("free")) {
                    boolean free = upload.get("free").getAsBoolean();
                }
                if (upload.has("paid")) {
                    boolean paid = upload.get("paid").getAsBoolean();
                }
            }
        }
        // Top-level team keys fill inviteTeamMember and removeTeamMember. The nested "web" object
        // fills the separate web* fields.
        if (json.has("team")) {
            JsonObject team = json.get("team").getAsJsonObject();
            if (team.has("maxTeamNum")) {
                int maxTeamNum = team.get("maxTeamNum").getAsInt();
            }
            if (team.has("maxVideoNum")) {
                int maxVideoNum = team.get("maxVideoNum").getAsInt();
            }
            if (team.has("maxVideoStorage")) {
                int maxVideoStorage = team.get("maxVideoStorage").getAsInt();
            }
            if (team.has("getTeamMembers")) {
                String getTeamMembers = team.get("getTeamMembers").getAsString();
            }
            if (team.has("inviteTeamMember")) {
                this.inviteTeamMember = team.get("inviteTeamMember").getAsString();
            }
            if (team.has("removeTeamMember")) {
                this.removeTeamMember = team.get("removeTeamMember").getAsString();
            }
            if (team.has("web")) {
                JsonObject web = team.get("web").getAsJsonObject();
                if (web.has("getTeamMembers")) {
                    this.webGetTeamMembers = web.get("getTeamMembers").getAsString();
                }
                if (web.has("inviteTeamMember")) {
                    this.webInviteTeamMember = web.get("inviteTeamMember").getAsString();
                }
                if (web.has("removeTeamMember")) {
                    this.webRemoveTeamMember = web.get("removeTeamMember").getAsString();
                }
                if (web.has("updateTeamName")) {
                    String updateTeamName = web.get("updateTeamName").getAsString();
                }
            }
        }
        if (json.has("device")) {
            JsonObject device = json.get("device").getAsJsonObject();
            if (device.has("numAccountShareDevices")) {
                int numAccountShareDevices = device.get("numAccountShareDevices").getAsInt();
            }
            if (device.has("forbidDeviceURL")) {
                String forbidDeviceURL = device.get("forbidDeviceURL").getAsString();
            }
        }
        if (json.has("stripe")) {
            JsonObject stripe = json.get("stripe").getAsJsonObject();
            if (stripe.has("createCustomerIfNeeded")) {
                String createCustomerIfNeeded = stripe.get("createCustomerIfNeeded").getAsString();
            }
            if (stripe.has("customerExists")) {
                String customerExists = stripe.get("customerExists").getAsString();
            }
            if (stripe.has("getCustomerInfo")) {
                String getCustomerInfo = stripe.get("getCustomerInfo").getAsString();
            }
            if (stripe.has("updateCard")) {
                String updateCard = stripe.get("updateCard").getAsString();
            }
            if (stripe.has("updateCustomerAddress")) {
                String updateCustomerAddress = stripe.get("updateCustomerAddress").getAsString();
            }
        }
        if (json.has("folder")) {
            JsonObject folder = json.get("folder").getAsJsonObject();
            if (folder.has("create")) {
                String create = folder.get("create").getAsString();
            }
            if (folder.has("update")) {
                String update = folder.get("update").getAsString();
            }
            if (folder.has("delete")) {
                String delete = folder.get("delete").getAsString();
            }
        }
    }
    /**
     * Replaces basePath rather than extending it. For example, ("videos", "kendo") gives
     * "videos/kendo".
     */
    public void setBasePath(String basePath, String category) {
        this.basePath = basePath + "/" + category;
    }
}
