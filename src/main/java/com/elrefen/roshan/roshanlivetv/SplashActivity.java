/*
 * Runs the launch sequence: it asks for permissions, checks for a newer build, verifies the
 * device's subscription, and then downloads the live category and channel lists before opening the
 * home screen. Each step is a NetworkTask whose listener starts the next one, so control passes
 * from onCreate through the permission chain to startApp, checkUpdate, checkAuthD, getChannelsCat
 * and getChannels. Failures end the activity with a dialog or toast, or send the user to
 * LoginActivity. The parsed lists are kept in static fields so other classes can read them after
 * this activity finishes.
 */
package com.elrefen.roshan.roshanlivetv;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elrefen.roshan.roshanlivetv.DataBase.DataBaseHandler;
import com.elrefen.roshan.roshanlivetv.DataBase.Users;
import com.elrefen.roshan.roshanlivetv.Parsers.CategoryParser;
import com.elrefen.roshan.roshanlivetv.Parsers.LiveChannelParser;
import com.elrefen.roshan.roshanlivetv.Utils.Categories;
import com.elrefen.roshan.roshanlivetv.Utils.DeviceID;
import com.elrefen.roshan.roshanlivetv.Utils.LiveChannels;
import com.elrefen.roshan.roshanlivetv.interfaces.NetworkListener;
import com.elrefen.roshan.roshanlivetv.models.Parameter;
import com.elrefen.roshan.roshanlivetv.networks.DownloadTask;
import com.elrefen.roshan.roshanlivetv.networks.NetworkTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.jinesh.easypermissionslib.EasyPermission;

/**
 * Receives the outcome of each permission request through onPermissionResult, which drives the
 * step-by-step permission chain.
 */
public class SplashActivity extends AppCompatActivity implements EasyPermission.OnPermissionResult {

    private static int SPLASH_TIME_OUT = 3000;
    String User_ID;
    /**
     * Starts as "1" and is replaced by the stored token when a saved user exists; checkAuthD
     * compares the server's code against it to decide whether the local user row must be
     * rewritten.
     */
    String Code="1";
    EasyPermission easyPermission;
    /**
     * Created just before ContentRunnable is posted and dismissed on every exit path of
     * getChannelsCat and getChannels, so it must be assigned before either of those runs.
     */
    ProgressDialog dialog1;
    /**
     * Hidden once the update download finishes, so the install spinner replaces it on screen.
     */
    View wheel;
    /**
     * Makes startApp run checkUpdate at most once per activity instance, even if startApp is
     * reached more than once.
     */
    boolean updatecheck=false;
    /**
     * Static so the parsed lists outlive this activity; both stay null until their fetch succeeds.
     */
    private static ArrayList<Categories> categories;
    private static ArrayList<LiveChannels> channels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        TextView version= findViewById(R.id.textView3);
        version.setText("Version: 6.0");
        // Only the first row of type "user" is read; with an empty table, User_ID stays null and
        // Code keeps its default.
        DataBaseHandler databaseHandler = DataBaseHandler.getInstance(getApplicationContext());
        List<Users> usersList = databaseHandler.getAllUsers("user");
        wheel = findViewById(R.id.progress_wheel);
        if(usersList.size()>0)
        {
            User_ID = usersList.get(0).getUser_ID();
            Code = usersList.get(0).getToken();
        }

