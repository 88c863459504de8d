/*
 * Checks the CA calls that fail: PINs of the wrong length or value, ratings out of range, ids no
 * card holds, and calls the current CA type lacks. Each test switches the card through CaTest.use.
 * Where a call must be refused by the library itself, assertNoCaCall checks that the service's
 * last request is still the type query, since every CA method sends that query first.
 */
package com.syvovio.dvb;

import static com.syvovio.dvb.CaTest.NOVEL_PIN;
import static com.syvovio.dvb.CaTest.SUMA_PIN;
import static com.syvovio.dvb.CaTest.use;
import static com.syvovio.dvb.ProtoMessage.DVB_CA_TYPE.CA_NOVEL;
import static com.syvovio.dvb.ProtoMessage.DVB_CA_TYPE.CA_SUMA;
import static com.syvovio.dvb.ProtoMessage.DVB_MSG_CODE.CODE_CA_GET_CUR_TYPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CA calls the library or the stand-in's card refuses, and calls the current CA type lacks. */
@RunWith(RobolectricTestRunner.class)
public class CaErrorTest {

    /** No CA call went out after the CA type query that every CA method makes first. */
    private static void assertNoCaCall() {
        // If the refused call had reached the card, its own request code would be the last one
        // here.
        assertEquals(CODE_CA_GET_CUR_TYPE, StandIn.service.lastRequest().getCode());
    }

    @Test
    public void pinOfWrongLengthIsRefusedBeforeAnyCall() throws Exception {
        CA ca = use(CA_NOVEL);
        // Four digits and seven digits are both refused with PIN_INVALID, and no request goes to
        // the card.
        assertEquals(CA_Novel.CA_NOVEL_ERRORCODE_PIN_INVALID, ca.setRating("1357", 8));
        assertNoCaCall();
        assertEquals(CA_Novel.CA_NOVEL_ERRORCODE_PIN_INVALID, ca.clearFlash("1357900"));
        assertNoCaCall();
    }

    @Test
    public void wrongPinIsRefusedAndChangesNothing() throws Exception {
        CA ca = use(CA_NOVEL);
        // A six-digit but wrong PIN goes to the card and is refused; the rating stays at the
        // card's 8.
        assertEquals(CA_Novel.CA_NOVEL_ERRORCODE_PIN_INVALID, ca.setRating("000000", 10));
        assertEquals(CA_Novel.CA_NOVEL_ERRORCODE_PIN_INVALID, ca.setNewPinCode("000000", "111111"));
        assertEquals(8, ca.getRating());

        ca = use(CA_SUMA);
        // Suma answers a wrong PIN with 1 from verifyPinCode and with 2 from setRating; its rating
        // stays 12.
        assertEquals(1, ca.verifyPinCode("000000"));
        assertEquals(2, ca.setRating("000000", 10));
        assertEquals(12, ca.getRating());
    }

    @Test
    public void ratingOutOfRangeIsRefused() throws Exception {
        CA ca = use(CA_NOVEL);
        // Novel refuses 19 locally with WATCHRATING_INVALID, but Suma sends it to the card, which
        // answers 1.
        assertEquals(CA_Novel.CA_NOVEL_ERRORCODE_WATCHRATING_INVALID, ca.setRating(NOVEL_PIN, 19));
        assertNoCaCall();

        ca = use(CA_SUMA);
        assertEquals(1, ca.setRating(SUMA_PIN, 19));
        assertEquals(12, ca.getRating());
    }

    @Test
    public void unknownMailOperatorOrOfferIsNotFound() throws Exception {
        CA ca = use(CA_NOVEL);
        // Id 99 is on neither card: lookups give null and removeMail gives 1.
        assertNull(ca.getMailHead(99));
        assertNull(ca.getMailContent(99));
        assertEquals(1, ca.removeMail(99));
        assertNull(ca.getEntitles(99));
        CA_IppvProgramInfo offer = new CA_IppvProgramInfo();
        // An offer whose ECM pid the card does not know is answered with DATA_NOT_FIND.
        offer.mCaIppvProgramInfoNovel.mECMPId = 4000;
        assertEquals(CA_Novel.CA_NOVEL_ERRORCODE_DATA_NOT_FIND, ca.stopIPPVBuyDlg(NOVEL_PIN, offer));

        ca = use(CA_SUMA);
        assertNull(ca.getMailHead(99));
        assertEquals(1, ca.removeMail(99));
        assertNull(ca.getEntitles(99));
    }

    @Test
    public void callsTheCurrentTypeLacksReturnTheirDocumentedValues() throws Exception {
        CA ca = use(CA_NOVEL);
        // Novel lacks these calls: each gives -1, null or false, and no request is sent.
        assertEquals(-1, ca.verifyPinCode(NOVEL_PIN));
        assertEquals(-1, ca.getAreaCode());
        assertNull(ca.getCasManuName());
        assertFalse(ca.getAreaCodeLocked());
        assertEquals(-1, ca.notifyOsdShowOver(5));
        assertNoCaCall();

        ca = use(CA_SUMA);
        // The same holds for the calls Suma lacks.
        assertEquals(-1, ca.clearFlash(SUMA_PIN));
        assertNull(ca.getWalletInfors(3));
        assertNull(ca.getPaired());
        assertNull(ca.getMailSpaceinfo());
        assertNull(ca.getAcList());
        assertNoCaCall();
    }
}
