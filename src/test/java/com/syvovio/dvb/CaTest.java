/*
 * Exercises each group of CA calls against the Novel and Suma cards that the service loads from
 * stubs/broadcast.json. The groups are card facts, mails, operators and entitlements, PIN-guarded
 * settings, mother and child cards, Novel's wallets, pairing and pay-per-view, and Suma's OSD
 * notice. Most tests start with use(type), which makes that card current and asserts setType gave
 * 0. CaErrorTest reuses use and both PINs through static imports. The settings test sets the Suma
 * rating, work time and PIN back at its end.
 */
package com.syvovio.dvb;

import static com.syvovio.dvb.ProtoMessage.DVB_CA_TYPE.CA_NONE;
import static com.syvovio.dvb.ProtoMessage.DVB_CA_TYPE.CA_NOVEL;
import static com.syvovio.dvb.ProtoMessage.DVB_CA_TYPE.CA_SUMA;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvovio.dvb.ProtoMessage.DVB_CA_TYPE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CA calls, on the stand-in's Novel and Suma cards (stubs/broadcast.json). */
@RunWith(RobolectricTestRunner.class)
public class CaTest {

    /**
     * One PIN per card; each card refuses the other's.
     */
    static final String NOVEL_PIN = "135790";
    static final String SUMA_PIN = "246810";

    /** The CA instance, with the stand-in's card of this type the current one. */
    static CA use(DVB_CA_TYPE type) throws Exception {
        // The manager comes from StandIn; setType is asserted to return 0, which it does when a
        // card of a listed type is taken.
        CA ca = StandIn.manager().getCaInstance();
        assertEquals(0, ca.setType(new ArrayList<DVB_CA_TYPE>(Arrays.asList(type))));
        return ca;
    }

    /**
     * Compares year, month, day, hour, minute and second in that order, so all six values must be
     * passed.
     */
    static void assertTime(tofu_DateTime t, int... fields) {
        assertArrayEquals(fields, new int[] {t.miYear, t.miMonth, t.miDay, t.miHour, t.miMinute, t.miSecond});
    }

    /**
     * Flattens a work time into start hour, minute, second, then end hour, minute, second, so a
     * whole window is checked in one assertArrayEquals; Novel and Suma use separate nested types,
     * hence two overloads.
     */
    static int[] fields(CA_Worktime.CA_Worktime_Novel w) {
        return new int[] {w.miStartTimeHour, w.miStartTimeMin, w.miStartTimeSec,
            w.miEndTimeHour, w.miEndTimeMin, w.miEndTimeSec};
    }

    static int[] fields(CA_Worktime.CA_Worktime_Suma w) {
        return new int[] {w.miStartTimeHour, w.miStartTimeMin, w.miStartTimeSec,
            w.miEndTimeHour, w.miEndTimeMin, w.miEndTimeSec};
    }

    @Test
    public void setTypeTakesTheFirstCardAndTheListenerHearsItUntilRemoved() throws Exception {
        CA ca = StandIn.manager().getCaInstance();
        // The listener is called from another thread, as the latch waits show, so a copy-on-write
        // list is used.
        List<DVB_CA_TYPE> heard = new CopyOnWriteArrayList<DVB_CA_TYPE>();
        CountDownLatch first = new CountDownLatch(1);
        // again needs two events; after the listener is removed it must not reach zero within 300
        // ms, which shows the second setType went unheard.
        CountDownLatch again = new CountDownLatch(2);
        CAListener listener = (event, param) -> {
            heard.add(event.getType());
            first.countDown();
            again.countDown();
        };
        ca.setListener(listener);
        // CA_NONE is passed over and Suma is taken though Novel follows it; only one event, for
        // CA_SUMA, is heard.
        assertEquals(0, ca.setType(new ArrayList<DVB_CA_TYPE>(Arrays.asList(CA_NONE, CA_SUMA, CA_NOVEL))));
        assertEquals(CA_SUMA, ca.getCurType());
        assertTrue(first.await(2, SECONDS));
        assertEquals(Arrays.asList(CA_SUMA), heard);

        ca.removeListener(listener);
        // A list holding only CA_NONE returns 1, yet the current type still becomes CA_NONE.
        assertEquals(1, ca.setType(new ArrayList<DVB_CA_TYPE>(Arrays.asList(CA_NONE))));
        assertEquals(CA_NONE, ca.getCurType());
        assertFalse(again.await(300, MILLISECONDS));
    }