        // On API 23 and later, permissions are requested at runtime and startApp waits for the
        // whole chain to be granted; older versions grant them at install, so startApp runs
        // immediately.
        easyPermission= new EasyPermission();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            easyPermission.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        else
        {
            startApp();
        }

    }
    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity; posting ContentRunnable there runs getChannelsCat on that thread after the current
     * dialog callback returns.
     */
    Handler ContentHandler = new Handler();
    Runnable ContentRunnable = new Runnable() {
        @Override
        public void run() {
            getChannelsCat();
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result so EasyPermission can call back onPermissionResult with the
        // permission name and whether it was granted.
        easyPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionResult(String permission, boolean granted) {
        // Each grant requests the next permission in a fixed order: fine location, then wake lock,
        // then external storage, and only the last grant calls startApp. Any denial finishes the
        // activity, so the app never proceeds with a partial set. Permission names outside these
        // three cases are ignored.
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (granted) {
                    easyPermission.requestPermission(this, Manifest.permission.WAKE_LOCK);
                } else {
                    finish();
                }
                break;
            case Manifest.permission.WAKE_LOCK:
                if (granted) {
                    easyPermission.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    finish();
                }
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                if (granted) {
                    startApp();
                } else {
                    finish();
                }
                break;
        }
    }

    public void startApp()
    {
        // The flag is set before checkUpdate starts, so a second call made while the request is
        // still in flight does nothing.
        if(!updatecheck)
        {
            updatecheck=true;
            checkUpdate();
        }

    }
    public void checkAuthD(){
        ArrayList<Parameter> parameters = new ArrayList<Parameter>();
        // Both device MAC values are sent as query parameters; the server identifies the
        // subscriber from them rather than from the stored User_ID.
        String imeiNumber = DeviceID.getMacAddress();
        parameters.add(new Parameter("lan_mac", imeiNumber));
        parameters.add(new Parameter("wifi_mac", DeviceID.getMacAddr()));
        NetworkTask networkTask = new NetworkTask(SplashActivity.this, "GET", "authd", parameters);
        // Shows no progress UI for this call; the splash screen's own wheel stays visible instead.
        networkTask.setShowProgress(false);
        networkTask.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if(dataObject!=null){
                        String result = dataObject.getString("user_id");
                        String email = dataObject.getString("email");
                        String name = dataObject.getString("name");
                        String phone = dataObject.getString("phone");
                        String code = dataObject.getString("code");
                        String exp_date = dataObject.getString("exp_date");
                        User_ID = result;
                        // A changed code means a different or re-issued account, so every stored
                        // "user" row is deleted and a single fresh row is written. An unchanged
                        // code leaves the stored row as it is.
                        if(!code.equals(Code)){
                            Code = code;
                            DataBaseHandler databaseHandler = DataBaseHandler.getInstance(SplashActivity.this.getApplicationContext());
                            List<Users> usersList = databaseHandler.getAllUsers("user");
                            for (Users user : usersList) {
                                DataBaseHandler.getInstance(SplashActivity.this).deleteUser(user);
                            }
                            databaseHandler = DataBaseHandler.getInstance(SplashActivity.this);
                            databaseHandler.addUser(new Users("user",result,name,email,phone,code,""));
                        }
                        // days left until the subscription expires (exp_date is in seconds)
                        long mills = new Date().getTime();
                        // Converts seconds to milliseconds before taking the difference from the
                        // current time. For example, an expiry 10 days ahead gives a diff of
                        // 864,000,000 ms and l = 10, which shows the renewal notice. Integer
                        // division truncates, so 23 hours left gives l = 0, which takes the
                        // expired branch.
                        long getTime = Long.parseLong(exp_date);
                        getTime = getTime*1000;
                        long diff = getTime - mills;
                        long l = diff/1000/60/60/24;
                        // Only 1 to 29 whole days left triggers the warning; 30 or more goes
                        // straight to the channel download.
                        if(l<30 && l>0){
                            AlertDialog.Builder unavailableDialogBuilder = new AlertDialog.Builder(SplashActivity.this);
                            unavailableDialogBuilder.setTitle("Subscription Notice");
                            unavailableDialogBuilder.setMessage("Your Subscription is expring in "+l+" days. Please contact support at 00440000000000 to renew it.");
                            unavailableDialogBuilder.setCancelable(true);

                            unavailableDialogBuilder.setNeutralButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // The download starts only after the user dismisses
                                            // the notice, so the progress dialog never appears
                                            // underneath the alert.
                                            dialog1 = ProgressDialog.show(SplashActivity.this, "Downloading channel list", "Please wait...", true);

                                            ContentHandler.post(ContentRunnable);
                                        }
                                    });

                            AlertDialog unavailableDialog = unavailableDialogBuilder.create();
                            unavailableDialog.show();
                        }
                        else if(l<=0) {
                            AlertDialog.Builder unavailableDialogBuilder = new AlertDialog.Builder(SplashActivity.this);
                            unavailableDialogBuilder.setTitle("Subscription Notice");
                            unavailableDialogBuilder.setMessage("Your Subscription is expired. Please contact support at 00440000000000 to renew it.");
                            unavailableDialogBuilder.setCancelable(true);

                            unavailableDialogBuilder.setNeutralButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            finish();
                                        }
                                    });

                            AlertDialog unavailableDialog = unavailableDialogBuilder.create();
                            unavailableDialog.show();
                        } else {
                            // Enough time is left, so no dialog is shown and loading starts at
                            // once, using the same dialog1 and runnable as the warning path.
                            dialog1 = ProgressDialog.show(SplashActivity.this, "Downloading channel list", "Please wait...", true);
                            ContentHandler.post(ContentRunnable);
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(SplashActivity.this, "Internet problem, please try again", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Matches the exact error text; any other error, such as an unrecognised device,
                // sends the user to the login screen instead.
                if(error.equals("Network fail")){
                    AlertDialog.Builder unavailableDialogBuilder = new AlertDialog.Builder(SplashActivity.this);
                    unavailableDialogBuilder.setTitle("Network Error");
                    unavailableDialogBuilder.setMessage("Internet is not working, please check internet connection.");
                    unavailableDialogBuilder.setCancelable(true);

                    unavailableDialogBuilder.setNeutralButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });

                    AlertDialog unavailableDialog = unavailableDialogBuilder.create();
                    unavailableDialog.show();
                }
                else {

                    // finish removes the splash screen from the back stack, so pressing Back on
                    // the login screen does not return here.
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onCancel() {

            }
        });
        networkTask.execute();
    }
    public void checkUpdate()
    {
        ArrayList<Parameter> parameters = new ArrayList<Parameter>();
        // The app is identified to the version endpoint by this fixed name.
        parameters.add(new Parameter("app_name","liveg"));
        NetworkTask networkTask = new NetworkTask(SplashActivity.this, "GET", "get_appversion", parameters);
        networkTask.setShowProgress(false);
        networkTask.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    if(dataObject!=null){
                        int app_version = dataObject.getInt("app_version");
                        String app_version_name = dataObject.getString("app_version_name");
                        String app_url = dataObject.getString("app_url");
                        // version code of the installed build
                        int version=60;
                        Log.i("URL ", app_url);
                        // A strictly greater server code triggers the update. For example, 61
                        // starts the download, while 60 or lower continues to checkAuthD.
                        if(app_version>version) {
                            Toast.makeText(SplashActivity.this, "Update found: " + app_version_name, Toast.LENGTH_LONG).show();
                            final ProgressDialog progd = new ProgressDialog(SplashActivity.this);
                            progd.setProgressDrawable(getDrawable(R.drawable.progressbar_states));
                            progd.setMessage("Downloading latest version of application, please wait!");
                            progd.setIndeterminate(true);
                            progd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progd.setCancelable(false);
                            // The downloaded file is saved under this name; the listener then
                            // receives the saved file's path as its json argument.
                            DownloadTask downloadTask = new DownloadTask(SplashActivity.this, progd, "roshan_live.apk");
                            downloadTask.execute(app_url);
                            downloadTask.setListener(new NetworkListener() {
                                @Override
                                public void onSuccess(String json) {
                                    // Not cancelable, so the user cannot get back to a
                                    // half-updated splash screen while the updater service runs.
                                    ProgressDialog progress= new ProgressDialog(SplashActivity.this);
                                    progress.setIndeterminate(true);
                                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    progress.setCancelable(false);
                                    progress.setMessage("Installing the update, please wait...");
                                    wheel.setVisibility(View.INVISIBLE);
                                    progress.show();
                                    // hand the downloaded apk to the separate updater app
                                    Intent intent = new Intent();
                                    intent.setClassName("com.elrefen.roshan.apkupdator",
                                            "com.elrefen.roshan.apkupdator.UpdateService");
                                    // The updater is told which package to replace and where the
                                    // downloaded file is.
                                    intent.putExtra("pkg","com.elrefen.roshan.roshanlivetv");
                                    intent.putExtra("path", json);
                                    // startForegroundService exists only from API 26 (one level
                                    // above N_MR1), so older versions use startService.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                                        startForegroundService(intent);
                                    } else {
                                        startService(intent);
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    // A failed download only shows the error; the splash screen
                                    // stays open and the auth and channel steps are not run.
                                    Toast.makeText(SplashActivity.this, error, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                        } else {

                            Toast.makeText(SplashActivity.this, "You have latest version of app!", Toast.LENGTH_SHORT).show();
                            // Authentication runs only when no update is needed, so an outdated
                            // build never reaches the channel download.
                            checkAuthD();
                        }

                    }
                } catch (JSONException e) {
                    Toast.makeText(SplashActivity.this, "Internet problem, please try again", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                if(error.equals("Network fail")){
                    AlertDialog.Builder unavailableDialogBuilder = new AlertDialog.Builder(SplashActivity.this);
                    unavailableDialogBuilder.setTitle("Network Error");
                    unavailableDialogBuilder.setMessage("Internet is not working, please check internet connection.");
                    unavailableDialogBuilder.setCancelable(true);

                    unavailableDialogBuilder.setNeutralButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });

                    AlertDialog unavailableDialog = unavailableDialogBuilder.create();
                    unavailableDialog.show();
                } else {

                    // Any other update-check failure shows the raw error text and closes the app;
                    // unlike checkAuthD, it never falls back to login.
                    Toast.makeText(SplashActivity.this, error, Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        networkTask.execute();

    }

    public void getChannelsCat() {
        ArrayList<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter("type","live"));
        // This task leaves the NetworkTask progress setting at its default, unlike the two earlier
        // calls.
        NetworkTask networkTask = new NetworkTask(SplashActivity.this, "GET", "get_categories", parameters);
        networkTask.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray dataArray = jsonObject.getJSONArray("data");

                    CategoryParser parser = new CategoryParser();
                    // Categories are stored before channels are requested, so by the time
                    // HomeActivity opens, getCategories returns the parsed list.
                    categories = parser.parse(dataArray);
                    getChannels();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Every failure path dismisses dialog1 before finishing, so the progress
                    // dialog is not left attached to a destroyed window.
                    dialog1.dismiss();
                    Toast.makeText(SplashActivity.this, "Internet problem, please try again", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onError(String error) {
                dialog1.dismiss();
                Toast.makeText(SplashActivity.this, error, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        networkTask.execute();

    }

    public void getChannels()
    {
        ArrayList<Parameter> parameters = new ArrayList<Parameter>();
        parameters.add(new Parameter("type","live"));
        NetworkTask networkTask = new NetworkTask(SplashActivity.this, "GET", "get_videos2", parameters);
        networkTask.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The channel list sits one level deeper than the categories: an array under
                    // "data" inside an outer "data" object.
                    JSONObject dataO = jsonObject.getJSONObject("data");
                    JSONArray dataArray = dataO.getJSONArray("data");
                    LiveChannelParser parser = new LiveChannelParser();
                    channels = parser.parse(dataArray);
                    // The dialog is dismissed and the home screen started only after both lists
                    // are parsed; finish keeps the splash screen out of the back stack.
                    dialog1.dismiss();
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog1.dismiss();
                    Toast.makeText(SplashActivity.this, "Internet problem, please try again", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onError(String error) {
                dialog1.dismiss();
                Toast.makeText(SplashActivity.this, error, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        networkTask.execute();
    }
    /**
     * Returns the list parsed by getChannelsCat, or null if that request has not yet succeeded in
     * this process.
     */
    public static ArrayList<Categories> getCategories()
    {
        return categories;
    }
    /**
     * Returns the list parsed by getChannels, or null before that request succeeds; the same
     * shared list is handed to every caller.
     */
    public static ArrayList<LiveChannels> getallChannels()
    {
        return channels;
    }

}
