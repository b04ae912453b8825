package com.nordetia.printstruk.preview;

import static com.nordetia.printstruk.Screens.idle;
import static com.nordetia.printstruk.Screens.prefs;
import static com.nordetia.printstruk.Screens.start;
import static com.nordetia.printstruk.Screens.text;
import static com.nordetia.printstruk.TestPrinters.assertInOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nordetia.printstruk.R;
import com.nordetia.printstruk.TestPrinters;
import com.nordetia.printstruk.fragment.BayarFragment;
import com.nordetia.printstruk.fragment.ConnectFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedInputStream;
import java.util.Arrays;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestPrinters.ShadowUsbPrinter.class)
public class PreviewScreensTest {

    private static final String HEADER = "KOPERASI MAJU JAYA";
    private static final String FOOTER = "Simpan struk sebagai bukti";
    private static final String ALIGN_CENTRE = "\u001Ba\u0001";

    /** A receipt type: its screen, its setup (file and markers), a payment text and its amounts. */
    private static final class Type {
        final Class<? extends Activity> screen;
        final String prefs;
        final String text;
        final int bill;
        final int admin;
        final String[] markers;

        Type(Class<? extends Activity> screen, String prefs, String text, int bill, int admin,
             String... markers) {
            this.screen = screen;
            this.prefs = prefs;
            this.text = text;
            this.bill = bill;
            this.admin = admin;
            this.markers = markers;
        }
    }

    private static final Type PRA = new Type(PreviewPrabayar.class, "PraInput",
            "PLN20.12345678901 SUKSES SN: NAMA:BUDI SANTOSO/TARIF:R1/DAYA:900/KWH:13.5/"
                    + "TOKEN:1234-5678-9012-3456-7890/", 20000, 2500,
            "awalNom", "PLN", "akhirNom", ".", "awalId", ".", "akhirId", " SUKSES",
            "awalSn", "SN:", "awalNama", "NAMA:", "akhirNama", "/", "awalTrf", "TARIF:",
            "akhirTrf", "/", "awalDaya", "DAYA:", "akhirDaya", "/", "awalkwh", "KWH:",
            "akhirkwh", "/", "awalToken", "TOKEN:", "akhirToken", "/");
    private static final Type PASCA = new Type(PreviewPascabayar.class, "PascaInput",
            "IDPEL:123456789012 SN/NAMA:SITI AMINAH/TARIF:R1/DAYA:1300/BLTH:JAN19/"
                    + "SM:00012345-00012500/REF:0ABC123/TAG:150.000/ADM:2.500/", 150000, 2500,
            "awalId", "IDPEL:", "akhirId", " SN", "awalSn", "SN", "awalNama", "NAMA:",
            "akhirNama", "/", "awalTrf", "TARIF:", "akhirTrf", "/", "awalDaya", "DAYA:",
            "akhirDaya", "/", "awalBl", "BLTH:", "akhirBl", "/", "awalSm", "SM:", "akhirSm", "/",
            "awalRef", "REF:", "akhirRef", "/", "awalTag", "TAG:", "akhirTag", "/",
            "awalAdm", "ADM:", "akhirAdm", "/");
    private static final Type BPJS = new Type(PreviewBpjs.class, "BpjsInput",
            "NOVA:0001234567890 SN/NAMA:ANI/PST:2/KODE:KC01/CAB:JAKARTA/PERIODE:2 BLN/"
                    + "REF:XYZ789/TAG:102.000/ADM:2.500/", 102000, 2500,
            "awalId", "NOVA:", "akhirId", " SN", "awalSn", "SN", "awalNama", "NAMA:",
            "akhirNama", "/", "awalToken", "PST:", "akhirToken", "/", "awalTrf", "KODE:",
            "akhirTrf", "/", "awalDaya", "CAB:", "akhirDaya", "/", "awalBl", "PERIODE:",
            "akhirBl", "/", "awalRef", "REF:", "akhirRef", "/", "awalTag", "TAG:", "akhirTag", "/",
            "awalAdm", "ADM:", "akhirAdm", "/");
    private static final Type TELKOM = new Type(PreviewTelkom.class, "TelkomInput",
            "TELP:0215551234 SN/NAMA:PT ABADI/BLN:FEB19/REF:TK001/TAG:75.000/ADM:2.500/",
            75000, 2500,
            "awalId", "TELP:", "akhirId", " SN", "awalSn", "SN", "awalNama", "NAMA:",
            "akhirNama", "/", "awalBl", "BLN:", "akhirBl", "/", "awalRef", "REF:", "akhirRef", "/",
            "awalTag", "TAG:", "akhirTag", "/", "awalAdm", "ADM:", "akhirAdm", "/");
    private static final Type PDAM = new Type(PreviewPdam.class, "PdamInput",
            "NOSAMB:0011223344 SN/NAMA:RUDI/BLN:MAR19/SM:120-135/REF:PD77/TAG:53.500/ADM:2.000/",
            53500, 2000,
            "awalId", "NOSAMB:", "akhirId", " SN", "awalSn", "SN", "awalNama", "NAMA:",
            "akhirNama", "/", "awalBl", "BLN:", "akhirBl", "/", "awalSm", "SM:", "akhirSm", "/",
            "awalRef", "REF:", "akhirRef", "/", "awalTag", "TAG:", "akhirTag", "/",
            "awalAdm", "ADM:", "akhirAdm", "/");
    // The nominal is written in thousands right after the product code, as top-up texts do
    private static final Type PULSA = new Type(PreviewPulsa.class, "PulsaInput",
            "TSEL10 ke 081234567890 BERHASIL. Ref: 0412ABCD/", 10000, 0,
            "awalId", " ke ", "akhirId", " BERHASIL", "awalRef", "Ref: ", "akhirRef", "/");

