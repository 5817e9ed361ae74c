package api.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import app.cache.ErrorConfig;
import app.cache.ErrorType;
import app.model.FriendsViewModel;
import app.model.Gender;
import app.model.PaymentDetailsViewModel;

import com.velrelin.carlo.AppHost;
import com.velrelin.carlo.Backend;
import com.velrelin.carlo.views.Utils.CarloPreferences;

/** Account calls of CustomerApi, as the app makes them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomerApiBackendTest {
    /**
     * Waits after each test until every request of the app's queue is answered, so late answers
     * don't land in the next test's setup.
     */
    @Rule
    public final TestRule answered = Backend.answeredAfterEachTest();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A non-null value here or in error is what await takes as an answer; null in both means
     * nothing has come back yet.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final AtomicReference<ErrorType> error = new AtomicReference<>();
    private final AtomicReference<String> message = new AtomicReference<>();
    private CustomerApi api;

    @Before
    public void setUp() {
        AppHost.startProviders();
        Backend.start();
        // The error callback sets message before error, so once await sees error set, message is
        // already there for the assertions.
        api = CustomerApi.create(new ErrorConfig(context, (type, msg) -> { message.set(msg); error.set(type); }));
    }

    /**
     * Returns on success or failure alike, so each test then checks which slot was filled;
     * Backend.await throws an AssertionError after 15 s without either.
     */
    private void await() {
        Backend.await(() -> result.get() != null || error.get() != null);
    }

    private void reset() {
        result.set(null);
        error.set(null);
        message.set(null);
    }

    private FriendsViewModel signUp(String email, String password) {
        api.checkMail(email, "+3161" + (email.hashCode() & 0xfffffff), password, (payload, msg) -> result.set(payload));
        await();
        // check_mail must succeed here; its encrypted data is stored in the preferences before
        // register is sent, as the app's sign-up does.
        CarloPreferences.getInstance(context).saveEncryptedData(((app.model.EncryptedPayload) result.get()).getEncryptedData());
        reset();
        // The test expects the value set as the card number to come back as the user's first name
        // ("Ann" below).
        PaymentDetailsViewModel details = new PaymentDetailsViewModel();
        details.setCardNumber("Ann");
        details.setCardName("Smit");
        details.setCurrency("1");
        details.setSelectedType(Gender.Female);
        details.setBillingAddress("");
        api.register(this, details, true, false, (user, msg) -> result.set(user));
        await();
        FriendsViewModel user = (FriendsViewModel) result.get();
        reset();
        return user;
    }

    @Test
    public void registerThenLogInWithTheRightAndTheWrongPassword() {
        FriendsViewModel registered = signUp("ann.login@mail.example", "secret-1");
        assertEquals("Ann", registered.getFirstName());
        // Registration alone already hands back a session token.
        assertNotEquals("", registered.getToken());

        api.login("ann.login@mail.example", "secret-1", "fcm", (user, msg) -> result.set(user));
        await();
        FriendsViewModel user = (FriendsViewModel) result.get();
        assertEquals(registered.getId(), user.getId());
        // Each login opens a new session: the account is the same but the token differs from the
        // one sign-up gave.
        assertNotEquals(registered.getToken(), user.getToken());

        reset();
        api.login("ann.login@mail.example", "wrong", "fcm", (u, msg) -> result.set(u));
        await();
        assertEquals(ErrorType.ServerError, error.get());
        assertEquals("Wrong e-mail or password", message.get());
    }

    @Test
    public void aTakenEmailIsRefusedByCheckMail() {
        signUp("ann.taken@mail.example", "secret-2");
        // Same e-mail, different phone: check_mail refuses it because the address already has an
        // account.
        api.checkMail("ann.taken@mail.example", "+31600000001", "secret-2", (payload, msg) -> result.set(payload));
        await();
        assertEquals(ErrorType.ServerError, error.get());
    }

    @Test
    public void profileNeedsASession() {
        FriendsViewModel registered = signUp("ann.profile@mail.example", "secret-3");
        // signUp stores only the encrypted data, not the user, so the app has no session and the
        // call fails with an authentication error.
        api.getProfile(this, (user, msg) -> result.set(user));
        await();
        assertEquals(ErrorType.AuthenticationError, error.get());

        reset();
        // Once the registered user is stored as the session, the same call answers with that
        // account and leaves the app logged in.
        CarloPreferences.getInstance(context).saveUser(registered);
        api.getProfile(this, (user, msg) -> result.set(user));
        await();
        assertEquals(registered.getId(), ((FriendsViewModel) result.get()).getId());
        assertTrue(CarloPreferences.getInstance(context).isLoggedIn());
    }
}
