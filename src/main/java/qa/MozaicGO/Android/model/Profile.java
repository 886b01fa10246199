/*
 * Holds the signed-in user's account fields in one shared in-memory profile, which is loaded from
 * and written to the encrypted preference store, and drives the chain of server calls that signs a
 * user in. getCurrent builds the shared profile on first use, either from stored keys or from
 * anonymous defaults. save and removeStoredLoginCredentials write and clear the same six keys.
 * loginWithUserId runs logout, login, authenticate, an optional device replacement, a profile
 * query and a profile switch, starting each request from the previous one's success callback, and
 * reports through the completion block: null on success, a NetworManager.Error otherwise. logout
 * clears local data and then signs back in with whatever getCurrent now yields.
 */
package qa.MozaicGO.Android.model;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;

import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.AuthanticationHandler;
import qa.MozaicGO.Android.parsing.DeviceHandler;
import qa.MozaicGO.Android.parsing.LoginHandler;
import qa.MozaicGO.Android.parsing.QueryProfileHandler;
import qa.MozaicGO.Android.parsing.SwitchProfileHandler;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CompletionBlock;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Log;

public class Profile {
    /**
     * Adds nothing to CompletionBlock, so a LoginCompletion can be passed wherever the login and
     * logout methods below expect a CompletionBlock.
     */
    public interface LoginCompletion extends CompletionBlock {
    }

    private static final String TAG = "Profile";
    /**
     * Gates most debug logging here; the error logs, the retcode -2 log and the switch-profile
     * country log are written whatever its value.
     */
    private static final boolean D = true;

    /**
     * The profile returned by getCurrent, shared by every caller. It is null until first use and
     * is set back to null by logout so that the next getCurrent rebuilds it. It is
     * package-visible, so other classes in this package can read or replace it directly.
     */
    static Profile sCurrentProfile;

    /**
     * An id equal to this marks the anonymous profile: isAnonymous tests for it, and save refuses
     * to write such a profile.
     */
    private static final String DEFAULT_USER_ID = "default";
    private static final String DEFAULT_PIN_CODE = "1111";

    private String id = "";
    private String name = "";
    private String password = "";
    /**
     * Starts as "1", but a profile loaded from storage takes the stored value, and a missing key
     * gives null rather than "1".
     */
    private String needSubscriberCnfmFlag = "1";
    private String countryCode = null;

    /**
     * Filled from the authentication reply during login and persisted by save, unlike csmip,
     * csmport and vksaddr, which are set from the same reply but never written to preferences.
     */
    private String subscriberID;
    private String csmip, csmport;
    private String vksaddr;

    public String getProvisioningHost() {
        return provisioningHost;
    }

    public void setProvisioningHost(String provisioningHost) {
        this.provisioningHost = provisioningHost;
    }

    /**
     * Only held in memory; neither save nor getCurrent touches it, so it is empty again whenever
     * the shared profile is rebuilt.
     */
    private String provisioningHost;

    public String getSubscriberID() {
        return subscriberID;
    }

    public void setSubscriberID(String subscriberID) {
        this.subscriberID = subscriberID;
    }

    public String getCsmip() {
        return csmip;
    }

    public void setCsmip(String csmip) {
        this.csmip = csmip;
    }

    public String getCsmport() {
        return csmport;
    }

    public void setCsmport(String csmport) {
        this.csmport = csmport;
    }

    public String getVksaddr() {
        return vksaddr;
    }