    private static final Type[] ALL = {PRA, PASCA, BPJS, TELKOM, PDAM, PULSA};

    @After
    public void printersOff() {
        TestPrinters.disconnectUsb();
        TestPrinters.disconnectBluetooth();
    }

    @Test
    public void prabayarShowsAndPrintsTheToken() throws Exception {
        Activity screen = open(PRA);

        assertShows(screen, R.id.meter, "12345678901", R.id.nama, "BUDI SANTOSO",
                R.id.tarif, "R1/900", R.id.kwh, "13.5", R.id.tag, "20,000",
                R.id.admin, "2,500", R.id.ttag, "22,500",
                R.id.tokenvalue, "1234-5678-9012-3456-7890");
        assertPrints(screen, R.string.pln_prabayar, "12345678901", "BUDI SANTOSO", "R1/900",
                "13.5", "20,000", "2,500", "22,500", "1234-5678-9012-3456-7890");
    }

    @Test
    public void pascabayarShowsAndPrintsTheElectricityBill() throws Exception {
        Activity screen = open(PASCA);

        assertShows(screen, R.id.idpel, "123456789012", R.id.nama, "SITI AMINAH",
                R.id.tarif, "R1/1300", R.id.bulan, "JAN19", R.id.stand_meter, "00012345-00012500",
                R.id.ref, "0ABC123", R.id.tag, "150,000", R.id.adm, "2,500", R.id.ttag, "152,500");
        assertPrints(screen, R.string.tagihan_listrk, "123456789012", "SITI AMINAH", "R1/1300",
                "JAN19", "00012345-00012500", "0ABC123", "150,000", "2,500", "152,500");
    }

    @Test
    public void bpjsShowsAndPrintsTheContributionPerMember() throws Exception {
        Activity screen = open(BPJS);

        assertShows(screen, R.id.idpel, "0001234567890", R.id.nama, "ANI", R.id.pst, "2",
                R.id.kode, "KC01", R.id.cab, "JAKARTA", R.id.bulan, "2 BLN", R.id.ref, "XYZ789",
                R.id.tag, "102,000 (51,000X2)", R.id.adm, "2,500", R.id.ttag, "104,500");
        assertPrints(screen, R.string.iuran_bpjs_kesehatan, "0001234567890", "ANI", "2 BLN",
                "XYZ789", "102,000 (51,000X2)", "2,500", "104,500");
    }

    @Test
    public void telkomShowsAndPrintsThePhoneBill() throws Exception {
        Activity screen = open(TELKOM);

        assertShows(screen, R.id.idpel, "0215551234", R.id.nama, "PT ABADI", R.id.bulan, "FEB19",
                R.id.ref, "TK001", R.id.tag, "75,000", R.id.adm, "2,500", R.id.ttag, "77,500");
        assertPrints(screen, R.string.telkom_flexy_speedy, "0215551234", "PT ABADI", "FEB19",
                "TK001", "75,000", "2,500", "77,500");
    }

