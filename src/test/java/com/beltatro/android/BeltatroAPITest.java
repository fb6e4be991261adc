/*
 * Exercises the private API client against an IdentityServer that is started fresh for each test
 * with two registered applications and stopped afterwards. Tests sign in through signIn, which
 * runs either application or user authentication and returns the outcome the callback filled, or
 * through signedInUser, which also creates a profile. The calls then cover tokens and their
 * storage, profiles, images, number verification, applications, text messages, persistent data,
 * MIME types and URI matching.
 */
package com.beltatro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.beltatro.android.BeltatroPersistentStore.SupportedKey;
import com.beltatro.android.client.exception.BeltatroHttpException;
import com.beltatro.android.client.exception.BeltatroTokenException;
import com.beltatro.android.client.models.Action;
import com.beltatro.android.client.models.Application;
import com.beltatro.android.client.models.Requests.CreateApplication;
import com.beltatro.android.client.models.Requests.Msisdn;
import com.beltatro.android.client.models.Requests.ProfileSms;
import com.beltatro.android.client.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.text.ParseException;
import java.util.Arrays;

import identity.IdentityServer;

@RunWith(RobolectricTestRunner.class)
public class BeltatroAPITest {
    private static final String NUMBER = "+46701234567";
    private IdentityServer server;
    private BeltatroPrivateAPI api;

