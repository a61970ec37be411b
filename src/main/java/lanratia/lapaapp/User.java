/*
 * Builds User objects from positional JSON arrays. parseUser handles regular accounts and never
 * throws. parseUserStrict handles Facebook accounts and passes JSON errors to the caller. The
 * constructor's defaults fill any field the array does not supply.
 */
package lanratia.lapaapp;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class User implements Serializable
{

    public static final String TAG = "Lapa/" + User.class.getPackage().getName() + "/" + User.class.getSimpleName();


    public int userId;

    public String userName;

    public String email;

    public boolean emailConfirmed;

    public boolean isFacebook;

    public boolean associatedFacebookNormalAccount;


    /**
     * Defaults are empty strings and false flags, and userId stays 0, so a null or short array
     * still gives a usable User.
     */
    public User()
    {
        userName = "";
        email = "";
        emailConfirmed = false;
        isFacebook = false;
        associatedFacebookNormalAccount = false;
    }

    /**
     * Parses a regular account. An array like [7, "ann", 1, "a@b"] yields id 7, name "ann", a
     * confirmed email and email "a@b".
     */
    public static User parseUser(final JSONArray list)
    {
        User user = new User();

        if ( list != null )
        {
            try
            {


                System.out.println(list.toString());

                // Position decides the field, and entries past index 3 are ignored.
                for(int i= 0; i < list.length(); ++i)
                {
                    switch(i)
                    {
                        case 0:
                            user.userId = list.getInt(i);
                            break;

                        case 1:
                            user.userName = list.getString(i);
                            break;
                        case 2:
                            // Only the exact integer 1 counts as confirmed. 0 or 2 leave the flag
                            // false.
                            user.emailConfirmed = (1 == list.getInt(i));
                            break;
                        case 3:
                        {
                            try
                            {
                                user.email = list.getString(i);
                            }
                            catch(NullPointerException ex)
                            {
                                // keep the previous email value
                            }
                        }
                        break;
                    }

                }
            }
            catch (NullPointerException ex)
            {
                // parse errors leave the remaining fields at their defaults
            }
            catch (Exception ex)
            {
                // parse errors leave the remaining fields at their defaults
            }
        }

        // isFacebook is forced false whatever the array held, so it marks this as a regular
        // account.
        user.isFacebook = false;

        return user;
    }

    /**
     * Facebook variant. Unlike parseUser, a JSONException from a missing or wrongly typed entry
     * reaches the caller, and index 2 is read as a boolean into associatedFacebookNormalAccount
     * instead of an integer confirmation flag.
     */
    public static User parseUserStrict(final JSONArray object) throws JSONException
    {
        User user = new User();

        if(object != null)
        {
            for(int i= 0; i < object.length(); ++i)
            {
                switch(i)
                {
                    case 0:
                        user.userId = object.getInt(i);
                        break;

                    case 1:
                        user.userName = object.getString(i);
                        break;

                    case 2:
                        user.associatedFacebookNormalAccount = object.getBoolean(i);
                        break;
                    case 3:
                        try
                        {
                            user.email = object.getString(i);
                        }
                        catch(NullPointerException ex)
                        {
                            ex.printStackTrace();
                        }
                        break;
                }
            }
        }

        // Both flags are set after the loop whatever the array held, so every strictly parsed user
        // counts as confirmed and Facebook.
        user.emailConfirmed = true;
        user.isFacebook = true;

        return user;
    }
    /**
     * Assembles a one-line summary of the user. The associated-account flag is added only when
     * isFacebook is true.
     */
    public void logUser()
    {
        StringBuilder strBuilder = new StringBuilder();

        strBuilder.append("User");
        strBuilder.append(" - id:");
        strBuilder.append(userId);
        strBuilder.append(" name:");
        strBuilder.append(userName);
        strBuilder.append("email ");
        strBuilder.append(email);
        strBuilder.append(" isFacebook ");
        strBuilder.append(isFacebook);
        if(isFacebook)
        {
            strBuilder.append(" associatedFacebookNormalAccount ");
            strBuilder.append(associatedFacebookNormalAccount);
        }

        strBuilder.toString();
    }
}