    @Test
    public void pdamShowsAndPrintsTheWaterBill() throws Exception {
        Activity screen = open(PDAM);

        assertShows(screen, R.id.idpel, "0011223344", R.id.nama, "RUDI", R.id.bulan, "MAR19",
                R.id.stand_meter, "120-135", R.id.ref, "PD77", R.id.tag, "53,500",
                R.id.adm, "2,000", R.id.ttag, "55,500");
        assertPrints(screen, R.string.tagihan_air_pam, "0011223344", "RUDI", "MAR19", "120-135",
                "PD77", "53,500", "2,000", "55,500");
    }

    @Test
    public void pulsaShowsAndPrintsTheTopUpWithItsOperator() throws Exception {
        Activity screen = open(PULSA);

        assertShows(screen, R.id.idpel, "081234567890", R.id.idOp, "TELKOMSEL",
                R.id.tag, "10,000", R.id.ref, "0412ABCD", R.id.ttag, "10,000");
        assertPrints(screen, R.string.pulsa_prepaid, "081234567890", "TELKOMSEL", "10,000",
                "0412ABCD", "10,000");
    }

    @Test
    public void typeWithoutMarkersSaysSetupIsEmpty() {
        for (Type type : ALL) {
            start(type.screen, "sendResult", type.text);

            assertEquals(type.prefs, "Setup is empty", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void printWithoutAConnectedPrinterSaysNoPrinterIsConnected() {
        // No Bluetooth printer connected, and the USB printer unplugged after it was connected
        TestPrinters.connectUsb();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        idle();
        for (int mode : new int[]{ConnectFragment.BLUETOOTH_MODE, ConnectFragment.USB_MODE}) {
            TestPrinters.disconnectBluetooth();
            ConnectFragment.currentMode = mode;
            for (Type type : ALL) {
                Activity screen = open(type);
                ShadowToast.reset();
                screen.findViewById(R.id.button_print).performClick();

                assertEquals(type.prefs + mode, screen.getString(R.string.no_printer_connected),
                        ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void readOnlyPreviewShowsTheReceiptWithoutPrintControls() {
        for (Type type : ALL) {
            save(type);
            Activity screen = start(type.screen, "inputPreview", type.text, "statPreview", "preview");

            assertEquals(type.prefs, money(type.bill + type.admin), text(screen, R.id.ttag));
            for (int control : new int[]{R.id.button_print, R.id.bayar_cek, R.id.admin_spin}) {
                assertEquals(type.prefs, View.GONE, screen.findViewById(control).getVisibility());
            }
        }
    }

    @Test
    public void tickingTheAdminFeeChargesTheChosenFee() {
        for (Type type : ALL) {
            Activity screen = open(type);
            screen.findViewById(R.id.admin_cek).performClick();

            assertEquals(type.prefs, money(type.bill + 1000), text(screen, R.id.ttag));
        }
    }

    @Test
    public void tickingBayarPaysTheTotalAndTheSavedPaymentShowsOnReturn() {
        for (Type type : ALL) {
            save(type);
            ActivityController<? extends Activity> preview = Robolectric.buildActivity(type.screen,
                    new Intent(RuntimeEnvironment.getApplication(), type.screen)
                            .putExtra("sendResult", type.text)).setup();
            preview.get().findViewById(R.id.bayar_cek).performClick();

            Intent pay = shadowOf(preview.get()).getNextStartedActivity();
            assertEquals(BayarFragment.class.getName(), pay.getComponent().getClassName());
            assertEquals(type.bill + type.admin, pay.getIntExtra("TotalTag", 0));
            preview.pause();
            BayarFragment bayar = Robolectric.buildActivity(BayarFragment.class, pay).setup().get();
            ((EditText) bayar.findViewById(R.id.bayar_value)).setText("200000");
            bayar.findViewById(R.id.btn_ok).performClick();
            preview.resume();

            assertEquals(type.prefs, "200,000", text(preview.get(), R.id.bayar_value));
            assertEquals(type.prefs, money(200000 - type.bill - type.admin),
                    text(preview.get(), R.id.kembali));
        }
    }

    @Test
    public void clearedTemplateChoicePrintsNeitherHeaderNorFooter() throws Exception {
        Activity screen = open(TELKOM);
        PipedInputStream printer = TestPrinters.connectBluetooth();
        screen.findViewById(R.id.button_print).performClick();
        MaterialDialog template = (MaterialDialog) ShadowDialog.getLatestDialog();
        template.getActionButton(DialogAction.NEUTRAL).performClick();
        template.getActionButton(DialogAction.POSITIVE).performClick();

        String got = TestPrinters.read(printer);
        assertInOrder(got, screen.getString(R.string.telkom_flexy_speedy), "77,500");
        assertFalse(got.contains(HEADER));
        assertFalse(got.contains(FOOTER));

        TestPrinters.connectUsb();
        for (Type type : ALL) {
            TestPrinters.ShadowUsbPrinter.received.reset();
            open(type).findViewById(R.id.button_print).performClick();
            template = (MaterialDialog) ShadowDialog.getLatestDialog();
            template.getActionButton(DialogAction.NEUTRAL).performClick();
            template.getActionButton(DialogAction.POSITIVE).performClick();

            got = TestPrinters.usbReceived();
            assertInOrder(got, money(type.bill + type.admin));
            assertFalse(type.prefs, got.contains(HEADER) || got.contains(FOOTER));
        }
    }

    @Test
    public void footerAloneIsPrintedWhenItsTemplateItemIsKept() throws Exception {
        PipedInputStream printer = TestPrinters.connectBluetooth();
        for (Type type : ALL) {
            save(type);
            prefs("GenInput").edit().remove("awal1").commit();
            print(start(type.screen, "sendResult", type.text));

            String got = TestPrinters.read(printer);
            assertInOrder(got, money(type.bill + type.admin), FOOTER);
            assertFalse(type.prefs, got.contains(HEADER));
        }
    }

    @Test
    public void amountsWithCentsAndParticipantsWithWordsAreRead() {
        for (Type type : new Type[]{PASCA, BPJS, TELKOM, PDAM}) {
            save(type);
            Activity screen = start(type.screen, "sendResult",
                    type.text.replaceAll("(TAG|ADM):([\\d.]+)/", "$1:$2,00/"));

            assertEquals(type.prefs, money(type.bill + type.admin), text(screen, R.id.ttag));
        }
        Activity bpjs = start(BPJS.screen, "sendResult",
                BPJS.text.replace("PST:2/", "PST: 2 ORANG/"));
        assertEquals("102,000 (51,000X2)", text(bpjs, R.id.tag));
    }

    @Test
    public void pulsaTextOfTwoLinesIsReadFromTheSecond() {
        save(PULSA);
        Activity screen = start(PULSA.screen, "sendResult",
                "TSEL5 ke 081111111111 BERHASIL. Ref: 0411AAAA/\n" + PULSA.text);

        assertShows(screen, R.id.idpel, "081234567890", R.id.tag, "10,000", R.id.ref, "0412ABCD");
    }

    // The screen as PrintFragment opens it, with the type's setup and a header and footer saved

    private static Activity open(Type type) {
        save(type);
        return start(type.screen, "sendResult", type.text);
    }

    private static void save(Type type) {
        SharedPreferences.Editor setup = prefs(type.prefs).edit();
        for (int i = 0; i < type.markers.length; i += 2) {
            setup.putString(type.markers[i], type.markers[i + 1]);
        }
        setup.commit();
        prefs("GenInput").edit().putString("awal1", HEADER).putString("akhir1", FOOTER).commit();
        prefs("Bayar").edit().clear().commit();
    }

    private static void assertShows(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            assertEquals((String) idsAndTexts[i + 1], text(screen, (Integer) idsAndTexts[i]));
        }
    }

    /**
     * Prints over Bluetooth (template dialog answered with header and footer, then the paper cut)
     * and over USB, and checks each printer got the header, the receipt's lines and the footer.
     */
    private static void assertPrints(Activity screen, int title, String... lines) throws Exception {
        PipedInputStream bluetooth = TestPrinters.connectBluetooth();
        print(screen);
        // "Ya" in the finish dialog feeds and cuts the paper
        ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(DialogAction.POSITIVE).performClick();
        assertInOrder(TestPrinters.read(bluetooth), receipt(
                new String[]{"\u001B@", ALIGN_CENTRE, HEADER, screen.getString(title)},
                lines, FOOTER, "\u001DV\u0001"));

        TestPrinters.connectUsb();
        print(screen);
        assertInOrder(TestPrinters.usbReceived(), receipt(
                new String[]{HEADER + "\n", ALIGN_CENTRE, screen.getString(title) + "\n"},
                lines, FOOTER + "\n"));
    }

    private static String[] receipt(String[] head, String[] lines, String... tail) {
        return Stream.of(head, lines, tail).flatMap(Arrays::stream).toArray(String[]::new);
    }

    /** Taps print and answers the template dialog with the saved header and footer chosen. */
    private static void print(Activity screen) {
        screen.findViewById(R.id.button_print).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String money(int amount) {
        return String.format("%,d", amount);
    }
}
