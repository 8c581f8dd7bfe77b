/*
 * Takes a 10-character access code and sends it, with device_type "0", as a POST to auth as soon
 * as the last character is typed. On success it reads the user fields from the reply's "data"
 * object, saves them in the local database under the key "user" with the code stored as the token,
 * then opens SplashActivity and closes itself. A server error shows its message and empties the
 * field for a new try, while a reply that cannot be parsed shows a generic toast.
 */
package com.elrefen.roshan.roshanlivetv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.Toast;

import com.an.customfontview.CustomEditText;
import com.elrefen.roshan.roshanlivetv.DataBase.DataBaseHandler;
import com.elrefen.roshan.roshanlivetv.DataBase.Users;
import com.elrefen.roshan.roshanlivetv.interfaces.NetworkListener;
import com.elrefen.roshan.roshanlivetv.models.Parameter;
import com.elrefen.roshan.roshanlivetv.networks.NetworkTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    CustomEditText secret_code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        secret_code = findViewById(R.id.secret_code);
        secret_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Log in automatically once the full 10-character code is entered
                if(s.length() == 10){
                    String code = secret_code.getText().toString();
                    Login(code);
                }
            }
        });
    }

    public void Login(final String Code){

        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("code", Code));
        parameters.add(new Parameter("device_type", "0"));
        NetworkTask networkTask = new NetworkTask(LoginActivity.this, "POST", "auth", parameters);

        networkTask.setListener(new NetworkListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject user = jsonObject.getJSONObject("data");
                    String UserID = user.getString("user_id");
                    String email = user.getString("email");
                    String name = user.getString("name");
                    String phone = user.getString("phone");
                    String image = user.getString("image");
                    // The code is saved as the token, which HomeActivity later reads with getToken
                    // and passes to the player as "code".
                    DataBaseHandler.getInstance(LoginActivity.this).addUser(new Users("user", UserID, name, email, phone, Code, image));
                    Intent i = new Intent(LoginActivity.this, SplashActivity.class);
                    startActivity(i);
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "Internet problem, please try again", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                // Emptying the field lets the user type a fresh code, which triggers a new login
                // when it reaches 10 characters.
                secret_code.setText("");
            }

            @Override
            public void onCancel() {
            }
        });
        networkTask.execute();

    }
}
