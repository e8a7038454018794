/*
 * Checks redeeming gift and activity codes through GameSdk against the PlatformServer. collect
 * records each callback as two entries, the exception and then the result, so with calls counted
 * from zero the entries for call n sit at 2n and 2n+1. Each test waits for the list to reach the
 * expected size before it makes the next call.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.device.http.HttpRequest;

import cn.m4399.ea.api.UseActivityCodeResult;
import cn.m4399.ea.api.UseGiftCodeResult;
import cn.m4399.ea.spi.OnInvokeListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RedeemTest extends StandInTest {
    public final List<Object> results = new ArrayList<>();

    /**
     * Returns a listener that appends its exception and its result to results, even when either is
     * null.
     */
    public <T> OnInvokeListener<T> collect() {
        return (e, result) -> {
            results.add(e);
            results.add(result);
        };
    }

    @Test
    public void giftCodesAreCheckedByTheirGift() throws Exception {
        init("100");
        GameSdk.getInstance().useGiftCode("55", "GIFT-2026-AAAA", collect());
        // Waiting before the second call keeps the two pairs in call order: the first at 0 and 1,
        // the second at 2 and 3.
        await(() -> results.size() == 2);
        GameSdk.getInstance().useGiftCode("55", "GIFT-2026-BBBB", collect());
        await(() -> results.size() == 4);
        // A null exception means the call got a reply from the server. The result object carries
        // the outcome and the server's message.
        assertNull(results.get(0));
        UseGiftCodeResult known = (UseGiftCodeResult) results.get(1);
        UseGiftCodeResult unknown = (UseGiftCodeResult) results.get(3);
        assertEquals(true, known.result);
        assertEquals("code GIFT-2026-AAAA accepted", known.message);
        assertEquals(false, unknown.result);
        assertEquals("code GIFT-2026-BBBB not found", unknown.message);
    }

    @Test
    public void activityCodesAreCheckedByTheirActivity() throws Exception {
        init("100");
        // The same code passes for activity 12 and fails for 13, so codes are checked against
        // their own activity.
        GameSdk.getInstance().useActivityCode("12", "ACT-2026-CCCC", collect());
        await(() -> results.size() == 2);
        GameSdk.getInstance().useActivityCode("13", "ACT-2026-CCCC", collect());
        await(() -> results.size() == 4);
        assertEquals(true, ((UseActivityCodeResult) results.get(1)).result);
        assertEquals(false, ((UseActivityCodeResult) results.get(3)).result);
    }

    @Test
    public void unreachablePlatformGivesAnException() throws Exception {
        init("100");
        // Port 1 on the loopback address has nothing listening, so the listener gets an exception
        // and a null result. resetSdk sets the property back before the next test.
        System.setProperty(HttpRequest.HOST_PROPERTY, "http://127.0.0.1:1");
        GameSdk.getInstance().useGiftCode("55", "GIFT-2026-AAAA", collect());
        await(() -> results.size() == 2);
        assertNotNull(results.get(0));
        assertNull(results.get(1));
    }
}