    @Before
    public void setUp() throws Exception {
        server = new IdentityServer();
        server.start();
        server.addApplication("app1", "secret1", "Contacts", true);
        server.addApplication("app2", "secret2", "Notes", false);
        // Connects as app1 with its correct secret; some tests build further clients with
        // Example.connect to compare secrets or client ids.
        api = Example.connect(server, "app1", "secret1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null user name selects application authentication and any other value user authentication;
     * callers read the Outcome at once, relying on the callback having run before the call
     * returns.
     */
    private Example.Outcome signIn(BeltatroPrivateAPI api, String userName, String password) {
        Example.Outcome outcome = new Example.Outcome();
        if (userName == null) {
            api.authenticateApplication(outcome);
        } else {
            api.authenticate(userName, password, outcome);
        }
        return outcome;
    }

    /** Signs the application in, creates a profile on NUMBER and signs that user in. */
    private User signedInUser() throws Exception {
        signIn(api, null, null);
        User user = Example.createProfile(api, server, "Ada", NUMBER, "pw1");
        assertTrue(signIn(api, NUMBER, "pw1").success);
        return user;
    }

    @Test
    public void signInReportsThroughTheCallback() throws Exception {
        assertFalse(signIn(Example.connect(server, "app1", "wrong"), null, null).success);
        assertTrue(signIn(api, null, null).success);
        Example.createProfile(api, server, "Ada", NUMBER, "pw1");
        // A wrong password fails with a BeltatroTokenException as the cause, while the right one
        // succeeds with no cause.
        Example.Outcome wrong = signIn(api, NUMBER, "pw2");
        assertFalse(wrong.success);
        assertTrue(wrong.cause instanceof BeltatroTokenException);
        Example.Outcome right = signIn(api, NUMBER, "pw1");
        assertTrue(right.success);
        assertNull(right.cause);
    }

    @Test
    public void tokenIsStoredReusedAndRefreshed() throws Exception {
        // Before any sign-in no token is stored, so even a status call throws.
        try {
            api.getStatus();
            fail("no token");
        } catch (BeltatroTokenException expected) {
        }
        signedInUser();
        String stored = api.getPersistentData(SupportedKey.TOKEN);
        // A new client for the same application and secret finds the stored token and is already
        // signed in as the profile, with no authentication of its own.
        BeltatroPrivateAPI again = Example.connect(server, "app1", "secret1");
        assertEquals("Ada", again.getCurrentProfile().getName());
        assertEquals(stored, again.getPersistentData(SupportedKey.TOKEN));
        try {
            // Tokens are kept per client id, so app2 starts without one.
            Example.connect(server, "app2", "secret2").getStatus();
            fail("another client id has no token");
        } catch (BeltatroTokenException expected) {
        }
        // Two minutes: less than the five in which the library renews a token, far from expiry.
        server.tokenLifetime = 120;
        // Under the shorter lifetime, sign-in stores a token that is already inside the renewal
        // window, so the next profile call must replace it.
        assertTrue(signIn(again, NUMBER, "pw1").success);
        String soon = again.getPersistentData(SupportedKey.TOKEN);
        assertEquals("Ada", again.getCurrentProfile().getName());
        assertNotEquals(soon, again.getPersistentData(SupportedKey.TOKEN));
    }

    @Test
    public void profileCalls() throws Exception {
        assertFalse(api.isAuthenticated());
        User user = signedInUser();
        assertTrue(api.isAuthenticated());
        User me = api.getCurrentProfile();
        assertEquals(user.getId(), me.getId());
        assertEquals(NUMBER, me.getPhoneNumber());
        // Country code 46 matches the +46 prefix of NUMBER.
        assertEquals(46, me.getPhoneNumberCountryCode());
        assertEquals("Ada", api.getProfile(user.getId()).getName());

        me.setName("Ada L");
        assertEquals("Ada L", api.updateProfile(me).getName());
        // A password change with a wrong old password is refused with HTTP 403, and the profile
        // keeps pw1 until the change with the right old password succeeds.
        try {
            api.updateProfile(me, "wrong", "pw2");
            fail("wrong old password");
        } catch (BeltatroHttpException e) {
            assertEquals(403, e.getResponseCode());
        }
        assertEquals("Ada L", api.updateProfile(me, "pw1", "pw2").getName());
        assertFalse(signIn(api, NUMBER, "pw1").success);
        assertTrue(signIn(api, NUMBER, "pw2").success);

        // A .jpg upload returns something other than "error" and is recorded under its file name,
        // while a .txt name returns "error".
        assertNotEquals("error", api.changeProfileImage("me.jpg", new ByteArrayInputStream(new byte[] { 1, 2, 3 })));
        assertEquals("me.jpg", api.getCurrentProfile().getImages().get("name"));
        assertEquals("error", api.changeProfileImage("me.txt", new ByteArrayInputStream(new byte[] { 1 })));

        // A password reset makes the server issue a code for the number; removing the account then
        // signs the client out.
        assertTrue(api.passwordResetSucceeded());
        assertNotNull(server.code(NUMBER));
        assertTrue(api.removeAccount());
        assertFalse(api.isAuthenticated());
    }

    @Test
    public void imageUploadSendsTheWholeStream() throws Exception {
        signedInUser();
        // available() counts only the part being read, as a content stream's may count nothing.
        api.changeProfileImage("me.png", new SequenceInputStream(new ByteArrayInputStream(new byte[] { 1, 2 }),
                new ByteArrayInputStream(new byte[] { 3, 4, 5 })));
        // The recorded size is 5, the two plus three bytes of both parts, and not the 2 that
        // available() reports for the first part.
        assertEquals("5", api.getCurrentProfile().getImages().get("size"));
    }

    @Test
    public void msisdnVerificationCreatesAProfile() throws Exception {
        signIn(api, null, null);
        Msisdn number = new Msisdn(NUMBER, null, null);
        assertFalse(api.phoneNumberExist(number));
        api.requestSendVerificationCode(NUMBER);
        try {
            // A wrong code is rejected with HTTP 400; the real code, read from the server, is then
            // verified and used again to create the profile.
            api.requestVerifyCode(NUMBER, "wrong");
            fail("wrong code");
        } catch (BeltatroHttpException e) {
            assertEquals(400, e.getResponseCode());
        }
        String code = server.code(NUMBER);
        api.requestVerifyCode(NUMBER, code);
        User user = api.requestCreateProfile("Ada", NUMBER, code, "pw1");
        assertEquals("Ada", user.getName());
        assertTrue(user.isVerified());
        assertTrue(api.phoneNumberExist(number));
    }

    @Test
    public void statusVersionsOperatorsCountries() throws Exception {
        signIn(api, null, null);
        assertEquals("ok", api.getStatus().getStatus());
        assertEquals(2, api.getVersions().length);
        assertEquals("2.2", api.getAndroidVersion().getCurrentVersion());
        assertEquals("SE", api.getOperators()[0].getIso());
        assertEquals("Sweden", api.getCountries()[0].getLabel());
    }

    @Test
    public void applicationsAndActions() throws Exception {
        signedInUser();
        Application[] featured = api.getFeaturedApplications();
        assertEquals(1, featured.length);
        assertEquals("app1", featured[0].getId());
        Application made = api.createApplication(new CreateApplication("Diary", "http://diary.example", "A diary",
                "Reads your name", new String[] { "profile.r" }, "tools"));
        assertEquals("Ada", made.getAuthorName());

        assertEquals(0, api.getMyGrantedApplications().length);
        // Granting app2 returns an access token and makes app2 the only granted application, with
        // the profile.r scope.
        assertNotNull(api.requestAddApplication("app2", "com.example.notes").getAccessToken());
        Application[] granted = api.getMyGrantedApplications();
        assertEquals("app2", granted[0].getId());
        assertEquals(Arrays.asList("profile.r"), Arrays.asList(granted[0].getGrantedScopes()));
        assertTrue(api.revokeApplicationSucceeded("app2"));
        assertFalse(api.revokeApplicationSucceeded("app2"));
        assertEquals(0, api.getMyGrantedApplications().length);

        // The newest action concerns app2 and is logged with the loopback address.
        Action[] actions = api.getMyActions();
        Action last = actions[actions.length - 1];
        assertEquals("app2", last.getApplication().getId());
        assertEquals("127.0.0.1", last.getIp());
    }

    @Test
    public void sendSms() throws Exception {
        signedInUser();
        Example.createProfile(api, server, "Bo", "+46709999999", "pw");
        // Sending to a number that has a profile succeeds, and the server records the text under
        // that number; a number no profile holds gets false.
        assertTrue(api.requestSendSms(new ProfileSms("+46709999999", "hello")));
        assertEquals(Arrays.asList("hello"), server.texts.get("+46709999999"));
        assertFalse(api.requestSendSms(new ProfileSms("+46700000000", "hello")));
    }

    @Test
    public void persistentData() throws Exception {
        // Persistent data works without signing in; clearing one key leaves null, and
        // clearAllPersistentData also empties what a freshly connected client sees.
        api.setPersistentData(SupportedKey.TOKEN, "a;b;1");
        assertEquals("a;b;1", api.getPersistentData(SupportedKey.TOKEN));
        api.clearPersistentData(SupportedKey.TOKEN);
        assertNull(api.getPersistentData(SupportedKey.TOKEN));
        api.setPersistentData(SupportedKey.TOKEN, "a;b;1");
        api.clearAllPersistentData();
        assertNull(Example.connect(server, "app1", "secret1").getPersistentData(SupportedKey.TOKEN));
    }

    @Test
    public void mimeTypesAndUris() throws Exception {
        // MIME types come from the extension, ignoring case and any path before it; a .txt name,
        // or one with no extension, throws ParseException.
        assertEquals("image/jpeg", BeltatroAPI.getMimeType("http://x/a.JPG"));
        assertEquals("image/jpeg", BeltatroAPI.getMimeType("a.jpeg"));
        assertEquals("image/png", BeltatroAPI.getMimeType("a.Png"));
        assertEquals("image/gif", BeltatroAPI.getMimeType("a.gif"));
        for (String name : new String[] { "a.txt", "a" }) {
            try {
                BeltatroAPI.getMimeType(name);
                fail(name);
            } catch (ParseException expected) {
            }
        }
        // matchUris treats an encoded and a plain space as equal and ignores the query, and a URI
        // with no scheme or host matches on its path alone; a different host or path does not
        // match.
        assertTrue(BeltatroUtils.matchUris(Uri.parse("app://host/a%20b"), Uri.parse("app://host/a b?x=1")));
        assertTrue(BeltatroUtils.matchUris(Uri.parse("/a"), Uri.parse("app://host/a")));
        assertFalse(BeltatroUtils.matchUris(Uri.parse("app://host/a"), Uri.parse("app://other/a")));
        assertFalse(BeltatroUtils.matchUris(Uri.parse("app://host/a"), Uri.parse("app://host/b")));
    }
}
