/*
 * Checks how CustomerPresenter.addCustomer reports a server that accepts the connection but never
 * replies. The test points the shared OkHttpUtils client at a silent local socket with a short
 * read timeout. It then records the code passed to the view's onCustomerDetail. The @After method
 * calls StandIns.install() again, so later tests do not start from this test's client.
 */
package app.customer;

import static org.junit.Assert.assertEquals;

import app.customer2.CustomerView;

import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.choose.bean.NewCuntomerRequest;
import com.dj.djmshare.ui.choose.bean.NewCuntomerResponse;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerPresenterTest {

    @After
    public void restoreClient() {
        StandIns.install();
    }

    /** A server that takes the connection but never answers: the add is reported as a timeout (-2). */
    @Test
    public void aServerThatNeverAnswersIsReportedAsATimeout() throws Exception {
        // Port 0 picks a free port. Bound to loopback with a backlog of 5, the socket lets the
        // connection complete, but nothing ever reads or writes, so the request hangs until the
        // read timeout.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // The interceptor cuts the read timeout to 300 ms for each call, so the hang ends well
            // under a second.
            OkHttpUtils.initClient(StandIns.client("http://127.0.0.1:" + silent.getLocalPort()).newBuilder()
                    .addInterceptor(chain -> chain.withReadTimeout(300, TimeUnit.MILLISECONDS).proceed(chain.request()))
                    .build());
            // A one-element array lets the anonymous view write the code back. It starts at 0, so
            // a missing callback fails the assertion.
            final int[] code = {0};
            NewCuntomerRequest customer = new NewCuntomerRequest();
            customer.setClientname("Anna");
            new CustomerPresenter(new CustomerView() {
                public void onCustomerResult(boolean success, int c, NewCuntomerResponse.NewCustomerData data) {
                }

                public void onError(String message) {
                }

                public void onWarning(String message) {
                }

                public void onCustomerDetail(boolean success, int c, NewCuntomerResponse.NewCustomerData detail) {
                    code[0] = c;
                }

                public void onStatusUpdate(boolean success, int c, String message) {
                }

                public void onMessage(String message) {
                }

                public void onUpdateMessage(String message) {
                }
            }).addCustomer("1", customer);
            StandIns.settle();
            assertEquals(-2, code[0]);
        }
    }
}
