package accel.sdk.core.vendor;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the accel vendor's account, product and trial service (not rebuilt). Sign-in takes any non-empty
 * token; every user is unpaid and a trial is refused, unless a test itself calls setTrialGranted.
 */
public final class VendorService {

    public static final int OK = 0;
    public static final int NOT_SIGNED_IN = 1;
    public static final int TRIAL_REFUSED = 3;

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Integer> refreshes = new HashMap<>();
    private static boolean trialGranted;

    private VendorService() {
    }

    /** For tests only: lets the trial stand-in grant trials. */
    public static synchronized void setTrialGranted(boolean granted) {
        trialGranted = granted;
    }

    /** Signs a game user in: {deviceId, appId, channelId}, or null for an empty token. */
    public static synchronized String[] login(String userId, String gameId, String token) {
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            return null;
        }
        tokens.put(userId, token);
        return new String[]{"device-" + Integer.toHexString(userId.hashCode()), gameId, "vendor"};
    }

    public static synchronized int loginByVendorToken(String userId, byte[] token) {
        if (userId == null || token == null || token.length == 0) {
            return NOT_SIGNED_IN;
        }
        tokens.put(userId, "vendor-" + Integer.toHexString(java.util.Arrays.hashCode(token)));
        return OK;
    }

    /** The vendor account of a signed-in user: {vendorUserId, vendorToken, appId}, or null. */
    public static synchronized String[] vendorUser(String userId, String appId, boolean refresh) {
        String token = tokens.get(userId);
        if (token == null) {
            return null;
        }
        int n = refresh ? refreshes.merge(userId, 1, Integer::sum) : refreshes.getOrDefault(userId, 0);
        return new String[]{"v-" + userId, Integer.toHexString((token + n).hashCode()), appId};
    }

    /** The billing state: always "unpaid" here. */
    public static synchronized String userState(String userId) {
        return tokens.containsKey(userId) ? "unpaid" : "signed-out";
    }

    public static synchronized int requestTrial(String userId) {
        if (!tokens.containsKey(userId)) {
            return NOT_SIGNED_IN;
        }
        return trialGranted ? OK : TRIAL_REFUSED;
    }

    /** {accessToken, refreshToken, openId, expiresIn} for a signed-in user, or null. */
    public static synchronized String[] thirdPartyAuth(String userId) {
        String token = tokens.get(userId);
        if (token == null) {
            return null;
        }
        return new String[]{"at-" + Integer.toHexString(token.hashCode()), "rt-" + Integer.toHexString(userId.hashCode()),
                "open-" + userId, "7200"};
    }

    /** The products on sale as JSON {"products": [...]}, only those whose pay type is in the list (all if empty). */
    public static synchronized String products(String userId, String payTypeWhiteList) {
        if (!tokens.containsKey(userId)) {
            return null;
        }
        String[][] all = {{"1", "month", "1800", "wechat"}, {"2", "season", "4500", "alipay"}, {"3", "year", "16800", "wechat"}};
        StringBuilder json = new StringBuilder("{\"products\":[");
        String sep = "";
        for (String[] p : all) {
            if (payTypeWhiteList == null || payTypeWhiteList.isEmpty() || ("," + payTypeWhiteList + ",").contains("," + p[3] + ",")) {
                json.append(sep).append("{\"type\":").append(p[0]).append(",\"name\":\"").append(p[1])
                        .append("\",\"price\":").append(p[2]).append(",\"payType\":\"").append(p[3]).append("\"}");
                sep = ",";
            }
        }
        return json.append("]}").toString();
    }
}
