package lanratia.lapaapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a company's details, filled either by the full constructor or by fromJson.
 */
public class CompanyInfo {

    public static final String TAG = "Lapa/" + LapaItem.class.getPackage().getName() + "/" + LapaItem.class.getSimpleName();

    /**
     * Text fields start as empty strings, so a partly parsed object has no null name or URLs;
     * vatNumber has no default and stays null unless set.
     */
    public String name = "";
    public String websiteUrl = "";
    public String logoUrl = "";
    public String videoUrl = "";
    public int registerId;
    public String vatNumber;
    public int id;


      public CompanyInfo() {
    }

    /**
     * CompanyInfo constructor
     * @param id (int)
     * @param name (String)
     * @param websiteUrl (String)
     * @param logoUrl (String)
     * @param videoUrl (String)
     * @param registerId (int)
     * @param vatNumber (String)
     */
    public CompanyInfo(int id, String name, String websiteUrl, String logoUrl, String videoUrl, int registerId, String vatNumber
    ) {
        this.id = id;
        this.name = name;
        this.registerId = registerId;
        this.vatNumber = vatNumber;
        this.websiteUrl = websiteUrl;
        this.logoUrl = logoUrl;
        this.videoUrl = videoUrl;
    }


    /**
     * Reads as many fields as the object has keys, in a fixed order and whatever the keys are
     * named: with 3 keys only id, name and website_url are read. If a key early in that order is
     * absent, getString or getInt throws JSONException. A null object yields a default instance.
     */
    public static CompanyInfo fromJson(JSONObject jsonObject) throws JSONException {
        CompanyInfo result = new CompanyInfo();
        if (jsonObject != null) {
            for (int i = 0; i < jsonObject.length(); i++) {
                switch (i) {
                    case 0:
                        result.id = jsonObject.getInt("id");
                        break;

                    case 1:
                        if (jsonObject.getString("name") != null) {
                            result.name = jsonObject.getString("name");
                        }
                        break;

                    case 2:
                        if (jsonObject.getString("website_url") != null) {
                            result.websiteUrl = jsonObject.getString("website_url");
                        }
                        break;

                    case 3:
                        if (jsonObject.getString("logo_url") != null) {
                            result.logoUrl = jsonObject.getString("logo_url");
                        }
                        break;

                    case 4:
                        if (jsonObject.getString("video_url") != null) {
                            result.videoUrl = jsonObject.getString("video_url");
                        }
                        break;

                    case 5:
                        // register_id is tested with getString but read with getInt, so a
                        // non-numeric value throws JSONException.
                        if (jsonObject.getString("register_id") != null) {
                            result.registerId = jsonObject.getInt("register_id");
                        }
                        break;

                    case 6:
                        if (jsonObject.getString("vat_number") != null) {
                            result.vatNumber = jsonObject.getString("vat_number");
                        }
                        break;

                    // Keys beyond the seventh are not read.
                    default:
                        break;
                }
            }
        }
        return result;
    }


    /**
     * Builds a short description of the company's id and name
     */
    public void logInfo() {
        String TAG = CompanyInfo.class.getCanonicalName();
        String info = "Company - id:" + id
                + " name:" + name;
    }

}
