package app.model;

import com.google.gson.JsonObject;

/**
 * Endpoint and limit settings read from a remote JSON config. Empty strings, -1 and false are the
 * unconfigured defaults.
 */
public class RemoteConfig {
    public String signedInRequest = "";
    public String queBucket = "";
    public String basePath = "";
    public String signedRequest = "";
    public String deleteRequest = "";
    public double maxDuration = -1;
    public String inviteTeamMember = "";
    public String removeTeamMember = "";
    public String updateUserName = "";
    public String checkExists = "";
    /**
     * Boolean flag read from signIn.checkExistsErrorMessage, unlike the string endpoints around
     * it.
     */
    public boolean checkExistsErrorMessage = false;
    public String webGetTeamMembers = "";
    public String webInviteTeamMember = "";
    public String webRemoveTeamMember = "";
    public boolean enabled = false;
    public boolean exceedsDuration(double duration) {
        if (maxDuration <= duration) {
            return false;
        }
        return true;
    }
    /**
     * Joins as basePath/filePath.ext: basePath "videos/kendo", filePath "abc" and ext "mp4" give
     * "videos/kendo/abc.mp4". An empty basePath gives "/abc.mp4".
     */
    public String buildPath(String filePath, String ext) {
        String resource = this.basePath + "/" + filePath;
        final String path = resource + "." + ext;
        return path;
    }
    /**
     * Every key is optional; a missing key leaves the current value, so a second call merges over
     * the first instead of resetting. A section that is present but not a JSON object makes
     * getAsJsonObject throw.
     */
    public void parseConfig(JsonObject json) {
        if (json.has("Android")) {
            JsonObject Android = json.getAsJsonObject("Android");
            if (Android.has("versionCode")) {
                int code = Android.E("code").i();
            }
        }
        // Only signedInRequest, updateUserName, checkExists and checkExistsErrorMessage are kept
        // from this section.
        if (json.has("signIn")) {
            JsonObject signIn = json.getAsJsonObject("signIn");
            if (signIn.has("signedInRequest")) {
                String signedInRequest = signIn.E("signedInRequest").getAsString();
                this.signedInRequest = signedInRequest;
            }
            if (signIn.has("deleteUser")) {
                String deleteUser = signIn.E("deleteUser").getAsString();
            }
            if (signIn.has("updateUserName")) {
                String updateUserName = signIn.E("updateUserName").getAsString();
                this.updateUserName = updateUserName;
            }
            if (signIn.has("updateUserEmail")) {
                String updateUserEmail = signIn.E("updateUserEmail").getAsString();
            }
            if (signIn.has("checkExists")) {
                String checkExists = signIn.E("checkExists").getAsString();
                this.checkExists = checkExists;
            }
            if (signIn.has("checkExistsErrorMessage")) {
                boolean checkExistsErrorMessage = signIn.E("checkExistsErrorMessage").f();
                this.checkExistsErrorMessage = checkExistsErrorMessage;
            }
        }
        // Keeps the bucket, base path, signed and delete requests and maxDuration from the video
        // section.
        if (json.has("video")) {
            JsonObject video = json.E("video").getAsJsonObject();
            if (video.has("queBucket")) {
                String queBucket = video.E("queBucket").getAsString();
                this.queBucket = queBucket;
            }
            // basePath becomes commonVideoPath plus "/kendo"; "videos" becomes "videos/kendo".
            if (video.has("commonVideoPath")) {
                String commonVideoPath = video.E("commonVideoPath").getAsString();
                setBasePath(commonVideoPath, "kendo");
            }
            if (video.has("signedRequest")) {
                String signedRequest = video.E("signedRequest").getAsString();
                this.signedRequest = signedRequest;
            }
            if (video.has("deleteRequest")) {
                String deleteRequest = video.E("deleteRequest").getAsString();
                this.deleteRequest = deleteRequest;
            }
            // Read as a double; stays -1 when the key is absent.
            if (video.has("maxDuration")) {
                double maxDuration = video.E("maxDuration").getAsDouble();
                this.maxDuration = maxDuration;
            }
        }
        if (json.has("autoAnalytics")) {
            JsonObject autoAnalytics = json.E("autoAnalytics").getAsJsonObject();
            if (autoAnalytics.has("upload")) {
                JsonObject upload = autoAnalytics.E("upload").getAsJsonObject();
                if (upload.has("free")) {
                    boolean free = upload.E("free").f();
                }
                if (upload.has("paid")) {
                    boolean paid = upload.E("paid").f();
                }
            }
        }
        // From this section only the invite and remove endpoints and the three web endpoints are
        // stored.
        if (json.has("team")) {
            JsonObject team = json.E("team").getAsJsonObject();
            if (team.has("maxTeamNum")) {
                int maxTeamNum = team.E("maxTeamNum").i();
            }
            if (team.has("maxVideoNum")) {
                int maxVideoNum = team.E("maxVideoNum").i();
            }
            if (team.has("maxVideoStorage")) {
                int maxVideoStorage = team.E("maxVideoStorage").i();
            }
            if (team.has("getTeamMembers")) {
                String getTeamMembers = team.E("getTeamMembers").getAsString();
            }
            if (team.has("inviteTeamMember")) {
                String inviteTeamMember = team.E("inviteTeamMember").getAsString();
                this.inviteTeamMember = inviteTeamMember;
            }
            if (team.has("removeTeamMember")) {
                String removeTeamMember = team.E("removeTeamMember").getAsString();
                this.removeTeamMember = removeTeamMember;
            }
            if (team.has("removeTeamMember")) {
                String removeTeamMember = team.E("removeTeamMember").getAsString();
                this.removeTeamMember = removeTeamMember;
            }
            if (team.has("removeTeamMember")) {
                String removeTeamMember = team.E("removeTeamMember").getAsString();
                this.removeTeamMember = removeTeamMember;
            }
            // The web endpoints go to their own fields, separate from the app endpoints above, so
            // the two sets can differ.
            if (team.has("web")) {
                JsonObject web = team.E("web").getAsJsonObject();
                if (web.has("getTeamMembers")) {
                    String getTeamMembers = web.E("getTeamMembers").getAsString();
                    this.webGetTeamMembers = getTeamMembers;
                }
                if (web.has("inviteTeamMember")) {
                    String inviteTeamMember = web.E("inviteTeamMember").getAsString();
                    this.webInviteTeamMember = inviteTeamMember;
                }
                if (web.has("removeTeamMember")) {
                    String removeTeamMember = web.E("removeTeamMember").getAsString();
                    this.webRemoveTeamMember = removeTeamMember;
                }
                if (web.has("updateTeamName")) {
                    String updateTeamName = web.E("updateTeamName").getAsString();
                }
            }
        }
        if (json.has("device")) {
            JsonObject device = json.E("device").getAsJsonObject();
            if (device.has("numAccountShareDevices")) {
                int numAccountShareDevices = device.E("numAccountShareDevices").i();
            }
            if (device.has("forbidDeviceURL")) {
                String forbidDeviceURL = device.E("forbidDeviceURL").getAsString();
            }
        }
        if (json.has("stripe")) {
            JsonObject stripe = json.E("stripe").getAsJsonObject();
            if (stripe.has("createCustomerIfNeeded")) {
                String createCustomerIfNeeded = stripe.E("createCustomerIfNeeded").getAsString();
            }
            if (stripe.has("customerExists")) {
                String customerExists = stripe.E("customerExists").getAsString();
            }
            if (stripe.has("getCustomerInfo")) {
                String getCustomerInfo = stripe.E("getCustomerInfo").getAsString();
            }
            if (stripe.has("updateCard")) {
                String updateCard = stripe.E("updateCard").getAsString();
            }
            if (stripe.has("updateCustomerAddress")) {
                String updateCustomerAddress = stripe.E("updateCustomerAddress").getAsString();
            }
        }
        if (json.has("folder")) {
            JsonObject folder = json.E("folder").getAsJsonObject();
            if (folder.has("create")) {
                String create = folder.E("create").getAsString();
            }
            if (folder.has("update")) {
                String update = folder.E("update").getAsString();
            }
            if (folder.has("delete")) {
                String delete = folder.E("delete").getAsString();
            }
        }
    }
    /**
     * Always appends "/" and the category; a basePath ending in "/" yields a double slash, as
     * "videos/" gives "videos//kendo".
     */
    public void setBasePath(String basePath, String category) {
        this.basePath = basePath + "/" + category;
    }
}
