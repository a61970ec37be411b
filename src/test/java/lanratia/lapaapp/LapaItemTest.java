/*
 * Checks how LapaItem.fromJson reads a lapa, its theme and its company info as the server sends
 * them, how a Bluetooth name maps to type, device type and model, and when hasChanged reports a
 * change. serverLapa and serverTheme are package-level builders that LapaDetailTest also uses;
 * each test starts from their full output and then adds, changes or removes single keys to reach
 * one case.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LapaItemTest {
    /** A lapa as getMyLapas sends it. */
    static JSONObject serverLapa(int id, String bluetoothId, String name) throws Exception {
        // The values deliberately mix types: flags as 1 and 0, is_public as the string "0",
        // safety_mode as a boolean and lost_info as JSON null, so fromJson must convert each form.
        return new JSONObject().put("id", id).put("bluetooth_id", bluetoothId).put("name", name)
                .put("description", "red collar").put("purpose", "pet").put("color", "w").put("firmware", 2)
                .put("owner_name", "Ana").put("owner_email", "ana@example.org").put("is_mine", 1).put("is_shared", 0)
                .put("can_share", 1).put("can_report", 1).put("safety_mode", true).put("is_public", "0")
                .put("reported_lost", 0).put("lost_info", JSONObject.NULL).put("has_photo", 1).put("photo_version", 3)
                .put("created_time", "2020-01-02 03:04:05")
                .put("company_info", new JSONObject().put("id", 4).put("name", "Acme").put("website_url", "w")
                        .put("logo_url", "l").put("video_url", "v").put("register_id", 5).put("vat_number", "PT1"));
    }

    @Test
    public void fromJsonReadsTheServerKeys() throws Exception {
        LapaItem lapa = LapaItem.fromJson(serverLapa(7, "LPA00A1", "Rex"));
        assertEquals(Integer.valueOf(7), lapa.id);
        assertEquals("LPA00A1", lapa.key);
        assertEquals("Rex", lapa.name);
        assertEquals(2, lapa.firmware);
        // is_mine 1 and is_shared 0 make the lapa both mine and owned, and neither shared nor
        // someone else's.
        assertTrue(lapa.isMine && lapa.isOwned && !lapa.isShared && !lapa.isOthers);
        assertTrue(lapa.safetyMode);
        assertFalse(lapa.isPublic);
        // JSON null for lost_info is read as Java null, not as an empty object.
        assertNull(lapa.lostInfo);
        assertTrue(lapa.hasPhoto);
        assertEquals(3, lapa.photoVersion);
        // created_time is parsed from its text form into epoch milliseconds.
        assertEquals(1577934245000L, lapa.createdTime);
        assertNotNull(lapa.companyInfo);
        assertEquals("Acme", lapa.companyInfo.name);
    }

    /** A theme as the server sends it, each state's colours the same, its config as given. */
    static JSONObject serverTheme(JSONObject imageUrls, JSONObject config) throws Exception {
        // One state object is shared by all three states, so each state's colours and config are
        // identical.
        JSONObject state = new JSONObject().put("primary_color", "#102030").put("secondary_color", "#203040")
                .put("tertiary_color", "#304050").put("background_color", "#FFFFFF").put("config", config);
        // The image URLs are nested under the "lapa" key of image_urls, and that inner map is what
        // fromJson exposes as imageUrls.
        return new JSONObject().put("id", 3).put("name", "sea").put("image_urls", new JSONObject().put("lapa", imageUrls))
                .put("id_colors", new JSONObject().put("normal", state).put("safety_mode", state).put("report_lost", state))
                .put("description", "Sea").put("version", 2);
    }

    @Test
    public void aThemeWithoutADescriptionKeepsItsVersion() throws Exception {
        JSONObject theme = serverTheme(new JSONObject().put("main", "https://example.org/3.png"),
                new JSONObject().put("is_header_icon_black", "1"));
        // Without a description, the version is still read, so one missing key does not stop the
        // rest of the theme from being read.
        theme.remove("description");
        LapaItem lapa = LapaItem.fromJson(serverLapa(7, "LPA00A1", "Rex").put("theme", theme));
        assertEquals(2, lapa.theme.version);
        assertNull(lapa.theme.description);
        assertEquals("https://example.org/3.png", lapa.theme.imageUrls.get("main"));
        // The config given to serverTheme surfaces as normalSettings.
        assertEquals("1", lapa.theme.normalSettings.get("is_header_icon_black"));
    }

    @Test
    public void aThemeWithEmptyImageUrlsAndConfigIsRead() throws Exception {
        JSONObject theme = serverTheme(new JSONObject(), new JSONObject());
        LapaItem lapa = LapaItem.fromJson(serverLapa(7, "LPA00A1", "Rex").put("theme", theme));
        // Empty image URLs and config give empty maps rather than nulls, while the colours beside
        // them are still read.
        assertTrue(lapa.theme.imageUrls.isEmpty());
        assertEquals("#102030", lapa.theme.normalColors.get("primary_color"));
        assertTrue(lapa.theme.normalConfig.isEmpty());
        assertEquals(2, lapa.theme.version);
    }

    @Test
    public void companyInfoIsReadByItsKeys() throws Exception {
        JSONObject json = serverLapa(7, "LPA00A1", "Rex");
        // An extra key is ignored, and a missing website_url is read as an empty string, as
        // asserted below.
        json.getJSONObject("company_info").put("country", "PT").remove("website_url");
        CompanyInfo company = LapaItem.fromJson(json).companyInfo;
        assertEquals("", company.websiteUrl);
        assertEquals("l", company.logoUrl);
        assertEquals("PT1", company.vatNumber);
    }

    @Test
    public void theBluetoothNameTellsTypeAndModel() {
        // The prefix decides the class: LPA gives a standard tag of model 0, LPB a secondary
        // beacon without mask, LPC a LAPA COP, and a name without such a prefix gives 0 for both
        // type and device type.
        assertEquals(LapaItem.TYPE_STANDARD, LapaItem.typeOf("LPA00A1"));
        assertEquals(LapaItem.DEVICE_TYPE_TAG, LapaItem.getDeviceType("LPA00A1"));
        assertEquals(0, LapaItem.getModel("LPA00A1"));
        assertEquals(LapaItem.TYPE_SECONDARY, LapaItem.typeOf("LPB00A2"));
        assertEquals(LapaItem.DEVICE_TYPE_BEACON, LapaItem.getDeviceType("LPB00A2"));
        assertEquals(LapaItem.MODEL_WITHOUT_MASK, LapaItem.getModel("LPB00A2"));
        assertEquals(LapaItem.LPI_LAPA_COP, LapaItem.typeOf("LPC00A3"));
        assertEquals(0, LapaItem.typeOf("Headphones"));
        assertEquals(0, LapaItem.getDeviceType("Headphones"));
    }

    @Test
    public void hasChangedSeesANewPhotoVersionOnly() throws Exception {
        LapaItem stored = LapaItem.fromJson(serverLapa(7, "LPA00A1", "Rex"));
        // Two parses of identical JSON count as unchanged.
        assertFalse(LapaItem.hasChanged(stored, LapaItem.fromJson(serverLapa(7, "LPA00A1", "Rex"))));
        // Raising photo_version from 3 to 4, with every other key the same, is enough to count as
        // changed.
        assertTrue(LapaItem.hasChanged(stored, LapaItem.fromJson(serverLapa(7, "LPA00A1", "Rex").put("photo_version", 4))));
    }
}
