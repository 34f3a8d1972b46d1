/*
 * Robolectric tests of the network layer's callbacks, in two independent paths. The first sends a
 * real GET for the bank card list to a seeded server that knows no device token. It then waits on
 * the main looper until onError has recorded the exception, and checks the exception's state and
 * code, the toast and the last broadcast. The second skips the network entirely: it feeds
 * hand-built JSON responses to convertResponse of an ObjectCallback and an ArrayCallback. It then
 * checks which empty or missing fields come back with repair values and which stay empty.
 */
package com.evleto.okhttp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evleto.okhttp.ex.NetworkResponseException;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.entitys.BankCardEntity;
import com.ralrenex.mobile.entitys.SignalDetailEntity;
import com.ralrenex.mobile.entitys.UserEntity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aRefusedTokenReachesOnErrorAndAsksForAnotherLogin() throws Exception {
        // An empty tokens object gives the server no known device token, so the "unknown" token
        // set next is one it cannot accept.
        StandInServer.shared("{\"tokens\":{}}");
        UserEntity.setDeviceToken("unknown");
        // The reference carries the exception from the callback to the assertions below; it stays
        // null until onError runs, and the wait below relies on that.
        final AtomicReference<Throwable> error = new AtomicReference<>();

        NetworkService.newInstance(app).onGet("account/bankCard/list.do")
                .onGetRequest(new ArrayCallback<BankCardEntity>(BankCardEntity.class) {
                    @Override
                    public void onSuccess(Response<List<BankCardEntity>> response) {
                    }

                    @Override
                    public void onError(Response<List<BankCardEntity>> response) {
                        error.set(response.getException());
                        // The base onError stays in the path, so the assertions below see whatever
                        // the callback does beyond recording the exception.
                        super.onError(response);
                    }
                });
        // The answer is delivered through the main looper, so the test runs queued main-thread
        // work until the error has arrived instead of reading it at once.
        StandInServer.idleMainLooperUntil(() -> error.get() != null);

        // If onError got any other throwable, this cast throws ClassCastException and the test
        // fails there.
        NetworkResponseException exception = (NetworkResponseException) error.get();
        assertEquals(NetworkResponseException.ErrorState.TOKEN_INVALID, exception.getState());
        assertEquals(401, exception.getCode());
        assertEquals("Please log in again", ShadowToast.getTextOfLatestToast());
        // Only the newest broadcast is checked, so other broadcasts sent during the test do not
        // matter; an empty list would throw IndexOutOfBoundsException.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(Libapps.LibActions.ACTION_RE_LOGIN, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void emptyFieldsGetTheirRepairValuesAfterParsing() throws Exception {
        // convertResponse is called directly, with no request queue or looper; onSuccess is empty
        // because only parsing is under test.
        SignalDetailEntity detail = new ObjectCallback<SignalDetailEntity>(SignalDetailEntity.class) {
            @Override
            public void onSuccess(Response<SignalDetailEntity> response) {
            }
        }.convertResponse(json("{\"code\":200,\"data\":{\"signalerData\":{\"nickname\":\"Ann\",\"balance\":\"\"}}}"));
        List<BankCardEntity> cards = new ArrayCallback<BankCardEntity>(BankCardEntity.class) {
            @Override
            public void onSuccess(Response<List<BankCardEntity>> response) {
            }
        }.convertResponse(json("{\"code\":200,\"data\":[{\"bankNumber\":\"\"},{\"bankNumber\":\"6222001234\"}]}"));

        assertEquals("Ann", detail.mSignalData.nickname);
        assertEquals("0.0", detail.mSignalData.balance);
        // mProfitLoss is absent from the JSON yet reads "0.0", just as the empty balance does.
        assertEquals("0.0", detail.mSignalData.mProfitLoss);
        // A missing object is made, and its own fields repaired; unmarked fields stay empty.
        assertEquals("0.0", detail.mFollowData.totalProfit);
        // mStrategyEntity is created though absent, while mProductDatas stays null: only some
        // fields get a value when missing.
        assertTrue(detail.mStrategyEntity != null && detail.mProductDatas == null);
        assertNull(detail.mIncomeTrends);
        // The first card's empty bankNumber arrives in cardNumber as "0000"; the second keeps its
        // digits, so only empty values are replaced.
        assertEquals("0000", cards.get(0).cardNumber);
        assertEquals("6222001234", cards.get(1).cardNumber);
    }

    /**
     * okhttp3's Response.Builder needs a request, protocol, code and message before build(); the
     * URL is never contacted.
     */
    private static okhttp3.Response json(String body) {
        return new okhttp3.Response.Builder()
                .request(new okhttp3.Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), body)).build();
    }
}
