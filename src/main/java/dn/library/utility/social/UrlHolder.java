/*
 * Gson-mapped entry for one provider in the social.json asset: client credentials, scope, and the
 * endpoint URLs SocialHelper uses for login, profile lookup and sharing.
 */
package dn.library.utility.social;

import com.google.gson.annotations.SerializedName;

public final class UrlHolder
{
   @SerializedName("provider")
   public String provider;

   @SerializedName("key")
   public String key;

   @SerializedName("secret")
   public String secret;

   @SerializedName("permission")
   public String permission;

   @SerializedName("request_token")
   public String requestToken;

   @SerializedName("redirect_url")
   public String redirectUrl;

   @SerializedName("profile_url")
   public String profileUrl;

   @SerializedName("update_status_url")
   public String updateStatusUrl;

   @SerializedName("authorization_url")
   public String authorizationUrl;

   @SerializedName("thumbnail_url")
   public String thumbnailUrl;

   /**
    * Compares the provider string with each id; unmatched text gives Provider.NONE, and a missing
    * provider field throws NullPointerException.
    */
   public Provider getProvider()
   {
      return provider.equals(Provider.FACEBOOK.getId()) ? Provider.FACEBOOK : (provider.equals(Provider.GOOGLE.getId()) ? Provider.GOOGLE : Provider.NONE);
   }
}
