/*
 * Follows the settings home to the server and login screens, saves the rule's server address, and
 * signs in against it. The address is typed with spaces around it and must come back trimmed in
 * both HostConfig and the private_cloud preferences, which sends the later login requests to the
 * rule's server. Login without an account ends with error 500 in the result text. With the ID
 * number as the account it succeeds, and the server then keeps a video account under that number.
 */
package com.rallefen.videopetition;

import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.petition.StubServerRule;
import com.valvirex.sdk.HostConfig;
import com.xylink.sdk.sample.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video settings home: the private cloud address and the sign-in with an account. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    @Test
    public void savedServerAddressIsWhereTheLoginGoes() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.bt_set_server).performClick();
        assertEquals(SetServerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.bt_xylink_account).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        SetServerActivity setServer = Robolectric.buildActivity(SetServerActivity.class).setup().get();
        ((EditText) setServer.findViewById(R.id.et_server_address)).setText(" " + rule.server.hostAndPort() + " ");
        setServer.findViewById(R.id.bt_save_server).performClick();
        assertTrue(setServer.isFinishing());
        assertEquals(rule.server.hostAndPort(), HostConfig.getServerHost());
        assertEquals(rule.server.hostAndPort(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("private_cloud", 0).getString("address", null));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView result = login.findViewById(R.id.tv_login_result);
        ((EditText) login.findViewById(R.id.et_display_name)).setText("王秀兰");
        // Only a display name is filled in, so the login fails and the result text carries code
        // 500.
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(StubServerRule.idleUntil(() -> result.getText().length() > 0));
        assertEquals("登录失败，错误码：500", result.getText().toString());

        ((EditText) login.findViewById(R.id.et_account)).setText("13020319920728462X");
        login.findViewById(R.id.bt_login).performClick();
        assertTrue(StubServerRule.idleUntil(() -> "登录成功".contentEquals(result.getText())));
        assertTrue(rule.server.data.getAsJsonObject("videoAccounts").has("13020319920728462X"));
    }
}
