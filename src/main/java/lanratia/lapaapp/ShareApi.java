/*
 * Builds the share-related API requests. Each call creates an ApiRequest for one "LapaApp/"
 * endpoint, adds parameters with one-letter names, and executes it with the name of one of those
 * parameters and the caller's listener. shareCalls is a ready-made instance to call through.
 * ShareEndpoints holds the endpoint paths in non-final static fields, so reassigning one changes
 * the path used by later requests.
 */
package lanratia.lapaapp;

import lanratia.lapaapp.SDK.ApiSDK.Api;

public class ShareApi {

   public ShareCalls shareCalls = new ShareCalls();


   public static class ShareCalls {
      public void shareByEmail(int id, String email, Api.ResponseListener listener) {
         Api.ApiRequest request = new Api.ApiRequest(ShareEndpoints.shareByEmailEndpoint);
         request.putInt("i", id);
         request.putParam("e", email, true);
         request.executeWithKey("i", listener);
      }

      public void getSharedLapas(int id, Api.ResponseListener listener) {
         Api.ApiRequest request = new Api.ApiRequest(ShareEndpoints.sharedLapasEndpoint);
         request.putInt("i", id);
         request.executeWithKey("i", listener);
      }

      public void getSentShareInvitations(int id, Api.ResponseListener listener) {
         Api.ApiRequest request = new Api.ApiRequest(ShareEndpoints.sentInvitationsEndpoint);
         request.putInt("i", id);
         request.executeWithKey("i", listener);
      }

      public void acceptShareInvitation(int id, int lapaId, boolean accept, Api.ResponseListener listener) {
         Api.ApiRequest request = new Api.ApiRequest(ShareEndpoints.acceptShareInvitationEndpoint);
         request.putInt("i", id);
         request.putInt("l", lapaId);
         String acceptValue;
         // The accept flag is sent as the string "1" or "0" under "a", not as an int.
         if (accept) {
            acceptValue = "1";
         } else {
            acceptValue = "0";
         }

         request.putString("a", acceptValue);
         request.executeWithKey("i", listener);
      }

      public void deleteShare(String email, int lapaId, Api.ResponseListener listener) {
         Api.ApiRequest request = new Api.ApiRequest(ShareEndpoints.deleteShareEndpoint);
         request.putParam("e", email, true);
         request.putInt("l", lapaId);
         // Unlike the other calls, this request is executed keyed on the email parameter "e"
         // rather than "i".
         request.executeWithKey("e", listener);
      }

      public static class ShareEndpoints {
         public static String acceptShareInvitationEndpoint = "LapaApp/acceptShareInvitation";
         public static String deleteShareEndpoint = "LapaApp/deleteShare";
         public static String sentInvitationsEndpoint = "LapaApp/getSentShareInvitations";
         public static String shareByEmailEndpoint = "LapaApp/shareLapaByEmail";
         public static String sharedLapasEndpoint = "LapaApp/getSharedLapas";

         public static String getAcceptShareInvitationEndpoint() {
            return acceptShareInvitationEndpoint;
         }

         public static String getDeleteShareEndpoint() {
            return deleteShareEndpoint;
         }

         public static String getShareByEmailEndpoint() {
            return shareByEmailEndpoint;
         }

         public static String getSharedLapasEndpoint() {
            return sharedLapasEndpoint;
         }
      }
   }
}
