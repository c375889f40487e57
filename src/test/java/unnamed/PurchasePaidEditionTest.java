/*
 * Starts the paid edition and waits for a user id, then opens menu entry 5 twice. With
 * MusicService.paid set, the VIP answer gives a toast and no payment dialog. With it unset, the
 * dialog runs its three steps, sends the vip-month SMS and ends with the confirmation step failed.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import musicservice.MusicService;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/** The paid edition's "付费说明" (payment info): the VIP check, answered unpaid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchasePaidEditionTest extends AccountHarness {
    @BeforeClass
    public static void start() {
        startProgram("Music-Paid: 1");
        waitForScreen(AppConfig.playerScreen, 20000);
        waitUntil("a user id", () -> AppConfig.userId.length() > 0, 20000);
    }

    @Test
    public void a_vipIsToldSo() {
        MusicService.paid = true;
        menu(5);
        waitToastExactly("您已是付费VIP用户", 8000);
        // No check stays pending once the VIP status is confirmed; paid is reset afterwards so b
        // is answered as unpaid.
        assertFalse(DownloadState.needsCheck);
        assertFalse(PaymentDialog.visible);
        MusicService.paid = false;
    }

    @Test
    public void b_nonVipPaysBySmsStepByStepAndStaysUnpaid() {
        menu(5);
        waitUntil("the payment steps", () -> PaymentDialog.visible, 5000);
        waitUntil("the unpaid toast", () -> toast().equals("付费已成功，请返回重新下载"), 20000);
        assertTrue(PaymentDialog.statuses[0] == 1 && PaymentDialog.statuses[1] == 1 && PaymentDialog.statuses[2] == 0);
        assertTrue(Connection.sent().contains("10669588|DM vip-month " + AppConfig.userId));
        waitUntil("the dialog closes", () -> !PaymentDialog.visible, 5000);
    }
}
