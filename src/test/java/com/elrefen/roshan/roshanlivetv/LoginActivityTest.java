/*
 * Drives the login screen through Robolectric. A ten-character code typed into the secret-code
 * field sends an auth request. An accepted reply stores the user and moves on to the splash
 * screen, while a refusal empties the field and shows a toast.
 */
package com.elrefen.roshan.roshanlivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.elrefen.roshan.roshanlivetv.DataBase.DataBaseHandler;
import com.elrefen.roshan.roshanlivetv.DataBase.Users;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    static EditText codeField() {
        // Each call launches a fresh login activity and returns its code field, so callers that
        // need the activity itself get it back from the field's context.
        LoginActivity login = Host.launch(new Intent(app(), LoginActivity.class));
        return login.findViewById(R.id.secret_code);
    }

    @Test
    public void acceptedCodeStoresTheUserWithTheCodeAsTokenAndOpensSplash() {
        Host.server.answer("auth", "{\"status\":\"true\",\"message\":\"\",\"data\":{\"user_id\":\"9\",\"email\":\"a@b\","
                + "\"name\":\"Ann\",\"phone\":\"1\",\"image\":\"img\"}}");
        LoginActivity login = (LoginActivity) codeField().getContext();
        ((EditText) login.findViewById(R.id.secret_code)).setText("1234567890");
        open(SplashActivity.class);
        List<Users> users = DataBaseHandler.getInstance(app()).getAllUsers("user");
        assertEquals("9", users.get(0).getUser_ID());
        assertEquals("1234567890", users.get(0).getToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void onlyTheTenthCharacterLogsInAndARefusalClearsTheField() {
        EditText field = codeField();
        field.setText("123456789");
        // A condition that is never true makes Host.run wait out the full 300 ms, which gives a
        // nine-character code time to send a request if it were going to.
        Host.run(() -> false, 300);
        assertTrue(Host.server.requests().isEmpty());
        field.append("0");
        assertTrue(Host.run(() -> field.length() == 0, 10000));
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
        // Only one request is sent, and it carries the full ten-character code plus device_type=0.
        assertEquals(List.of("auth?code=1234567890&device_type=0"), Host.server.requests());
    }
}
