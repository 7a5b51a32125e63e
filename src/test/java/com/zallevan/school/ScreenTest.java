package com.zallevan.school;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zallevan.school.net.NetApi;
import com.zallevan.school.net.ResponseListener;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.net.entity.ResponseVo;
import com.zallevan.school.standin.BackendStandIn;
import com.zallevan.school.vo.ChannelVO;
import com.zallevan.school.vo.LoginVO;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the backend stand-in on 127.0.0.1 for each test, the app pointed at it, and
 * helpers that drive the real screens and wait, within a bound, for Volley's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        server = BackendStandIn.start(0);
        System.setProperty("school.server", server.baseUrl());
        // The channel that the splash would load from api/getChannels.
        ChannelVO channel = new ChannelVO();
        channel.channelUrl = server.baseUrl();
        channel.channelMessageUrl = server.baseUrl();
        App.getInstance().setChannel(channel);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds (a busy machine is slow). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met within 30 s");
    }

    /**
     * Waits until the loading dialog has gone and every answer the app awaits has come, as a user lets a screen
     * settle before tapping on: a screen often sends several requests at once, and the dialog goes with the first.
     */
    protected void waitLoaded() throws Exception {
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing())
                && pending() == 0);
    }

    /** The app's requests whose answers have not yet been handed over on the main looper. */
    protected static int pending() {
        final int[] count = new int[1];
        // Volley keeps each request until its answer has been delivered; a filter that cancels none counts them.
        App.getInstance().getRequestQueue().cancelAll(request -> {
            count[0]++;
            return false;
        });
        return count[0];
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(App.getInstance(), type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return launch(expected, intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen comes back to the front after one it started: paused and resumed as on a device (which
     * also lifts the base screen's guard against a second start while one is under way).
     */
    protected void comeBack(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    /** Hands the result a finished screen set to the screen that started it, which comes back. */
    protected void returnTo(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        comeBack(parent);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Makes a call through the app's own NetApi and waits for its answer, success or not. */
    protected Response answer(Call call) throws Exception {
        final Response[] answer = new Response[1];
        call.run(new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                answer[0] = response;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Makes a call through the app's own NetApi that must succeed. */
    protected Response call(Call call) throws Exception {
        Response response = answer(call);
        assertTrue(response.getMsg(), response.isSuccess());
        return response;
    }

    protected interface Call {
        void run(ResponseListener<Response> listener);
    }

    /** Registers a user at the stand-in and logs in through the app's own calls. */
    protected LoginVO login(String mobile, String password) throws Exception {
        final String md5 = com.android.pc.util.MD5.Md5(password);
        final ResponseVo<?>[] answer = new ResponseVo<?>[1];
        NetApi.System.sendRegisterCode(mobile, new ResponseListener<Response>() {
            @Override
            public void onResponse(Response response) {
                NetApi.System.register(mobile, BackendStandIn.SMS_CODE, md5, null, "test",
                        new ResponseListener<ResponseVo<String>>() {
                            @Override
                            public void onResponse(ResponseVo<String> response) {
                                NetApi.System.login(mobile, md5, null, new ResponseListener<ResponseVo<LoginVO>>() {
                                    @Override
                                    public void onResponse(ResponseVo<LoginVO> response) {
                                        answer[0] = response;
                                    }
                                });
                            }
                        });
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertTrue(answer[0].getMsg(), answer[0].isSuccess());
        LoginVO vo = (LoginVO) answer[0].getVo();
        App.getInstance().setLoginVO(vo);
        return vo;
    }
}