    @Test
    public void cardFactsComeFromTheCard() throws Exception {
        CA ca = use(CA_NOVEL);
        assertEquals(0, ca.getSmartCardStatus());
        assertEquals("8002301100046688", ca.getSmartCardSn());
        assertEquals(1283, ca.getCaLibVersion());
        assertEquals(8, ca.getRating());
        assertArrayEquals(new int[] {6, 0, 0, 23, 30, 0}, fields(ca.getWorktime().mCaWorktimeNovel));

        ca = use(CA_SUMA);
        assertEquals(1, ca.getSmartCardStatus());
        assertEquals("3302010000123456", ca.getSmartCardSn());
        assertEquals(2051, ca.getCaLibVersion());
        assertEquals(12, ca.getRating());
        assertArrayEquals(new int[] {0, 0, 0, 23, 59, 59}, fields(ca.getWorktime().mCaWorktimeSuma));
        // Area code, PIN lock, COS version, maker name and area-code time are checked on Suma
        // only; CaErrorTest shows that Novel lacks getAreaCode, getCasManuName and
        // getAreaCodeLocked.
        assertEquals(571, ca.getAreaCode());
        assertEquals(0, ca.getPinCodeLocked());
        assertEquals(772, ca.getCasCosVersion());
        assertEquals("Northwind Card Systems", ca.getCasManuName());
        assertTrue(ca.getAreaCodeLocked());
        assertTime(ca.getAreaCodeRcvTime(), 2026, 5, 1, 3, 0, 0);
    }

    @Test
    public void mailsAreListedReadAndRemoved() throws Exception {
        CA ca = use(CA_NOVEL);
        assertEquals("Welcome", ca.getAllMailHeads()[0].mCaMailHeadNovel.mTitile);
        CA_Mail_Head.CA_MailHead_Novel novel = ca.getMailHead(12).mCaMailHeadNovel;
        assertEquals("New prices", novel.mTitile);
        assertEquals(1, novel.mImportant);
        assertTime(novel.mCreateTime, 2026, 6, 10, 5, 0, 0);
        assertEquals("From July the sports pack costs 30 a month.",
                ca.getMailContent(12).mCaMailContentNovel.mContent);
        assertEquals(48, ca.getMailSpaceinfo().mCaMailSpaceInfoNovel.unused);
        // After mail 11 is removed, mail 12 moves to index 0 and index 1 is null: the array keeps
        // null entries past the last mail, and the used count drops to 1.
        assertEquals(0, ca.removeMail(11));
        CA_Mail_Head[] heads = ca.getAllMailHeads();
        assertEquals(12, heads[0].mCaMailHeadNovel.miId);
        assertNull(heads[1]);
        assertEquals(1, ca.getMailSpaceinfo().mCaMailSpaceInfoNovel.used);
        assertEquals(0, ca.removeAllMail());
        // With no mail left, getAllMailHeads gives null, not an empty array.
        assertNull(ca.getAllMailHeads());

        ca = use(CA_SUMA);
        assertEquals("Card activated", ca.getAllMailHeads()[0].mCaMailHeadSuma.mTitile);
        CA_Mail_Head.CA_MailHead_Suma suma = ca.getMailHead(1).mCaMailHeadSuma;
        assertEquals("Harbor TV", suma.mSender);
        // The head carries the length of mail 1's text, here the length of that sentence.
        assertEquals("Your card is ready to use.".length(), suma.mContentLength);
        assertTime(suma.mCreateTime, 2026, 5, 24, 20, 0, 0);
        assertEquals("Service pauses on Sunday at 2 am.", ca.getMailContent(2).mCaMailContentSuma.mContent);
        assertEquals(0, ca.removeMail(2));
        assertNull(ca.getAllMailHeads()[1]);
        assertEquals(0, ca.removeAllMail());
        assertNull(ca.getAllMailHeads());
    }