    public void setVksaddr(String vksaddr) {
        this.vksaddr = vksaddr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNeedSubscriberCnfmFlag() {
        return needSubscriberCnfmFlag;
    }

    public void setNeedSubscriberCnfmFlag(String needSubscriberCnfmFlag) {
        this.needSubscriberCnfmFlag = needSubscriberCnfmFlag;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String c) {
        this.countryCode = c;
    }

    /**
     * Exact, case-sensitive comparison with "QA": "qa" or a null country code gives false. The
     * anonymous defaults set "QA", so a default profile passes.
     */
    public boolean isFromAllowedCountry() {
        return "QA".equals(getCountryCode());
    }

    /**
     * Lazily creates the shared profile. Stored data is used only when both user.id and user.pin
     * are present; if either is missing, every stored key is ignored and the anonymous defaults
     * are used instead.
     */
    public static Profile getCurrent() {
        if (sCurrentProfile == null) {
            sCurrentProfile = new Profile();
            SharedPreferences prefs = CryptoManager.getInstance(MozaicGOApplication.getInstance()).getPrefs();
            String userId = prefs.getString("user.id", null);
            String password = prefs.getString("user.pin", null);
            if (userId != null && password != null) {
                Log.d(TAG, "getCurrent() OK - id exists in prefs");
                sCurrentProfile.id = userId;
                sCurrentProfile.password = password;
                // These four keys are read without checks, so a stored profile can end up with a
                // null name, country, flag or subscriber id; a null country then makes
                // isFromAllowedCountry false.
                sCurrentProfile.name = prefs.getString("user.name", null);
                sCurrentProfile.countryCode = prefs.getString("user.country", null);
                sCurrentProfile.needSubscriberCnfmFlag =
                        prefs.getString("user.needSubscriberCnfmFlag", null);
                sCurrentProfile.subscriberID = prefs.getString("user.subscriberID", null);
            } else {
                Log.d(TAG, "getCurrent() ERR - id not exists in prefs");
                // The defaults exist only in memory; save will not persist them because the id is
                // the anonymous one.
                sCurrentProfile.setId(DEFAULT_USER_ID);
                sCurrentProfile.setPassword(DEFAULT_PIN_CODE);
                sCurrentProfile.setName("User");
                sCurrentProfile.setCountryCode("QA");
            }
        }
        return sCurrentProfile;
    }

    public boolean isAnonymous() {
        return isAnonymousUserId(id);
    }

    /**
     * Lets callers test an id without holding a profile; a null id gives false, since equals is
     * called on the constant.
     */
    public static boolean isAnonymousUserId(String userId) {
        return DEFAULT_USER_ID.equals(userId);
    }

    /**
     * Writes six fields under the user.* keys and uses commit, which writes synchronously before
     * returning. An anonymous profile is never stored, so after a restart getCurrent builds the
     * defaults again.
     */
    public void save() {
        if (!isAnonymous()) {
            SharedPreferences prefs = CryptoManager.getInstance(MozaicGOApplication.getInstance()).getPrefs();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("user.id", id);
            edit.putString("user.pin", password);
            edit.putString("user.name", name);
            edit.putString("user.country", countryCode);
            edit.putString("user.needSubscriberCnfmFlag", needSubscriberCnfmFlag);
            edit.putString("user.subscriberID", subscriberID);
            edit.commit();
        }
    }

    /**
     * Removes exactly the keys save writes. It does not reset sCurrentProfile, so getCurrent keeps
     * returning the in-memory profile until that field is cleared, as logout does.
     */
    public static void removeStoredLoginCredentials() {
        SharedPreferences prefs = CryptoManager.getInstance(MozaicGOApplication.getInstance()).getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("user.id");
        edit.remove("user.pin");
        edit.remove("user.name");
        edit.remove("user.country");
        edit.remove("user.needSubscriberCnfmFlag");
        edit.remove("user.subscriberID");
        edit.commit();
    }

    /**
     * Local data is cleared only after the server accepts the logout; on failure, bookmarks,
     * favorites and stored credentials all stay.
     */
    public static void logout(final CompletionBlock completionBlock) {
        NetworManager manager = new NetworManager();
        manager.addListener(new Requestlistener() {

            @Override
            public void onSuccess(int code, String response) {
                // Deletes all bookmarks and favorites, then the stored credentials, so no data
                // from the previous user survives into the next session.
                SQLUtils.getInstance().removeAllBookmarks();
                SQLUtils.getInstance().removeAllFavorites();
                Profile.removeStoredLoginCredentials();
                // Must come after the credentials are removed: getCurrent then finds no stored id,
                // builds the anonymous defaults, and the block receives the result of that
                // anonymous sign-in rather than a plain logout result.
                sCurrentProfile = null;
                loginWithStoredCredentials(completionBlock);
            }

            @Override
            public void onError(int code, String msg) {
                // A failed logout reports the logout_error string with code 1 and does not sign in
                // again.
                if (completionBlock != null) {
                    completionBlock.onComplete(new NetworManager.Error(MozaicGOApplication.getInstance()
                            .getString(R.string.logout_error), 1));
                }
            }
        }

        );

        // The logout is sent as a POST with the application as context, labelled "Logout".
        manager.addRequest(MozaicRequestBuilder.getLogoutRequest(), RequestMethod.POST,
                MozaicGOApplication.getInstance(), "Logout");
    }

    public static void loginWithStoredCredentials(final CompletionBlock block) {
        if (D)
            Log.d(TAG, "loginWithStoredCredentials()");
        // For a profile built from defaults, this signs in as the anonymous account.
        final Profile p = getCurrent();
        loginWithUserId(p.getId(), p.getPassword(), block);
    }

    public static void loginWithUserId(final String userId, final String password,
                                       final CompletionBlock handler) {
        // Default entry point with five attempts; the count only drops when a device replacement
        // succeeds and the chain restarts.
        loginWithUserId(userId, password, handler, 5);
    }

    /**
     * Shared across calls: it is set false before each scan of the device list and true once a
     * replacement request is sent, so the check after the loop knows whether to report the
     * too-many-devices error itself.
     */
    private static boolean canReplaceDevice = false;

    /**
     * Each failure path calls handler.onComplete with a NetworManager.Error and stops; success
     * arrives as onComplete(null). Trace with the default tries=5: each successful replacement
     * reruns the whole chain with tries-1, so after five replacements the sixth call enters with 0
     * and reports "Unknown error" with code 1 without sending any request.
     */
    public static void loginWithUserId(final String userId, final String password,
                                       final CompletionBlock handler, final int tries) {
        if (D)
            Log.d(TAG, "loginWitUserrId() userId=" + userId);
        // This is the only exit from the replace-and-retry loop when replacements keep succeeding.
        if (tries <= 0) {
            if (D)
                Log.d(TAG, "loginWitUserrId() tries<=0 userId=" + userId);
            if (handler != null) {
                handler.onComplete(new NetworManager.Error("Unknown error", 1));
            }
            return;
        }
        if (D)
            Log.d(TAG, "loginWitUserrId() logout first userId=" + userId);
        // Logout first
        NetworManager manager = new NetworManager();
        // The session is always logged out before login; if this logout fails, onError reports it
        // and login is never attempted.
        manager.addListener(new Requestlistener() {
            @Override
            public void onSuccess(int code, String response) {
                if (D)
                    Log.d(TAG, "onSuccess() logout");
                // Login
                NetworManager manager2 = new NetworManager();
                manager2.addListener(new Requestlistener() {

                    @Override
                    public void onSuccess(int code, String response) {
                        if (D)
                            Log.d(TAG, "onSuccess() login");

                        // A reply carrying retcode -2 only triggers a long toast; the flow does
                        // not stop here, and the same reply is still parsed and used for
                        // authentication.
                        if(response.contains("<retcode>-2</retcode>")){
                            Toast.makeText(MozaicGOApplication.getInstance().getApplicationContext(), "You have reached the maximum number of simutaneous devices connected to the service. Please log out from one of them before you can access the service with this device", Toast.LENGTH_LONG).show();
                            android.util.Log.d(TAG,"onSuccess() login ####### ######## retcode -2 ########");
                        }


                        LoginHandler parser = new LoginHandler();
                        parser.parse(new StringReader(response));
                        // The Login from this reply supplies getEnctytoken, which is passed to the
                        // authentication request below.
                        final Login loginData = parser.getLoginData();

                        final MozaicGOApplication application = MozaicGOApplication.getInstance();
                        // The device's ANDROID_ID is sent as the device identifier in the
                        // authentication request.
                        String udid = Settings.Secure.getString(application.getContentResolver(),
                                Settings.Secure.ANDROID_ID);

                        // Authenticate
                        NetworManager manager3 = new NetworManager();
                        manager3.addListener(new Requestlistener() {

                            @Override
                            public void onSuccess(int code, String response) {
                                if (D)
                                    Log.d(TAG, "onSuccess() authenticate");

                                // The reply's return code decides the path: the one special code
                                // leads to device replacement, "0" continues to the profile query,
                                // and any other value ends in an error.
                                AuthanticationHandler parser = new AuthanticationHandler();
                                parser.parse(new StringReader(response));
                                final Authantication a = parser.getAuthData();
                                // If no authentication data can be parsed, the chain ends with
                                // "Unknown error" and code 1.
                                if (a == null) {
                                    if (handler != null) {
                                        handler.onComplete(new NetworManager.Error("Unknown error", 1));
                                    }
                                    return;
                                }

                                // Check if exceed limit in devices qty
                                // if Yes - Replace
                                if ("33619984".equals(a.getRetretcode())) {
                                    // Get device list

                                    NetworManager manager10 = new NetworManager();
                                    // For this return code the chain asks for userId's device list
                                    // instead of finishing; the code is reported back with the
                                    // err_too_many_dev message when no device can be replaced.
                                    manager10.addListener(new Requestlistener() {
                                        public void onSuccess(int code, String response) {
                                            if (D)
                                                Log.d(TAG, "onSuccess() METHOD_GETDEVICES");
                                            // Parsing response
                                            DeviceHandler respDevice = new DeviceHandler();
                                            // Each callback builds its own parser, so parse state
                                            // is never shared between the nested requests.
                                            respDevice.parse(new StringReader(response));
                                            ArrayList<Device> devices = respDevice.getDevices();
                                            if (D)
                                                Log.d(TAG,
                                                        "onSuccess() METHOD_GETDEVICES przed ifem"
                                                                + (devices != null ? devices.size() : 0));
                                            // An empty or missing list skips the scan and falls
                                            // through to the too-many-devices error after this
                                            // block.
                                            if (devices != null && devices.size() > 0) {
                                                // Reset before every scan because the field is
                                                // static and may still hold true from an earlier
                                                // call.
                                                Profile.canReplaceDevice = false;
                                                // Search for old device
                                                for (Device d1 : devices) {
                                                    if (D)
                                                        Log.d(TAG,
                                                                "onSuccess() METHOD_GETDEVICES loop dev"
                                                                        + " type="
                                                                        + d1.getDeviceType()
                                                                        + " online="
                                                                        + d1.getIsonline()
                                                                        + " name="
                                                                        + d1.getDeviceName());
                                                    // Only the first device whose type is "2" and whose
                                                    // online flag is "0" is replaced. getDeviceType and
                                                    // getIsonline are dereferenced for each device, so
                                                    // both must be non-null.
                                                    if (d1.getDeviceType().equals("2") && d1.getIsonline().equals("0")) {

                                                        Profile.canReplaceDevice = true;

                                                        NetworManager manager19 = new NetworManager();
                                                        manager19.addListener(new Requestlistener() {
                                                            @Override
                                                            public void onSuccess(int code, String response) {
                                                                if (D)
                                                                    Log.d(TAG, "onSuccess() METHOD_REPLACEDEVICE try again");
                                                                // On a successful replacement the whole chain,
                                                                // starting again from logout, is rerun with one try
                                                                // fewer.
                                                                if (tries > 0) {
                                                                    loginWithUserId(userId, password, handler, tries - 1);
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(int code, String msg) {
                                                                if (D)
                                                                    Log.d(TAG, "onError() METHOD_REPLACEDEVICE error="
                                                                            + msg + " code=" + code);
                                                                // A failed replacement ends the attempt with the
                                                                // server's message and code; no further devices are
                                                                // tried.
                                                                if (handler != null) {
                                                                    handler.onComplete(new NetworManager.Error(msg, code));
                                                                }
                                                            }
                                                        });

                                                        // The replacement names the old device's id and the
                                                        // subscriber id taken from this authentication
                                                        // reply.
                                                        manager19.addRequest(MozaicRequestBuilder.getReplaceDeviceListRequest(d1.getDeviceId(), a.getSubscriberid()), RequestMethod.POST,
                                                                application, "ReplaceDevice");
                                                        // Stops after one request, so a single login attempt
                                                        // sends at most one replacement.
                                                        break;
                                                    }
                                                }
                                                if (D)
                                                    Log.d(TAG,
                                                            "onSuccess() 1 max number devices"
                                                                    + " tries=" + tries);
                                                // When a replacement was sent, the handler is not
                                                // called here; the replacement's callbacks, or the
                                                // retried login, report instead.
                                                if (handler != null && !Profile.canReplaceDevice) {
                                                    handler.onComplete(new NetworManager.Error(MozaicGOApplication
                                                            .getInstance().getResources()
                                                            .getString(R.string.err_too_many_dev),
                                                            33619984));
                                                }
                                                return;

                                            }
                                            if (D)
                                                Log.d(TAG, "onSuccess() 2 max number devices tries="
                                                        + tries);
                                            // Reached only when the list was empty or missing, and
                                            // reports the same message and code as the no-match
                                            // case.
                                            if (handler != null) {
                                                handler.onComplete(new NetworManager.Error(
                                                        MozaicGOApplication.getInstance()
                                                                .getResources()
                                                                .getString(R.string.err_too_many_dev),
                                                        33619984));
                                            }
                                        }

                                        // A failure to fetch the device list is passed on with the
                                        // server's message and code.
                                        public void onError(int code, String msg) {
                                            if (D)
                                                Log.d(TAG, "onError() METHOD_GETDEVICES error=" + msg
                                                        + " code=" + code);
                                            if (handler != null) {
                                                handler.onComplete(new NetworManager.Error(msg, code));
                                            }
                                        }
                                    });
                                    manager10.addRequest(MozaicRequestBuilder.getDeviceListRequest(userId), RequestMethod.POST,
                                            application, "GetDeviceList");

                                    return;
                                } else if (!"0".equals(a.getRetretcode())) {
                                    NetworManager.Error error = new NetworManager.Error(a.getRetmsg(),
                                            a.getRetretcode() != null ? Integer.valueOf(a.getRetretcode()) : 1);
                                    if (handler != null) {
                                        handler.onComplete(error);
                                    }
                                    return;
                                }

                                // Save subscriber info
                                final Profile profile = Profile.getCurrent();
                                // Only a "0" code gets here. The credentials and the subscriber
                                // and server fields from the reply are written to the shared
                                // profile in memory; nothing in this chain calls save, so
                                // persisting them is left to the caller.
                                profile.id = userId;
                                profile.password = password;
                                profile.subscriberID = a.getSubscriberid();
                                profile.csmip = a.getCsmip();
                                profile.csmport = a.getCsmport();
                                profile.vksaddr = a.getVksaddr();

                                // Get profiles
                                NetworManager manager4 = new NetworManager();
                                manager4.addListener(new Requestlistener() {

                                    @Override
                                    public void onSuccess(int code, String response) {
                                        if (D)
                                            Log.d(TAG, "onSuccess() METHOD_QUERYPROFILE");

                                        // The query reply may list several profiles, but only the
                                        // first is used.
                                        QueryProfileHandler parser = new QueryProfileHandler();
                                        parser.parse(new StringReader(response));
                                        ArrayList<Profile> profiles = parser.getProfiles();
                                        // The first profile's name replaces the signed-in
                                        // profile's name, and its id and password select it in the
                                        // switch request. An empty or missing list still ends in
                                        // success, onComplete(null), with the name unchanged.
                                        if (profiles != null && profiles.size() > 0) {
                                            profile.name = profiles.get(0).getName();

                                            NetworManager manager6 = new NetworManager();
                                            manager6.addListener(new Requestlistener() {

                                                @Override
                                                public void onSuccess(int code, String response) {
                                                    if (D)
                                                        Log.d(TAG, "onSuccess() METHOD_SWITCHPROFILE response="
                                                                + response);

                                                    SwitchProfileHandler parser = new SwitchProfileHandler();
                                                    parser.parse(new StringReader(response));
                                                    String retCode = parser.getretCode();
                                                    // Success requires a switch return code of exactly
                                                    // "0"; any other numeric code is reported as an
                                                    // error with that number, and a missing code as 1.
                                                    if (retCode != null && retCode.equals("0")) {

                                                        if (handler != null) {
                                                            Log.d(TAG, "onSuccess() METHOD_SWITCHPROFILE Country: " + profile.getCountryCode());
                                                            handler.onComplete(null);
                                                        }
                                                    } else {
                                                        if (D)
                                                            Log.d(TAG, "onSuccess() METHOD_SWITCHPROFILE error code="
                                                                    + retCode);
                                                        if (handler != null) {
                                                            handler.onComplete(new NetworManager.Error("Switch profile error",
                                                                    retCode != null ? Integer.valueOf(retCode) : 1));
                                                        }
                                                    }
                                                }

                                                // A transport failure of the switch is passed on
                                                // with the request's message and code.
                                                @Override
                                                public void onError(int code, String msg) {
                                                    if (D)
                                                        Log.d(TAG, "onError() METHOD_SWITCHPROFILE error="
                                                                + msg + " code=" + code);
                                                    if (handler != null) {
                                                        handler.onComplete(new NetworManager.Error(msg, code));
                                                    }
                                                }
                                            }

                                            );


                                            manager6.addRequest(MozaicRequestBuilder.getSwitchProfileRequest(profiles
                                                    .get(0).getId(), profiles.get(0).getPassword()), RequestMethod.POST,
                                                    application, "SwitchProfile");
                                        } else {
                                            // With no profile to switch to, sign-in is treated as
                                            // complete.
                                            if (handler != null) {
                                                handler.onComplete(null);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        if (D)
                                            Log.d(TAG, "onError() METHOD_QUERYPROFILE error=" + msg
                                                    + " code=" + code);
                                        // A failed profile query ends the chain, but the profile
                                        // fields set above stay in memory.
                                        if (handler != null) {
                                            handler.onComplete(new NetworManager.Error(msg, code));
                                        }
                                    }
                                }

                                );

                                // Sent only after authentication succeeded, with 2 as the query
                                // argument.
                                manager4.addRequest(MozaicRequestBuilder.getQueryProfileRequest(2), RequestMethod.POST,
                                        application, "QueryProfile");
                            }

                            // A failed authentication request reports the request's own message
                            // and code, not a parsed return code.
                            @Override
                            public void onError(int code, String msg) {
                                if (D)
                                    Log.d(TAG, "onError() authenticate error=" + msg + " code="
                                            + code);
                                if (handler != null) {
                                    handler.onComplete(new NetworManager.Error(msg, code));
                                }
                            }
                        }

                        );

                        // Authentication carries the user id, the password, the login reply's
                        // token and the device id.
                        manager3.addRequest(MozaicRequestBuilder.getAuhanticationRequest(application, userId,
                                password, loginData.getEnctytoken(), udid),
                                RequestMethod.POST, application, "Authenticate");
                    }

                    // A failed login request is always logged, whatever the value of D, and passed
                    // on with its message and code.
                    @Override
                    public void onError(int code, String msg) {
                        Log.e(TAG, "onError() login msg=" + msg);
                        if (handler != null) {
                            handler.onComplete(new NetworManager.Error(msg, code));
                        }
                    }
                }

                );

                // Login is a GET for userId; the other requests in this chain are POSTs.
                manager2.addRequest(MozaicRequestBuilder.getLoginRequest(userId), RequestMethod.GET,
                        MozaicGOApplication.getInstance(), "Login");
            }

            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "onError() logout msg=" + msg);
                if (handler != null) {
                    handler.onComplete(new NetworManager.Error(msg, code));
                }
            }
        }

        );

        // This logout request starts the chain; every later step runs from inside the nested
        // callbacks above.
        manager.addRequest(MozaicRequestBuilder.getLogoutRequest(), RequestMethod.POST,
                MozaicGOApplication.getInstance(), "Logout");
    }
}
