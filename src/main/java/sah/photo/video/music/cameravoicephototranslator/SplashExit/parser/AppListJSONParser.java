/*
 * Fetches a JSON app list for a splash or exit screen over HTTP with Volley and hands the parsed
 * result back to the caller. SelectAllApps builds the URL, sends a GET, stores the raw response
 * text under a key chosen by isExit, copies two link fields into Globals statics, and converts the
 * data array through SetAppListPropertiesFromJSONArray. Both the success path and the failure
 * paths report through OnAppListReceived on the context, which must implement AppListListener,
 * passing null when anything fails.
 */
package sah.photo.video.music.cameravoicephototranslator.SplashExit.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sah.photo.video.music.cameravoicephototranslator.SplashExit.Global.Globals;
import sah.photo.video.music.cameravoicephototranslator.SplashExit.modal.AppList;

public class AppListJSONParser {

    /**
     * Set from the context just before each callback; it keeps no other state between requests.
     */
    AppListListener objAppListListener;

    /**
     * Maps each element's application_name, application_link and icon_link strings onto a new
     * AppList, in array order. Any missing key or non-object element aborts the whole conversion
     * and returns null rather than a partial list; an empty array yields an empty list.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray appsArray) {
        ArrayList<AppList> allApps = new ArrayList<>();
        try {
            for (int i = 0; i < appsArray.length(); i++) {
                AppList list = new AppList();
                list.setAppName(appsArray.getJSONObject(i).getString("application_name"));
                list.setAppUrl(appsArray.getJSONObject(i).getString("application_link"));
                list.setAppImage(appsArray.getJSONObject(i).getString("icon_link"));
                allApps.add(list);
            }
            return allApps;
        } catch (Exception e) {
            return null;
        }

    }

    public void SelectAllApps(final Context context, String URL, final boolean isExit) {
        try {
            // The queue serves this one request and is stopped when its answer arrives.
            final RequestQueue requestQueue = Volley.newRequestQueue(context);
            // The address is the Globals base, then URL, then a slash and the app id, so URL
            // "apps" gives base + "apps/" + id.
            String serviceURL = Globals.strURL + URL + "/" + Globals.APP_ID;
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, serviceURL, new JSONObject(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    requestQueue.stop();

                    try {
                        Log.e("reponse v splash", jsonObject.toString());
                        if (jsonObject != null) {
                            // The raw response text is kept under exit_json or splash_json, so
                            // splash and exit lists are stored separately.
                            if (isExit) {
                                Globals.setPrefString(context, "exit_json", jsonObject.toString());
                            } else {
                                Globals.setPrefString(context, "splash_json", jsonObject.toString());
                            }
                            // getString and getJSONArray throw when a key is missing, which lands
                            // in the catch below and reports a null list.
                            Globals.privacyPolicy = jsonObject.getString("privacy_link");
                            Globals.accountLink = jsonObject.getString("ac_link");
                            JSONArray appsArray = jsonObject.getJSONArray("data");
                            if (appsArray != null) {
                                objAppListListener = (AppListListener) context;
                                objAppListListener.OnAppListReceived(SetAppListPropertiesFromJSONArray(appsArray), isExit);
                            }
                        } else {
                            objAppListListener = (AppListListener) context;
                            objAppListListener.OnAppListReceived(null, isExit);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        objAppListListener = (AppListListener) context;
                        objAppListListener.OnAppListReceived(null, isExit);
                    }

                }


            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network or HTTP failures stop the queue and report a null list, keeping the
                    // same callback contract as a bad response.
                    requestQueue.stop();
                    Log.e("Error", "Error: " + error.getMessage());
                    objAppListListener = (AppListListener) context;
                    objAppListListener.OnAppListReceived(null, isExit);
                }
            });

            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
            e.printStackTrace();
            objAppListListener = (AppListListener) context;
            objAppListListener.OnAppListReceived(null, isExit);
        }

    }

    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> arrAppLists, boolean isExit);
    }
}