    @Test
    public void operatorsAcListAndEntitlementsComeFromTheCard() throws Exception {
        CA ca = use(CA_NOVEL);
        CA_Operator[] operators = ca.getOperators();
        assertEquals(2, operators[1].mCaOperatorNovel.id);
        assertEquals("Film Club", operators[1].mCaOperatorNovel.descriptor);
        // The operator array is also null after the last entry; Novel has two operators, so index
        // 2 is null.
        assertNull(operators[2]);
        CA_Ac.CA_Ac_Novel ac = ca.getAcList()[0].mAcNovel;
        assertEquals(1, ac.mOperatorId);
        assertArrayEquals(new int[] {3301, 12, 7}, ac.mAc);
        CA_Entitle[] rights = ca.getEntitles(1);
        assertEquals(501, rights[0].mCaEntitleNovel.mProductId);
        assertTime(rights[0].mCaEntitleNovel.mBeginTime, 2026, 1, 1, 0, 0, 0);
        assertTime(rights[0].mCaEntitleNovel.mExpiredTime, 2026, 12, 31, 23, 59, 59);
        assertEquals(1, rights[1].mCaEntitleNovel.mCanType);
        assertNull(rights[2]);

        ca = use(CA_SUMA);
        operators = ca.getOperators();
        assertEquals(3, operators[0].mCaOperatorSuma.id);
        assertEquals("Harbor TV", operators[0].mCaOperatorSuma.descriptor);
        assertNull(operators[1]);
        // Entitlements are read per operator id; index 1 is Suma's second product.
        CA_Entitle.CA_Entitle_Suma kids = ca.getEntitles(3)[1].mCaEntitleSuma;
        assertEquals(22, kids.mProductId);
        assertEquals("Kids", kids.mName);
        assertTime(kids.mEntitleTime, 2026, 5, 1, 0, 0, 0);
        assertTime(kids.mBeginTime, 2026, 5, 2, 0, 0, 0);
        assertTime(kids.mExpiredTime, 2026, 7, 31, 23, 59, 59);
    }

    @Test
    public void pinGuardedSettingsChangeTheCard() throws Exception {
        CA ca = use(CA_NOVEL);
        assertEquals(0, ca.setRating(NOVEL_PIN, 16));
        assertEquals(16, ca.getRating());
        CA_Worktime evening = new CA_Worktime();
        // One CA_Worktime holds both a Novel and a Suma part; the same 18 to 22 window is set on
        // both, so this object serves both cards.
        evening.mCaWorktimeNovel.miStartTimeHour = evening.mCaWorktimeSuma.miStartTimeHour = 18;
        evening.mCaWorktimeNovel.miEndTimeHour = evening.mCaWorktimeSuma.miEndTimeHour = 22;
        assertEquals(0, ca.setWorkTime(NOVEL_PIN, evening));
        assertArrayEquals(new int[] {18, 0, 0, 22, 0, 0}, fields(ca.getWorktime().mCaWorktimeNovel));
        assertEquals(0, ca.setNewPinCode(NOVEL_PIN, "975310"));
        // Once the PIN is changed, the old one is refused.
        assertEquals(CA_Novel.CA_NOVEL_ERRORCODE_PIN_INVALID, ca.setRating(NOVEL_PIN, 10));
        // Formatting the flash takes the new PIN and drops every change: the card's data again.
        assertEquals(0, ca.clearFlash("975310"));
        assertEquals(8, ca.getRating());
        assertArrayEquals(new int[] {6, 0, 0, 23, 30, 0}, fields(ca.getWorktime().mCaWorktimeNovel));
        // The first PIN is accepted again, so the flash format also dropped the PIN change.
        assertEquals(0, ca.setRating(NOVEL_PIN, 8));

        ca = use(CA_SUMA);
        // The card's rating and work time are saved so they can be written back at the end,
        // leaving Suma as it began.
        int rating = ca.getRating();
        CA_Worktime workTime = ca.getWorktime();
        // A wrong PIN leaves getPinCodePass at 0; the right one sets it to 1.
        assertEquals(1, ca.verifyPinCode("000000"));
        assertEquals(0, ca.getPinCodePass());
        assertEquals(0, ca.verifyPinCode(SUMA_PIN));
        assertEquals(1, ca.getPinCodePass());
        assertEquals(0, ca.setRating(SUMA_PIN, 6));
        assertEquals(6, ca.getRating());
        assertEquals(0, ca.setWorkTime(SUMA_PIN, evening));
        assertArrayEquals(new int[] {18, 0, 0, 22, 0, 0}, fields(ca.getWorktime().mCaWorktimeSuma));
        assertEquals(0, ca.setNewPinCode(SUMA_PIN, "112233"));
        // After the change the old PIN fails; the next line changes it back.
        assertEquals(1, ca.verifyPinCode(SUMA_PIN));
        assertEquals(0, ca.setNewPinCode("112233", SUMA_PIN));
        assertEquals(0, ca.setRating(SUMA_PIN, rating));
        assertEquals(0, ca.setWorkTime(SUMA_PIN, workTime));
    }

