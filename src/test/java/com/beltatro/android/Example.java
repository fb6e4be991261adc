/*
 * Runs the library end to end against a local IdentityServer: the server is started and given an
 * application, the library's hosts are pointed at it, the application signs in, an MSISDN is
 * verified with the code the server records, a profile is created on it, and that user signs in
 * before the current profile is printed. Outcome turns the callback-style sign-ins into fields the
 * test checks right after each call returns. The server is stopped in a finally block, so a failed
 * step still frees it.
 */
package com.beltatro.android;

import com.beltatro.android.client.models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Map;

import identity.IdentityServer;

/**
 * A caller of the library, pointed at the identity-service stand-in: signs an application in,
 * verifies an MSISDN, creates a profile on it, signs that user in and prints the profile.
 * Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** Keeps what an authentication attempt reported. */
    public static class Outcome implements AuthenticationCallback {
        /**
         * Set only by onAuthenticationSuccess and never reset, so a fresh Outcome is needed for
         * each attempt.
         */
        public boolean success;
        /**
         * Set only on failure; it stays null if the callback never fires.
         */
        public Exception cause;

        public void onAuthenticationSuccess() {
            success = true;
        }

        public void onAuthenticationFailure(Exception e) {
            cause = e;
        }
    }

    /** The library for one client, its domainMap pointed at the stand-in instead of the service's hosts. */
    public static BeltatroPrivateAPI connect(IdentityServer server, String clientId, String clientSecret) throws Exception {
        BeltatroPrivateAPI api = new BeltatroPrivateAPI(RuntimeEnvironment.getApplication(), clientId, clientSecret);
        // Every entry of domainMap is rewritten in place, so all requests go to the local server
        // and none to the configured hosts.
        for (Map.Entry<String, String> entry : api.domainMap.entrySet()) {
            entry.setValue(server.url() + new URL(entry.getValue()).getPath());
        }
        return api;
    }

    /** Sends a code to the number, verifies it (as read off the SMS) and creates a profile on it. */
    public static User createProfile(BeltatroPrivateAPI api, IdentityServer server, String name, String msisdn, String password) throws Exception {
        api.requestSendVerificationCode(msisdn);
        // The server records the code it sent for the number, so the test can read it directly.
        String code = server.code(msisdn);
        api.requestVerifyCode(msisdn, code);
        return api.requestCreateProfile(name, msisdn, code, password);
    }

    @Test
    public void example() throws Exception {
        IdentityServer server = new IdentityServer();
        server.start();
        server.addApplication("example-app", "example-secret", "Example", true);
        try {
            BeltatroPrivateAPI api = connect(server, "example-app", "example-secret");
            Outcome application = new Outcome();
            api.authenticateApplication(application);
            // success is read as soon as the call returns, so this relies on the callback having
            // run by then; if it never ran, cause is null and throw null raises a
            // NullPointerException.
            if (!application.success) {
                throw application.cause;
            }
            createProfile(api, server, "Ada", "+46701234567", "secret-1");
            Outcome user = new Outcome();
            api.authenticate("+46701234567", "secret-1", user);
            if (!user.success) {
                throw user.cause;
            }
            User me = api.getCurrentProfile();
            System.out.println("Profile " + me.getId() + ": " + me.getName() + ", " + me.getPhoneNumber()
                    + " (country code " + me.getPhoneNumberCountryCode() + "), verified " + me.isVerified());
        } finally {
            // Stopped here so that a failure in any step above still shuts the server down.
            server.stop();
        }
    }
}
