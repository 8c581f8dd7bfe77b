/*
 * Requests one page of live channels from the API and hands the parsed list, next page and page
 * count to a CustomNetworkListener. Requests are built the same way as in NetworkTask: encoded
 * parameters go in the query for GET or in the body otherwise, but with shorter timeouts. On
 * success, onPostExecute passes data.data through LiveChannelParser. A false status either reports
 * its message or, for Logout, clears the stored user and opens LoginActivity. The listener and the
 * progress flag must be set before execute.
 */
package com.elrefen.roshan.roshanlivetv.networks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elrefen.roshan.roshanlivetv.DataBase.DataBaseHandler;
import com.elrefen.roshan.roshanlivetv.DataBase.Users;
import com.elrefen.roshan.roshanlivetv.LoginActivity;
import com.elrefen.roshan.roshanlivetv.Parsers.LiveChannelParser;
import com.elrefen.roshan.roshanlivetv.R;
import com.elrefen.roshan.roshanlivetv.Utils.DeviceID;
import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;
import com.elrefen.roshan.roshanlivetv.models.Parameter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTaskVideos extends AsyncTask<Void, Void, String> {
    private Dialog dialog;
    /**
     * Fixed base for this task, since no constructor takes another one; getAbsoluteUrl
     * concatenates it directly with url.
     */
    String baseUrl = "http://api.example/roshan-app/api/v1/api/";
    String url = "";
    String charset = "UTF-8";
    CustomNetworkListener listener = null;
    private boolean showProgress = true;
    Context context;
    ArrayList<Parameter> params;
    String type;
    String android_id;

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setListener(CustomNetworkListener listener) {
        this.listener = listener;
    }

    public NetworkTaskVideos(Context context, String type, String url, ArrayList<Parameter> params) {
        this.context = context;
        this.type = type;
        this.params = params;
        this.url = url;
    }

    /**
     * Joins key=value pairs with & and URL-encodes only the values; e.g. (page, "2") and (cat,
     * "news tv") give page=2&cat=news+tv. An empty list yields an empty string, and params must
     * not be null.
     */
    public String getParamsString() {

        try {
            StringBuilder result = new StringBuilder();
            for (Parameter par : params) {
                result.append(par.getKey());
                result.append("=");
                result.append(URLEncoder.encode(par.getValue(), "UTF-8"));
                result.append("&");
            }

            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
            }
            return result.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

    }

    private String getAbsoluteUrl() {
        return baseUrl + url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Logs the URL with a query string even for non-GET requests, whose parameters actually go
        // in the body.
        Log.d("NetworkTask", "URL: " + getAbsoluteUrl() + "?" + getParamsString());

        if (showProgress) {
            dialog = new Dialog(context);
            View v = LayoutInflater.from(context).inflate(R.layout.wheel, null);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentView(v);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection connection = null;
        String link = "";
        // Here device_id comes from DeviceID.getMacAddr(), and no wifi_mac header is sent.
        android_id = DeviceID.getMacAddr();
        try {
            link = getAbsoluteUrl();
            if (type.equals("GET")) {
                link += "?" + getParamsString();
            }
            URL url = new URL(link);
            connection = (HttpURLConnection) url.openConnection();
            if (!type.equals("GET"))
                connection.setDoOutput(true);

            connection.setRequestMethod(type);
            connection.setRequestProperty("device_id", android_id);
            connection.setRequestProperty("Accept-Charset", charset);
            // Read and connect timeouts are 10 and 15 seconds; a timeout is an IOException and
            // ends as a null result.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);

            connection.connect();

            // The body is written after connect; for non-GET methods setDoOutput was set before
            // connecting, as HttpURLConnection requires.
            if (!type.equals("GET")) {
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.writeBytes(getParamsString());
                dos.flush();
                dos.close();
            }


            InputStream in = new BufferedInputStream(connection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // With no finally block, the connection is disconnected here on success and in the
            // catch block on I/O failure.
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            if (connection != null)
                connection.disconnect();
            return null;
        }
        return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("NetworkTask", "Enter OnPostExecute");
        if (showProgress)
            dialog.dismiss();
        if (result == null) {
            if (listener != null)
                listener.onError("Network fail");
        } else if (result == "JSONException") {
            if (listener != null) {
                listener.onError("JSON Exception");
            }
        } else {
            try {
                String strResult = result.trim();
                Log.d("NetworkTask", "Result " + strResult);

                if (!strResult.equals("")) {
                    JSONObject resultResASJson = new JSONObject(strResult);
                    String resultRes = resultResASJson.getString("status");

                    // Only status true or false leads to a listener call; any other value is
                    // ignored.
                    if (resultRes.equalsIgnoreCase("true")) {
                        if (listener != null) {
                            // The payload is nested: the outer data object holds the channel array
                            // under its own data key, along with next_page and total_pages, which
                            // are read with getString and parsed to int.
                            JSONObject user = resultResASJson.getJSONObject("data");
                            JSONArray jsonArray = user.getJSONArray("data");
                            LiveChannelParser parser = new LiveChannelParser();
                            ArrayList<LiveChannels> arrayList = parser.parse(jsonArray);
                            // e.g. next_page 3 and total_pages 5 give onSuccess(list, 3, 5); a
                            // missing key throws JSONException and is reported as Network fail.
                            int next_page = Integer.parseInt(user.getString("next_page"));
                            int total_pages = Integer.parseInt(user.getString("total_pages"));
                            listener.onSuccess(arrayList, next_page, total_pages);
                        }

                    } else if (resultRes.equalsIgnoreCase("false") && listener != null) {
                        // Runs only when a listener is set, so with no listener a Logout response
                        // neither logs out nor reports anything.
                        String message = resultResASJson.getString("message");
                        if (message.equalsIgnoreCase("Logout")) {
                            // Repeats the dismissal done above; a Dialog that is no longer showing
                            // ignores it.
                            if (dialog != null)
                                dialog.dismiss();

                            // Deletes the first stored row of the user table, then opens
                            // LoginActivity and finishes the current screen, which requires
                            // context to be an Activity.
                            if (DataBaseHandler.getInstance(context).getAllUsers("user").size() > 0) {
                                Users user = DataBaseHandler.getInstance(context).getAllUsers("user").get(0);
                                DataBaseHandler.getInstance(context).deleteUser(user);
                            }

                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).finish();

                        } else {
                            listener.onError(message);
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    }
                } else if (listener != null) {
                    listener.onError("No Result found");
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key is reported as Network fail, with no stack trace
                // printed.
                if (listener != null) {
                    listener.onError("Network fail");
                }
            }
        }

    }

    /**
     * Dismisses the spinner, which exists only when showProgress was true at pre-execute.
     */
    public void Stop() {
        dialog.dismiss();
    }


}