    @Test
    public void motherAndChildCardsAndFeedData() throws Exception {
        CA ca = use(CA_NOVEL);
        CA_MotherChildCardInfo card = ca.getMotherCardInfo();
        assertEquals(CA_MotherChildCardInfo.CARD_TYPE_CHILD, card.mCardType);
        assertEquals("8002301100046600", card.mMotherCardSn);
        card = ca.getOperatorChildStatus(1);
        assertEquals(1, card.mOperatorId);
        assertEquals(CA_MotherChildCardInfo.CARD_TYPE_CHILD, card.mCardType);
        assertEquals("8002301100046600", card.mMotherCardSn);
        assertEquals(30, card.mFeedPeriod);
        // The last feed time is a string with fields that are not zero-padded.
        assertEquals("2026/5/31 20:0:0", card.mLastFeedTime);
        // Writing feed data gives 1 until it has been read from the mother card, then 0; Novel
        // uses operator 1 and Suma index 0.
        assertEquals(1, ca.writeFeedDataFromMotherCard(1));
        assertEquals(0, ca.readFeedDataFromMotherCard(1));
        assertEquals(0, ca.writeFeedDataFromMotherCard(1));

        ca = use(CA_SUMA);
        card = ca.getMotherCardInfo();
        assertEquals(CA_MotherChildCardInfo.CARD_TYPE_CHILD, card.mCardType);
        assertEquals("3302010000123400", card.mMotherCardSn);
        assertEquals(1, ca.writeFeedDataFromMotherCard(0));
        assertEquals(0, ca.readFeedDataFromMotherCard(0));
        assertEquals(0, ca.writeFeedDataFromMotherCard(0));
    }

    @Test
    public void novelWalletsPairingUpgradeAndPayPerView() throws Exception {
        CA ca = use(CA_NOVEL);
        // get(1) is operator 2's second wallet: token 2, credit limit 20, balance 5.
        CA_WalletInfo wallet = ca.getWalletInfors(2).get(1);
        assertArrayEquals(new int[] {2, 2, 20, 5},
                new int[] {wallet.mOperatorId, wallet.mTokenId, wallet.mCreditLimit, wallet.mBalance});
        CA_PairedInfo.CA_PairedInfo_Novel paired = ca.getPaired().mCaPairedInfoNovel;
        assertEquals(CA_PairedInfo.SMC_PAIRED_CURRENT, paired.mPairedState);
        assertEquals(Arrays.asList("0012A7F3C9"), paired.mPairedList);
        CA_SmcUpgrade.CA_SmcUpgrade_Novel upgrade = ca.getSmcUpgrade().mCaSmcUpgradeNovel;
        assertEquals("UPDATED", upgrade.mUpgradeState);
        assertEquals("2026.03.01 10:20:00", upgrade.mUpgradeTime);
        CA_IppvProgramInfo offer = ca.getIppvProgam(1).get(0);
        CA_IppvProgramInfo.CA_IppvProgramInfo_Novel program = offer.mCaIppvProgramInfoNovel;
        assertArrayEquals(new int[] {9001, 1, 15, 2},
                new int[] {program.mProductId, program.mProductState, program.mPrice, program.mSlotId});
        assertTime(program.mExpiredTime, 2026, 7, 1, 0, 0, 0);

        // Buying operator 1's first offer through stopIPPVBuyDlg takes its price of 15 from that
        // operator's first wallet: a balance of 40 becomes 25.
        int balance = ca.getWalletInfors(1).get(0).mBalance;
        // The caller sets the ECM pid; CaErrorTest shows that an unknown pid of 4000 makes the
        // card answer DATA_NOT_FIND.
        program.mECMPId = 1537;
        program.mIsBuy = true;
        assertEquals(0, ca.stopIPPVBuyDlg(NOVEL_PIN, offer));
        assertEquals(balance - 15, ca.getWalletInfors(1).get(0).mBalance);
    }

    @Test
    public void sumaOsdShownOverIsTakenOnce() throws Exception {
        CA ca = use(CA_SUMA);
        assertEquals(0, ca.notifyOsdShowOver(12));
        // The value passed goes out as the first data int of the Suma request.
        assertEquals(12, StandIn.service.lastRequest().getCa().getSuma().getData().getDataInt(0));
        // The same value sent a second time gives 1.
        assertEquals(1, ca.notifyOsdShowOver(12));
    }
}
