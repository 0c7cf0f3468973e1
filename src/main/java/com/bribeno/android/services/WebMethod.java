/*
 * Wraps each backend endpoint in a public method that builds form parameters and, where the
 * endpoint needs it, an x-access-token header, then starts an AsyncTask on the shared thread pool.
 * Plain calls go through BackProcess, which POSTs URL-encoded text over HTTPS in callWebService.
 * Upload calls fill a MultipartUtility on the calling thread and hand it to BackProcessUploadFile,
 * which sends it in the background. Both tasks parse the reply with Gson into a new instance of
 * the caller's template object's class and pair it with one of four status codes. On the main
 * thread, onPostExecute turns that code into onSuccess, onTokenExpired or onFailed on the caller's
 * InterfaceWebResponse.
 */
package com.bribeno.android.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.bribeno.android.R;
import com.bribeno.android.interfaces.InterfaceWebResponse;
import com.bribeno.android.ui.account.models.PhotoList;
import com.bribeno.android.utils.RealPathUtil;
import com.bribeno.android.utils.StaticData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The only instance state is the context, the Gson instance and the base URL, and each call builds
 * its own task. One WebMethod can therefore run several requests at once, and their callbacks
 * arrive in whatever order the requests finish.
 */
public class WebMethod {
    /**
     * Status codes passed as the tuple's second element from the background step to onPostExecute.
     * onPostExecute tests for NO_INTERNET, FAILED and TOKEN_EXPIRED and sends any other value to
     * onSuccess, so SUCCESS is also the fallback branch.
     */
    private final int SUCCESS = 1;
    private final int TOKEN_EXPIRED = 2;
    private final int NO_INTERNET = 3;
    private final int FAILED = 4;

    /**
     * Used off the main thread for the connectivity service and on the main thread to load the
     * failure strings shown to the caller.
     */
    private Context mContext;
    /**
     * One Gson instance is shared by every task of this object. Gson instances are thread-safe, so
     * parallel tasks can use it at the same time.
     */
    private Gson mGson;

