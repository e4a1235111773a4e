package signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Facebook Login and Google Sign-In services, which cannot be reached here.
 * Each instance is one service: its sign-in screen, started for a result, answers with the profile of
 * the account chosen there (id, e-mail, name, picture URL and the tokens the service issues), and the
 * service keeps that account signed in until signOut. Under Robolectric a run or a test answers the
 * sign-in screen with {@link #resultIntent}.
 */
public class SignInService {

    public static final SignInService FACEBOOK = new SignInService("facebook", 64206);
    public static final SignInService GOOGLE = new SignInService("google", 9003);

    public final String provider;
    public final int requestCode;
    /** The signed-in account (a result of the sign-in screen), null when signed out. */
    public Intent account;

    public SignInService(String provider, int requestCode) {
        this.provider = provider;
        this.requestCode = requestCode;
    }

    public void signIn(Activity activity) {
        activity.startActivityForResult(new Intent("signin." + provider + ".SIGN_IN"), requestCode);
    }

    /**
     * The sign-in screen's answer for an account: its profile, a token that names the provider and the
     * account (base64url of a JSON object) and, as second token, the account id.
     */
    public Intent resultIntent(String id, String email, String name, String pictureUrl) {
        JsonObject json = new JsonObject();
        json.addProperty("provider", provider);
        json.addProperty("id", id);
        json.addProperty("email", email);
        json.addProperty("name", name);
        json.addProperty("picture", pictureUrl);
        return new Intent().putExtra("id", id).putExtra("email", email).putExtra("name", name)
                .putExtra("picture", pictureUrl).putExtra("secondToken", id)
                .putExtra("token", Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
    }

    /** The account of a sign-in screen's answer, now signed in; null for another request or a cancel. */
    public Intent onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        account = data;
        return account;
    }

    public void signOut() {
        account = null;
    }
}
