/*
 * Builds server requests for companies and their lapas. Each method creates a fresh ApiRequest for
 * one path from Endpoints, puts its parameters under one-letter keys and runs it with the caller's
 * listener, passing one of those parameter keys as the first argument. Only
 * associateLapasToCompany goes through start with an explicit POST. One shared CompanyRequests
 * instance is exposed through requests.
 */
package lanratia.lapaapp;

import java.util.ArrayList;
import java.util.Arrays;

import lanratia.lapaapp.SDK.ApiSDK.Api;

public class CompanyApi {

    public static class CompanyRequests {

        /**
         * These paths are static and not final, so a change here affects every request built
         * afterwards.
         */
        public static class Endpoints {
            public static String getCompaniesPath = "BrandifyToolApp/getCompanies";
            public static String addCompanyPath = "BrandifyToolApp/addCompany";
            public static String getCompanyLapasPath = "BrandifyToolApp/getCompanyLapas";
            public static String associateLapasPath = "BrandifyToolApp/associateLapasToCompany";
            public static String disassociateLapasPath = "BrandifyToolApp/disassociateCompanyLapas";
            public static String getCompanyInfoPath = "LapaApp/getCompanyInfoById";
        }

        public void addCompany(String name, String description, String logo, String website, Api.ResponseListener listener) {
            Api.ApiRequest r = new Api.ApiRequest(Endpoints.addCompanyPath);
            // An empty name is left out of the request entirely, while the other three fields are
            // always sent. A null name throws NullPointerException here.
            if (name.length() > 0) {
                r.putString("n", name);
            }
            r.putString("l", description);
            r.putString("v", logo);
            r.putString("w", website);
            r.executeWithKey("n", listener);
        }

        public void getCompanies(Api.ResponseListener listener) {
            Api.ApiRequest r = new Api.ApiRequest(Endpoints.getCompaniesPath);
            // The current time from TimeUtils is the only parameter sent.
            r.putLong("p", TimeUtils.currentTime());
            r.executeWithKey("p", listener);
        }

        public void getCompanyInfoById(int companyId, Api.ResponseListener listener) {
            Api.ApiRequest r = new Api.ApiRequest(Endpoints.getCompanyInfoPath);
            r.putInt("i", companyId);
            r.executeWithKey("i", listener);
        }

        public void getCompanyLapas(int companyId, Api.ResponseListener listener) {
            Api.ApiRequest r = new Api.ApiRequest(Endpoints.getCompanyLapasPath);
            r.putInt("i", companyId);
            r.executeWithKey("i", listener);
        }

        public void associateLapasToCompany(int companyId, String[] lapaIds, Api.ResponseListener listener) {
            Api.ApiRequest r = new Api.ApiRequest(Endpoints.associateLapasPath);
            r.putInt("i", companyId);
            // The ids are copied into a new ArrayList, so later changes to the caller's array do
            // not alter the list passed here.
            r.putListParam("b", new ArrayList<>(Arrays.asList(lapaIds)), true);
            r.start("i", Api.ApiRequest.POST, listener);
        }

        public void disassociateCompanyLapas(String lapaId, Api.ResponseListener listener) {
            Api.ApiRequest r = new Api.ApiRequest(Endpoints.disassociateLapasPath);
            r.putString("b", lapaId);
            r.executeWithKey("b", listener);
        }
    }

    public CompanyRequests requests = new CompanyRequests();
}
