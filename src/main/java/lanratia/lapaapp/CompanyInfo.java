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
     * Reads each of the seven fields whose key the object has with a value other than null; other
     * keys are not read. A null object yields a default instance.
     */
    public static CompanyInfo fromJson(JSONObject jsonObject) throws JSONException {
        CompanyInfo result = new CompanyInfo();
        if (jsonObject != null) {
            for (int i = 0; i < 7; i++) {
                switch (i) {
                    case 0:
                        if (!jsonObject.isNull("id")) {
                            result.id = jsonObject.getInt("id");
                        }
                        break;

                    case 1:
                        if (!jsonObject.isNull("name")) {
                            result.name = jsonObject.getString("name");
                        }
                        break;

                    case 2:
                        if (!jsonObject.isNull("website_url")) {
                            result.websiteUrl = jsonObject.getString("website_url");
                        }
                        break;

                    case 3:
                        if (!jsonObject.isNull("logo_url")) {
                            result.logoUrl = jsonObject.getString("logo_url");
                        }
                        break;

                    case 4:
                        if (!jsonObject.isNull("video_url")) {
                            result.videoUrl = jsonObject.getString("video_url");
                        }
                        break;

                    case 5:
                        // register_id is read with getInt, so a non-numeric value throws
                        // JSONException.
                        if (!jsonObject.isNull("register_id")) {
                            result.registerId = jsonObject.getInt("register_id");
                        }
                        break;

                    case 6:
                        if (!jsonObject.isNull("vat_number")) {
                            result.vatNumber = jsonObject.getString("vat_number");
                        }
                        break;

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
