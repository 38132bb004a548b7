/*
 * Signed-in profile and token for one provider, built by SocialHelper after login or read back
 * from preferences; every field is a plain string.
 */
package dn.library.utility.social;

public class User
{
   public String provider;
   public String name;
   public String email;
   public String picture;
   public String expiresIn;
   public String token;

   /**
    * A null or unknown provider string maps to Provider.NONE, so callers never get null.
    */
   public Provider getProvider()
   {
      if (provider != null)
      {
         if (provider.equals(Provider.GOOGLE.getId()))
         {
            return Provider.GOOGLE;
         }
         else if (provider.equals(Provider.FACEBOOK.getId()))
         {
            return Provider.FACEBOOK;
         }
      }

      return Provider.NONE;
   }

   @Override
   public String toString()
   {
      // The picture field is left out of this text, while the token is included.
      return "Social user information:\nprovider=" + provider
            + "\nname=" + name
            + "\nemail=" + email
            + "\nexpiresIn=" + expiresIn
            + "\ntoken=" + token;
   }
}
