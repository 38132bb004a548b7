package dn.library.utility.social;

/**
 * Sign-in providers. The id is the "provider" value in social.json and the key of the stored
 * user.
 */
public enum Provider
{
   FACEBOOK("facebook"),
   GOOGLE("google"),
   NONE("none");

   private final String mId;

   Provider(String id)
   {
      mId = id;
   }

   public String getId()
   {
      return mId;
   }
}