    /**
     * Any Context works for the system service and string resources used here. Passing an Activity
     * keeps it referenced until every task started from this object has finished.
     */
    public WebMethod(Context activity) {
        mContext = activity;
        mGson = new Gson();
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then yields
     * null. It returns true while a connection is still being set up, so a request can pass this
     * check and still fail later, which ends as FAILED rather than NO_INTERNET.
     */
    private boolean check_Internet() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    // API Call
    private TwoTuple<Object, Integer> callWebService(String mStringUrl,
                                                     HashMap<String, String> headers, String post_data, Object mObject) {
        // The connectivity check runs before anything is built, so an offline call returns the
        // caller's template object unchanged, paired with NO_INTERNET.
        boolean mIsInternetPresent = check_Internet();
        HttpsURLConnection conn = null;
        BufferedReader in = null;
        Object mResponseData = null;
        if (!mIsInternetPresent) {
            return new TwoTuple(mObject, NO_INTERNET);
        }
        try {
            // Creates a blank instance of the template's class. The class needs an accessible
            // no-argument constructor. If it has none, or mObject is null, the exception lands in
            // the catch block and the call reports FAILED.
            mResponseData = mObject.getClass().newInstance();
            URL url = new URL(mStringUrl);

            // An https base URL yields an HttpsURLConnection. An http base URL yields a plain
            // HttpURLConnection, and this cast then throws ClassCastException, which also becomes
            // FAILED.
            conn = (HttpsURLConnection) url.openConnection();
            // Set before the caller's headers are added. A "Content-Type" entry in the header map
            // would be appended as a second value, not replace this one.
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // Every map entry is added as a request header. Calls that need authentication put
            // "x-access-token" here, and calls made through the four-argument BackProcess
            // constructor pass an empty map, so they send no extra header.
            for (String key : headers.keySet()) {
                conn.addRequestProperty(key, headers.get(key));
            }
            // Every endpoint in this class is called with POST, even the ones that only read
            // lists. setDoOutput(true) lets a body be written afterwards.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            StaticData.Companion.myLog("Web : URL ", mStringUrl);
            StaticData.Companion.myLog("Web : I/O", post_data);
            // With an empty string the body is skipped and the POST goes out with no content. The
            // shown callers always have at least one parameter, so they always write a body.
            if (post_data.length() > 0) {
                OutputStreamWriter out = new OutputStreamWriter(
                        conn.getOutputStream());

                out.write(post_data);
                out.flush();
                out.close();
            }

            // Reading the input stream is what actually sends the request and waits for the reply.
            // HttpURLConnection throws an IOException here for status codes of 400 and above, so a
            // server error reply becomes FAILED instead of reaching Gson.
            StringBuilder sb = new StringBuilder();
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line = "";

            // Lines are joined with "\n" after each one, so the text ends with a newline. Both
            // JSON parsers below ignore the extra whitespace.
            while ((line = in.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            String sbs = sb.toString();
            StaticData.Companion.myLog("Web : RESPONSE ", sbs);
            // Gson maps the reply onto the template's class. A body that is not valid JSON for
            // that class throws, and the catch block then returns the original template object,
            // not the blank instance.
            mResponseData = mGson.fromJson(sbs, mResponseData.getClass());
            conn.disconnect();
            // The same text is parsed a second time as a generic JSONObject only to look at the
            // "message" field. A reply that is a JSON array passes Gson when the class fits, but
            // fails here and returns FAILED.
            JSONObject jsonobject = new JSONObject(sbs);

            // isNull is true both when "message" is missing and when it holds JSON null, so only
            // replies with a real message value get the token check.
            if (!jsonobject.isNull("message")) {
                // This is a substring test and it is case-sensitive. For example,
                // {"message":"Token expired, please login"} gives TOKEN_EXPIRED, while "token
                // expired" in lower case falls through to SUCCESS. The parsed object is returned
                // either way, so the caller still gets the reply's fields.
                if (jsonobject.get("message").toString().contains("Token expired")) {
                    return new TwoTuple(mResponseData, TOKEN_EXPIRED);
                }
            }
        } catch (Exception e) {
            // Any failure in the try block, including I/O, parsing and reflection errors, ends up
            // here, and the caller receives its own template object with FAILED.
            e.printStackTrace();
            return new TwoTuple(mObject, FAILED);
        }
        // Reached for every reply that parsed and carried no token-expired message. The server's
        // own success or error flags inside the JSON are left for the caller to read from the
        // returned object.
        return new TwoTuple(mResponseData, SUCCESS);
    }

    /**
     * Builds key=value pairs joined by "&". Keys are appended exactly as given, without encoding.
     * Pairs come out in HashMap iteration order, which is unspecified, so {user_id=7, type=a} may
     * give "user_id=7&type=a" or "type=a&user_id=7". An empty map gives "", and callWebService
     * then sends no body.
     */
    private String getEncodedData(Map<String, String> data) {
        StringBuilder sb = new StringBuilder();
        for (String key : data.keySet()) {
            String value = data.get(key);
            // The "&" is written only once something is already in the buffer, so it goes between
            // pairs and never before the first or after the last.
            if (sb.length() > 0)
                sb.append("&");
            // Each value is percent-encoded (UTF-8), so "+", "&", "=" and "%" in user text reach the
            // server as typed. Example: value "a+b c" is sent as "a%2Bb%20c". A null value is sent as
            // the text "null".
            sb.append(key).append("=").append(Uri.encode(value));
        }
        return sb.toString();
    }

    // Back Process
    private class BackProcess extends AsyncTask<String, Void, TwoTuple<Object, Integer>> {
        /**
         * Request inputs are stored in fields when the task is built, because doInBackground
         * ignores its varargs. executeAsyncTask only ever passes "" to it.
         */
        String mStringUrl, mStringData;
        InterfaceWebResponse mInterfaceWebResponse;
        Object mObject;
        HashMap<String, String> headers;

        /**
         * Used by calls that need authentication. The map is kept as given and read later on the
         * worker thread, so the caller should not change it after the task starts.
         */
        private BackProcess(String url, HashMap<String, String> headers, String post_data,
                            Object mObj, InterfaceWebResponse mResponse) {
            this.mStringUrl = url;
            this.mStringData = post_data;
            this.mObject = mObj;
            this.headers = headers;
            mInterfaceWebResponse = mResponse;
        }

        /**
         * Used by the login, OTP and social registration calls. It gives the task an empty header
         * map so callWebService can loop over it without a null check.
         */
        private BackProcess(String url, String post_data, Object mObj, InterfaceWebResponse mResponse) {
            this.mStringUrl = url;
            this.mStringData = post_data;
            this.mObject = mObj;
            this.headers = new HashMap<>();
            mInterfaceWebResponse = mResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a pool thread and does the whole request synchronously through callWebService,
         * which catches its own exceptions and always returns a tuple.
         */
        @Override
        protected TwoTuple<Object, Integer> doInBackground(String... params) {
            return callWebService(mStringUrl, headers, mStringData, mObject);
        }

        /**
         * Runs on the main thread, so the callbacks can touch views. NO_INTERNET and FAILED both
         * call onFailed with a localized string and false. TOKEN_EXPIRED and success both pass the
         * parsed object on.
         */
        @Override
        protected void onPostExecute(final TwoTuple<Object, Integer> response) {
            try {
                // second() is unboxed to int for each comparison, so the Integer it returns must
                // not be null. If it is, the resulting NullPointerException goes to the catch
                // below.
                if (response.second() == NO_INTERNET) {
                    mInterfaceWebResponse.onFailed(mContext.getResources().getString(R.string.validation_no_internet), false);
                } else if (response.second() == FAILED) {
                    mInterfaceWebResponse.onFailed(mContext.getResources().getString(R.string.validation_failed), false);
                } else if (response.second() == TOKEN_EXPIRED) {
                    mInterfaceWebResponse.onTokenExpired(response.first());
                } else {
                    mInterfaceWebResponse.onSuccess(response.first());
                }
            } catch (Exception e) {
                // A callback that throws makes this handler call onFailed as well. The same
                // listener can therefore receive onSuccess and then onFailed for one request.
                mInterfaceWebResponse.onFailed(mContext.getResources().getString(R.string.validation_failed), false);
                e.printStackTrace();
            }
        }
    }

    /**
     * Upload counterpart of BackProcess. The multipart request is fully built before the task
     * starts, and this task only sends it and interprets the reply with the same status rules as
     * callWebService.
     */
    private class BackProcessUploadFile extends AsyncTask<String, Void, TwoTuple<Object, Integer>> {
        InterfaceWebResponse mInterfaceWebResponse;
        Object mObject;
        String mStringData;
        MultipartUtility mMultipartUtility;

        /**
         * multipart can be null when building it threw an IOException in the calling method.
         * finish then throws in doInBackground and the call reports FAILED.
         */
        private BackProcessUploadFile(MultipartUtility mMultipartUtility, String post_data, Object mObj, InterfaceWebResponse mResponse) {
            this.mMultipartUtility = mMultipartUtility;
            this.mStringData = post_data;
            this.mObject = mObj;
            mInterfaceWebResponse = mResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a pool thread. The body here follows callWebService: connectivity check, blank
         * instance, send, Gson parse, JSONObject parse and token check. The request itself is sent
         * by MultipartUtility.finish instead of an HttpsURLConnection.
         */
        @Override
        protected TwoTuple<Object, Integer> doInBackground(String... params) {
            try {
                // Checked before anything is sent, so an offline upload never calls finish and
                // hands back the untouched template object with NO_INTERNET.
                boolean mIsInternetPresent = check_Internet();
                if (!mIsInternetPresent) {
                    return new TwoTuple(mObject, NO_INTERNET);
                }
                // mObject is replaced by a blank instance of the same class. From here on every
                // returned tuple, including FAILED, carries this new object or the parsed reply,
                // not the caller's template.
                mObject = mObject.getClass().newInstance();
                // Only the first element of the returned list is parsed below. An empty list
                // throws IndexOutOfBoundsException and the call reports FAILED.
                List<String> response = mMultipartUtility.finish();

                StaticData.Companion.myLog("Web : RESPONSE ", response.toString());
                // Gson parses the first element of the list into the template's class. An element
                // that is not valid JSON for that class throws and leads to FAILED.
                mObject = mGson.fromJson(response.get(0), mObject.getClass());

                // Parsed again as a generic JSONObject only to check "message", using the same
                // case-sensitive "Token expired" substring rule as callWebService.
                JSONObject jsonobject = new JSONObject(response.get(0));

                if (!jsonobject.isNull("message")) {
                    if (jsonobject.get("message").toString().contains("Token expired")) {
                        return new TwoTuple(mObject, TOKEN_EXPIRED);
                    }
                }
                // This second log line runs only on the success path, after the token check.
                StaticData.Companion.myLog("Web : RESPONSE ", response.get(0));
            } catch (Exception e) {
                e.printStackTrace();
                return new TwoTuple(mObject, FAILED);
            }
            return new TwoTuple(mObject, SUCCESS);
        }

        /**
         * Same dispatch as BackProcess.onPostExecute. An exception thrown while dispatching is
         * only printed, and no further callback runs for that upload.
         */
        @Override
        protected void onPostExecute(final TwoTuple<Object, Integer> response) {
            try {
                if (response.second() == NO_INTERNET) {
                    mInterfaceWebResponse.onFailed(mContext.getResources().getString(R.string.validation_no_internet), false);
                } else if (response.second() == FAILED) {
                    mInterfaceWebResponse.onFailed(mContext.getResources().getString(R.string.validation_failed), false);
                } else if (response.second() == TOKEN_EXPIRED) {
                    mInterfaceWebResponse.onTokenExpired(response.first());
                } else {
                    mInterfaceWebResponse.onSuccess(response.first());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Generic helper that starts a task on AsyncTask.THREAD_POOL_EXECUTOR. The type parameters tie
     * the varargs type to the task's Params type, and the unchecked warning comes from the generic
     * varargs array.
     */
    @SuppressWarnings("unchecked")
    private static <P, T extends AsyncTask<P, ?, ?>> void executeAsyncTask(
            T asyncTask, P... param) {
        // Using the thread pool lets several requests run in parallel. Plain execute would queue
        // them one after another on the serial executor. Tasks must be started from the main
        // thread for onPostExecute to run there.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
    }

    /*
    ******************************** *** START *** API Calling Method ***********************************
     */

    // The system property "bribeno.backend" points the app at another backend (e.g. a local stand-in).
    private String mStringWSMainURL = System.getProperty("bribeno.backend", "https://services.appbackend.example/");

    /**
     * Starts registration with the mobile number under a fixed registration_type. No token header
     * is sent, since the user has none yet. The reply is parsed into mObject's class.
     */
    public void callLoginAPI(String mobile, Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/register";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("registration_type", "mobile_email_otp");
        postParams.put("mobile", mobile);
        mStringPostData = getEncodedData(postParams);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Asks the server for a new OTP for user_id. The caller-supplied type is sent as given, and no
     * token header is added.
     */
    public void callResendOtpAPI(String type, String user_id, Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/otp/generate";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("type", type);
        postParams.put("user_id", user_id);
        mStringPostData = getEncodedData(postParams);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Registers through a social profile with fixed registration_type, device_type and
     * social_media_type values, without a token. The URL ends in "?" with nothing after it, and
     * the fields themselves travel in the POST body.
     */
    public void callFacebookLoginAPI(String name, String email, String social_media_profile_id, String device_token,
                                     Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/register?";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("registration_type", "social_profile");
        postParams.put("name", name);
        postParams.put("email", email);
        postParams.put("social_media_profile_id", social_media_profile_id);
        postParams.put("device_token", device_token);
        postParams.put("device_type", "android");
        postParams.put("social_media_type", "facebook");
        mStringPostData = getEncodedData(postParams);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Sends the OTP together with the device token and a fixed device_type "android". No token
     * header is sent, as this call comes before a session token exists.
     */
    public void callVerifyOTPAPI(String type, String user_id, String otp_code, String device_token,
                                 Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/otp/verify";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("type", type);
        postParams.put("user_id", user_id);
        postParams.put("otp_code", otp_code);
        postParams.put("device_token", device_token);
        postParams.put("device_type", "android");
        mStringPostData = getEncodedData(postParams);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Template for most authenticated calls below: user_id in the body and the session token in
     * the x-access-token header. A TOKEN_EXPIRED reply reaches the listener through
     * onTokenExpired.
     */
    public void getUserAccount(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/details/getbyuserid";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * The field name is chosen by the caller. If key is "user_id" or "reason", put overwrites that
     * entry, so the caller's value wins and only one pair is sent for that name.
     */
    public void setUserAccount(String user_id, String token, String key, String value, String reason,
                               Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/set/account";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("reason", reason);
        postParams.put(key, value);
        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * isLink true sends action_type "link" and false sends "unlink". Both cases post to the same
     * endpoint with the same fb_id.
     */
    public void setFBLinked(String user_id, String token, String fb_id, boolean isLink,
                            Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/link/fbaccount";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("fb_id", fb_id);
        postParams.put("action_type", isLink ? "link" : "unlink");

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        mStringPostData = getEncodedData(postParams);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Sends only user_id with the token header. The listener decides what to clear locally,
     * because this method changes no local state.
     */
    public void callLogout(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/logout";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * reason is always sent empty, so the body contains "reason=" with no value next to user_id.
     */
    public void callDeleteAccount(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/account/deactivate";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("reason", "");

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Text-only feedback as URL-encoded form data. The overload below sends the same four fields
     * as multipart, together with images.
     */
    public void callFeedbackAndHelp(String user_id, String token, String type, String email, String message,
                                    Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/help-feedback";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("type", type);
        postParams.put("email_id", email);
        postParams.put("message", message);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Each PhotoList entry's image data is resolved to a file path through RealPathUtil and
     * attached as a separate part, all under the name "image_file". An empty list sends only the
     * four text fields.
     */
    public void callFeedbackAndHelp(String user_id, String token, String type, String email, String message, ArrayList<PhotoList> list,
                                    Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/help-feedback";

        // The token goes to the MultipartUtility constructor instead of a header map. If any step
        // here throws an IOException, the request is abandoned partway and multipart may stay
        // null, which makes the upload task report FAILED.
        MultipartUtility multipart = null;
        try {
            multipart = new MultipartUtility(mURL, token);
            multipart.addFormField("user_id", user_id);
            multipart.addFormField("type", type);
            multipart.addFormField("email_id", email);
            multipart.addFormField("message", message);

            for(int i=0; i<list.size(); i++) {
                String path = RealPathUtil.getRealPath(mContext, list.get(i).getImageData());
                File imageFile = new File(path);
                multipart.addFilePart("image_file", "image/*", imageFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebMethod.BackProcessUploadFile mBackProcess = new WebMethod.BackProcessUploadFile(multipart, "", mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Returns the country list for the user. Like the other list calls, it is a POST with user_id
     * in the body.
     */
    public void getCountryList(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/get/country-list";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * The parameter zipCode is sent under the lowercase key "zipcode" together with country_id.
     */
    public void getCityDetails(String user_id, String token, String country_id, String zipCode, Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/get/city";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("country_id", country_id);
        postParams.put("zipcode", zipCode);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Single-field profile update. A key equal to "user_id" replaces the user_id entry, so the
     * body still holds one user_id pair.
     */
    public void setBasicInfo(String user_id, String token, String key, String value, Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/update/profile-basic-info";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put(key, value);
        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Two caller-chosen fields on the same profile endpoint. If key_1 equals key_2, the HashMap
     * keeps only value_2.
     */
    public void setNameAndOccupation(String user_id, String token, String key_1, String value_1, String key_2, String value_2,
                                     Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/update/profile-basic-info";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put(key_1, value_1);
        postParams.put(key_2, value_2);
        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Three caller-chosen fields on the profile endpoint. Duplicate keys collapse, and for any
     * repeated name the later value wins.
     */
    public void setCity(String user_id, String token, String key_1, String value_1,
                        String key_2, String value_2, String key_3, String value_3,
                        Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/update/profile-basic-info";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put(key_1, value_1);
        postParams.put(key_2, value_2);
        postParams.put(key_3, value_3);
        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Four-field variant of the profile update. The keys go into one HashMap in order 1 to 4, so
     * for a repeated name the value from the highest-numbered argument is sent.
     */
    public void setBasicInf(String user_id, String token, String key_1, String value_1, String key_2, String value_2, String key_3, String value_3, String key_4, String value_4, Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/update/profile-basic-info";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        postParams.put(key_1, value_1);
        postParams.put(key_2, value_2);
        postParams.put(key_3, value_3);
        postParams.put(key_4, value_4);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Fetches the caller's own profile with the standard user_id body and token header.
     */
    public void getMyProfile(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/get-my-profile";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Shared list endpoint. type selects which list the server returns, and the reply is parsed
     * into whatever class the caller's template object has.
     */
    public void getCommonList(String user_id, String token, String type, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/get/allotherdetails";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("type", type);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Returns the list of songs available to pick from, using only user_id and the token.
     */
    public void getAnthemSongList(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/spotify/songlist";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * song_name is percent-encoded by getEncodedData, so spaces and symbols in the search text are
     * sent correctly.
     */
    public void searchAnthemSongList(String user_id, String token, String song_name, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/spotify/search";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("song_name", song_name);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Removes the song identified by song_id from the user's profile.
     */
    public void deleteAnthemSong(String user_id, String token, String song_id, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/delete/anthemsong";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("song_id", song_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * All four song fields are sent as given. A null one is sent as the text "null".
     */
    public void setMyAnthemSong(String user_id, String token, String song_id, String song_url, String song_name, String artist_name, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/set/anthemsong";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("song_id", song_id);
        postParams.put("song_url", song_url);
        postParams.put("song_name", song_name);
        postParams.put("artist_name", artist_name);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Preference counterpart of getCommonList, on its own endpoint. type selects the list.
     */
    public void getPreferenceList(String user_id, String token, String type, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/get/allotherpreferences";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("type", type);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * One caller-named preference field. A key of "user_id" overwrites the user's id in the body.
     */
    public void setPreference(String user_id, String token, String key, String value, Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/update/user-preferences";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put(key, value);
        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Two-field overload on the same preferences endpoint. Equal keys leave only value_2 in the
     * body.
     */
    public void setPreference(String user_id, String token, String key_1, String value_1, String key_2, String value_2,
                              Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/update/user-preferences";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put(key_1, value_1);
        postParams.put(key_2, value_2);
        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Fetches the question list with the standard authenticated user_id body.
     */
    public void getQuestionList(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/get/question";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Fetches the extra gender types using only user_id and the token.
     */
    public void getGenderExtraTypeList(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/get/gender-extra-types";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Fetches the reasons offered when deactivating a profile. The reason later sent by
     * callDeleteAccount is always empty.
     */
    public void getDeactiveReasonList(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/get/profile-deactive-reason";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * order is sent as one encoded string under image_id_list_order. Its format is set by the
     * caller, and any commas or other separators are percent-encoded.
     */
    public void setPhotoListOrder(String user_id, String token, String order, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/update/image-list-order";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("image_id_list_order", order);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Same pattern as setPhotoListOrder, but for profile summaries, under summary_id_list_order.
     */
    public void setSummaryListOrder(String user_id, String token, String order, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/update/summary-list-order";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("summary_id_list_order", order);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Text-only answer sent as URL-encoded form data with answer_type fixed to "text".
     * addQuestionSummary sends the same fields as multipart when audio is involved.
     */
    public void addQuestionTextSummary(String user_id, String token, String summary_id, String question_id, String text_answer, Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/add-update/profile-summary";
        String mStringPostData;

        Map<String ,String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("summary_id", summary_id);
        postParams.put("question_id", question_id);
        postParams.put("answer_type", "text");
        postParams.put("text_answer", text_answer);
        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Posts to the image-caption endpoint that addMyPhoto uses for uploads. Only image_id and a
     * caller-named flag set to "yes" are sent, and summary_id is sent under the key "image_id".
     */
    public void deletePhoto(String user_id, String token, String summary_id, String type, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/add-update/image-caption";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("image_id", summary_id);
        postParams.put(type, "yes");


        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Same flag approach as deletePhoto, on the profile-summary endpoint: the field named by type
     * is sent with the value "yes".
     */
    public void deleteSummaryItem(String user_id, String token, String summary_id, String type,
                                  Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/add-update/profile-summary";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("summary_id", summary_id);
        postParams.put(type, "yes");

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Unlike deleteSummaryItem, this uses a dedicated delete endpoint and needs only summary_id.
     */
    public void deleteSummary(String user_id, String token, String summary_id, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/delete/profile-summary";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("summary_id", summary_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Removes the about recording through its own endpoint, separate from the upload in
     * setAboutMeAPI.
     */
    public void removeAboutMeAPI(String user_id, String token, Object mObject,
                                 InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/delete/about";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * The audio file is attached only when audio_path is a non-empty local path. A path containing
     * "http" is treated as already on the server, so then only user_id is sent.
     */
    public void setAboutMeAPI(String user_id, String token, String audio_path, Object mObject,
                              InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/set/about";

        MultipartUtility multipart = null;
        try {
            multipart = new MultipartUtility(mURL, token);
            multipart.addFormField("user_id", user_id);

            if(!(audio_path.isEmpty() || audio_path.contains("http"))) {
                File audioFile = new File(audio_path);
                multipart.addFilePart("about_file", "audio/*", audioFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebMethod.BackProcessUploadFile mBackProcess = new WebMethod.BackProcessUploadFile(multipart, "", mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Every part depends on its path: a new local image is sent with its camera and type flags,
     * the original image is sent on its own test, and the caption is sent as text or as a new
     * audio file.
     */
    public void addMyPhoto (String user_id, String token, String image_id, String is_from_camera,
                            String image_type, String caption_type, String caption_text_message,
                            String image_path, String original_path, String audio_path, Object mObject,
                            InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/add-update/image-caption";

        MultipartUtility multipart = null;
        try {
            multipart = new MultipartUtility(mURL, token);

            multipart.addFormField("user_id", user_id);
            multipart.addFormField("image_id", image_id);

            // is_camera_captured and image_type are sent only together with a new local image, so
            // an edit that keeps a remote image omits them.
            if(!(image_path.isEmpty() || image_path.contains("http"))) {
                File imageFile = new File(image_path);
                multipart.addFormField("is_camera_captured", is_from_camera);
                multipart.addFormField("image_type", image_type);
                multipart.addFilePart("image_file", "image/*", imageFile);
            }

            // original_path is tested separately. A new cropped image with an already uploaded
            // original sends only image_file.
            if(!(original_path.isEmpty() || original_path.contains("http"))) {
                File originalFile = new File(original_path);
                multipart.addFilePart("original_image", "image/*", originalFile);
            }

            // A "text" caption in any letter case always sends caption_type and the message. Any
            // other caption_type is sent only when a new audio file goes with it.
            if(caption_type.equalsIgnoreCase("text")) {
                multipart.addFormField("caption_type", caption_type);
                multipart.addFormField("caption_text_message", caption_text_message);
            } else {
                // Besides empty and "http" paths, a path containing "uploads/summary-audio" counts
                // as already uploaded. In that case neither caption_type nor caption_file is sent.
                if(!(audio_path.isEmpty() || audio_path.contains("http") || audio_path.contains("uploads/summary-audio"))) {
                    File audioFile = new File(audio_path);
                    multipart.addFormField("caption_type", caption_type);
                    multipart.addFilePart("caption_file", "audio/*", audioFile);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebMethod.BackProcessUploadFile mBackProcess = new WebMethod.BackProcessUploadFile(multipart, "", mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Multipart answer upload. A "text" answer_type in any case sends text_answer. Any other type
     * attaches audio_path as answer_file without the empty or remote checks that addMyPhoto uses.
     */
    public void addQuestionSummary (String user_id, String token, String summary_id, String question_id,
                                    String answer_type, String text_answer, String audio_path, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/add-update/profile-summary";

        MultipartUtility multipart = null;
        try {
            multipart = new MultipartUtility(mURL, token);
            multipart.addFormField("user_id", user_id);
            multipart.addFormField("summary_id", summary_id);
            multipart.addFormField("question_id", question_id);
            multipart.addFormField("answer_type", answer_type);

            if(answer_type.equalsIgnoreCase("text")) {
                multipart.addFormField("text_answer", text_answer);
            } else {
                File audioFile = new File(audio_path);
                multipart.addFilePart("answer_file", "audio/*", audioFile);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        WebMethod.BackProcessUploadFile mBackProcess = new WebMethod.BackProcessUploadFile(multipart, "", mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Fetches the conversation between user_id and match_user_id with the standard token header.
     */
    public void getConversationList(String user_id, String token, String match_user_id, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/profile/get-conversation-details";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("match_user_id", match_user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    public void sendConversationMessage(String user_id, String token, String match_user_id, String message_type, String file_path, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/send/message";

        MultipartUtility multipart = null;
        try {
            multipart = new MultipartUtility(mURL, token);
            multipart.addFormField("user_id", user_id);
            multipart.addFormField("match_user_id", match_user_id);
            multipart.addFormField("message_type", message_type);

            File mFile = new File(file_path);
            if(message_type.equalsIgnoreCase("audio")) {
                multipart.addFilePart("audio", "audio/*", mFile);
            } else {
                multipart.addFilePart("video", "video/*", mFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebMethod.BackProcessUploadFile mBackProcess = new WebMethod.BackProcessUploadFile(multipart, "", mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Fetches the report reasons. Their ids are used by sendReportUser as report_reason_id.
     */
    public void getReportReasonList(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/profile/report-reason-list";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Sends the chosen reason id and free-text reason for opposite_user_id. Both reason fields are
     * percent-encoded.
     */
    public void sendReportUser(String user_id, String token, String opposite_user_id, String report_reason_id, String reason,
                               Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/profile/report";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("opposite_user_id", opposite_user_id);
        postParams.put("report_reason_id", report_reason_id);
        postParams.put("reason", reason);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Fetches the discovery list from the premium user-list endpoint using only user_id.
     */
    public void getDiscoveryList(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/premium/user-list";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * bio_id is sent under the key "bio_id_image_id". type tells the server which kind of item the
     * id refers to, and addAboutReactionLike reuses this endpoint with fixed values.
     */
    public void addReaction(String user_id, String token, String opposite_user_id,
                            String emoji_id, String bio_id, String type, Object mObject,
                            InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/profile/add-reaction";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("opposite_user_id", opposite_user_id);
        postParams.put("emoji_id", emoji_id);
        postParams.put("bio_id_image_id", bio_id);
        postParams.put("type", type);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Sends a like with an optional comment. comments is sent even when empty, which gives
     * "comments=".
     */
    public void addLikeProfile(String user_id, String token, String opposite_user_id,
                               String bio_id, String like_type, String comments, String type,
                               Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/profile/like-profile";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("opposite_user_id", opposite_user_id);
        postParams.put("bio_id_image_id", bio_id);
        postParams.put("like_type", like_type);
        postParams.put("comments", comments);
        postParams.put("type", type);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Records one swipe on opposite_user_id by posting the two user ids.
     */
    public void swipeCountUpdateAPI(String user_id, String token, String opposite_user_id,
                                    Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/add/normal-user-swipe";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("opposite_user_id", opposite_user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Posts to the disappear endpoint with disappear_type fixed to "dislike".
     */
    public void addDisLikeProfile(String user_id, String token, String opposite_user_id, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/disappear";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("opposite_user_id", opposite_user_id);
        postParams.put("disappear_type", "dislike");

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Posts only user_id to reset-disappear. The caller reloads its list afterwards if it needs
     * to.
     */
    public void resetDiscoverAPI(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/reset-disappear";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * The body holds only user_id, and the notes parameter is not sent.
     */
    public void getMoreLikesAPI(String user_id, String token, String notes, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/update/note-for-view-more-profile";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Fetches premium plans. The endpoint path is used exactly as the server defines it.
     */
    public void getPremiumPlanList(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/get/primimum/primimum-list";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Sends the purchased plan id and the payment id. Both are passed through as given after
     * encoding.
     */
    public void purchaseNotes(String user_id, String token, String notes_plan_id, String payment_id,
                              Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/set/notes-purchase";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("notes_plan_id", notes_plan_id);
        postParams.put("payment_id", payment_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * notes and type are sent as given to track-notes for the match.
     */
    public void extendConversationAPI(String user_id, String token, String match_user_id,
                                      String notes, String type, Object mObject,
                                      InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/track-notes";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("match_user_id", match_user_id);
        postParams.put("notes", notes);
        postParams.put("type", type);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Same endpoint family as getPremiumPlanList, with premium_plan_id and payment_id.
     */
    public void setPremiumUser(String user_id, String token, String premium_plan_id, String payment_id,
                               Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/set/primimum/primimum-user";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("premium_plan_id", premium_plan_id);
        postParams.put("payment_id", payment_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * status is passed through as given for the match.
     */
    public void sendWeMeet(String user_id, String token, String match_user_id, String status,
                           Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/profile/send-we-meet";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("match_user_id", match_user_id);
        postParams.put("status", status);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * message is percent-encoded, so free text with "&" or "=" cannot break into extra form
     * fields.
     */
    public void unMatched(String user_id, String token, String match_user_id, String message, Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/profile/unmatch";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("match_user_id", match_user_id);
        postParams.put("message", message);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Fetches the unmatched users with the standard authenticated body.
     */
    public void unMatchedList(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/profile/get/unmatch-user-list";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Identifies the message by both message_id and match_user_id.
     */
    public void deleteMatched(String user_id, String token, String message_id, String match_user_id, Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/profile/delete/unmatch-message";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("message_id", message_id);
        postParams.put("match_user_id", match_user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Fetches the current matches using only user_id and the token.
     */
    public void getMatchingList(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/profile/get/match-user-list";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * slot_id names the slot the server should lock or unlock.
     */
    public void setLockUnlockSlot(String user_id, String token, String slot_id, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/profile/slot/lock-unlock";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("slot_id", slot_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Fetches the report details for the user.
     */
    public void getMyReportDetailsAPI(String user_id, String token, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/report-details";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * First step of a number change: type "send" with the new mobile_number. callVerifyOtpPAPI
     * completes it on the same endpoint.
     */
    public void callUpdateNumberPAPI(String user_id, String token, String mobile_number, Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/update-mobile";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("mobile_number", mobile_number);
        postParams.put("type", "send");

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Second step on the update-mobile endpoint: type "verify" plus otp_code. mobile_number should
     * match the one used in callUpdateNumberPAPI.
     */
    public void callVerifyOtpPAPI(String user_id, String token, String mobile_number, String otp,
                                  Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/update-mobile";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("mobile_number", mobile_number);
        postParams.put("otp_code", otp);
        postParams.put("type", "verify");

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * systemDetails is sent as one encoded string under system_details. type is passed through as
     * given.
     */
    public void setLoginStatus(String user_id, String token, String type, String systemDetails,
                               Object mObject, InterfaceWebResponse mResponse) {
        String mURL = mStringWSMainURL + "api/v1/user/add/login-history";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("type", type);
        postParams.put("system_details", systemDetails);

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /**
     * Shortcut for addReaction with type fixed to "about" and bio_id_image_id fixed to "0", since
     * the about section has no item id.
     */
    public void addAboutReactionLike(String user_id, String token, String opposite_user_id,
                               String emoji_id, Object mObject, InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/profile/add-reaction";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);
        postParams.put("opposite_user_id", opposite_user_id);
        postParams.put("emoji_id", emoji_id);
        postParams.put("type", "about");
        postParams.put("bio_id_image_id", "0");

        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }


    /**
     * Fetches the elevate status with only user_id and the token.
     */
    public void getElevateProfileStatus(String user_id, String token, Object mObject,
                                        InterfaceWebResponse mResponse) {

        String mURL = mStringWSMainURL + "api/v1/user/profile/get-elevate";
        String mStringPostData;

        Map<String, String> postParams = new HashMap<>();
        postParams.put("user_id", user_id);


        mStringPostData = getEncodedData(postParams);

        HashMap<String, String> mHashMapHeader = new HashMap<>();
        mHashMapHeader.put("x-access-token", token);

        WebMethod.BackProcess mBackProcess = new WebMethod.BackProcess(mURL, mHashMapHeader,
                mStringPostData, mObject, mResponse);
        executeAsyncTask(mBackProcess, "");
    }

    /*
    ****************************** *** END *** API Calling Method ***********************************
     */
}
