/*
 * Signs a user in with the FACEBOOK or GOOGLE provider through an in-app web dialog, keeps the
 * resulting profile and access token in private SharedPreferences, and posts shared content. Every
 * public entry calls initialize first, which reads provider settings from the social.json asset
 * into a map keyed by Provider and opens the preferences file; later calls reuse that static
 * state. authorize builds the provider's authorization URL, clears any stored session and shows
 * AuthDialog. Once the dialog reports the redirect URL, requestUserInfo gets the token and profile
 * on a background Task, saves them and runs the callback. share posts at once when logged in,
 * otherwise it authorizes first and passes the post along as the callback.
 */
package dn.library.utility.social;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.google.gson.Gson;

import dn.library.utility.DNUtility;
import dn.library.utility.task.ITaskListener;
import dn.library.utility.task.Task;
import dn.library.utility.task.TaskType;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Deprecation warnings are silenced because logout uses CookieSyncManager and the callback-less
 * removeAllCookie.
 */
@SuppressWarnings("deprecation")
public class SocialHelper
{
   /**
    * Set only after the asset is parsed and the map filled, so a failed load leaves it false and
    * the next public call tries again.
    */
   private static boolean mIsInitialized;
   /**
    * Provider settings from social.json; if two entries resolve to the same Provider, the later
    * one wins because put overwrites.
    */
   private static HashMap<Provider, UrlHolder> mUrlMap;
   /**
    * Holds one set of six keys per provider, each made distinct by the getKey* suffix.
    */
   private static SharedPreferences mSharedPreferences;

   /**
    * Base key names; the getKey* methods append "_" and the provider id, so FACEBOOK and GOOGLE
    * sessions are stored side by side.
    */
   private static final String KEY_PROVIDER = "key_social_provider";
   private static final String KEY_NAME = "key_social_name";
   private static final String KEY_EMAIL = "key_social_email";
   private static final String KEY_PICTURE = "key_social_picture";
   private static final String KEY_EXPIRES_IN = "key_social_expires_in";
   private static final String KEY_TOKEN = "key_social_access_token";

   /**
    * Lazy setup run by every public method; reads the whole asset line by line and lets Gson parse
    * it as an array of UrlHolder.
    */
   private static void initialize(Context context)
   {
      if (!mIsInitialized)
      {
         try
         {
            StringBuilder buf = new StringBuilder();
            InputStream json = context.getAssets().open("social.json");
            BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null)
            {
               buf.append(str + "\n");
            }

            UrlHolder[] holders = new Gson().fromJson(buf.toString(), UrlHolder[].class);
            mUrlMap = new HashMap<Provider, UrlHolder>();

            // Each holder is keyed by getProvider(), so an entry whose provider string matches
            // neither id lands under Provider.NONE.
            for (UrlHolder holder : holders)
            {
               mUrlMap.put(holder.getProvider(), holder);
            }

            in.close();
            mIsInitialized = true;
            mSharedPreferences = context.getSharedPreferences("DN_Social", Context.MODE_PRIVATE);
         }
         catch (Exception e)
         {
            // Failures are only logged; mIsInitialized stays false and callers carry on without
            // checking.
            e.printStackTrace();
         }
      }
   }

   /**
    * Starts a fresh login for one provider: builds the request URL from its UrlHolder, logs out of
    * every provider, then shows AuthDialog and waits for the redirect.
    */
   public static void authorize(final Context context, final Provider provider, final Runnable callBack)
   {
      initialize(context);

      String requestUrl = "";
      String redirectUrl = "";
      UrlHolder holder = mUrlMap.get(provider);

      switch (provider)
      {
         case FACEBOOK:
            requestUrl = holder.authorizationUrl
                  + "?client_id=" + holder.key
                  + "&response_type=code"
                  + "&redirect_uri=" + Uri.encode(holder.redirectUrl)
                  + "&scope=" + holder.permission
                  + "&type=user_agent"
                  + "&display=touch";
            redirectUrl = holder.redirectUrl;
            break;

         case GOOGLE:
            requestUrl = holder.authorizationUrl
                  + "?client_id=" + holder.key
                  + "&response_type=code"
                  + "&redirect_uri=" + Uri.encode(holder.redirectUrl)
                  + "&scope=" + holder.permission
                  + "&type=user_agent"
                  + "&display=touch";
            redirectUrl = holder.redirectUrl;
            break;
      }

      // Clearing both stored users and all WebView cookies first keeps the dialog from reusing an
      // earlier web session, and isLoggedIn stays false until the new login is saved.
      logout(context);

      // Copied into final locals so the anonymous IAuthAction can capture them.
      final String authorizeRequestUrl = requestUrl;
      final String redirectPrefix = redirectUrl;

      AuthDialog.show(context, new IAuthAction()
      {
         public String getRequestUrl()
         {
            return authorizeRequestUrl;
         }

         // Only a URL starting with the redirect prefix ends the flow; the whole URL, which
         // carries the code or token, goes to requestUserInfo.
         public void onCallBack(AuthDialog dialog, String url)
         {
            if (url.startsWith(redirectPrefix))
            {
               dialog.dismiss();
               requestUserInfo(context, provider, url, callBack);
            }
         }
      });
   }

   /**
    * Returns null when the provider key is absent, otherwise a User rebuilt from the stored
    * strings, with "" for any missing field.
    */
   public static User getUser(Context context, Provider provider)
   {
      initialize(context);

      User user = null;

      if (isLoggedIn(context, provider))
      {
         user = new User();
         user.provider = mSharedPreferences.getString(getKeyProvider(provider), "");
         user.name = mSharedPreferences.getString(getKeyName(provider), "");
         user.email = mSharedPreferences.getString(getKeyEmail(provider), "");
         user.picture = mSharedPreferences.getString(getKeyPicture(provider), "");
         user.expiresIn = mSharedPreferences.getString(getKeyExpiresIn(provider), "");
         user.token = mSharedPreferences.getString(getKeyToken(provider), "");
      }

      return user;
   }

   /**
    * True when either provider has a stored session; only GOOGLE and FACEBOOK are checked.
    */
   public static boolean isLoggedIn(Context context)
   {
      initialize(context);
      return mSharedPreferences.contains(getKeyProvider(Provider.GOOGLE))
            || mSharedPreferences.contains(getKeyProvider(Provider.FACEBOOK));
   }

   public static boolean isLoggedIn(Context context, Provider provider)
   {
      initialize(context);
      return mSharedPreferences.contains(getKeyProvider(provider));
   }

   /**
    * Turns the redirect URL into a saved User: FACEBOOK reads the token from the URL, GOOGLE
    * trades the code for one. Both then fetch the profile on a background Task; on success they
    * save and run callBack, otherwise they show an error toast on the UI thread.
    */
   private static void requestUserInfo(final Context context, final Provider provider, String newUrl, final Runnable callBack)
   {
      final UrlHolder holder = mUrlMap.get(provider);

      switch (provider)
      {
         case FACEBOOK:
            if (newUrl.startsWith(holder.redirectUrl))
            {
               String[] arr = newUrl.split("access_token=");

               if (arr.length > 1)
               {
                  arr = arr[1].split("&expires_in=");
                  final String token = arr[0];
                  final String expiresIn = arr[1];

                  // context must be an Activity, since it is cast both for the task and for
                  // runOnUiThread.
                  Task.runAsync(TaskType.ONLINE_ONLY, (Activity) context, new ITaskListener()
                  {
                     // Stays null when the profile request or its JSON parse throws before it is
                     // created; onFinished treats null as failure.
                     User user;

                     @Override
                     public void onRunning()
                     {
                        try
                        {
                           JSONObject json = new JSONObject(DNUtility.stringFromHttpGet(holder.profileUrl + "?access_token=" + token + "&fields=email,name"));
                           user = new User();
                           user.provider = provider.getId();
                           user.name = json.getString("name");
                           user.email = json.getString("email");
                           user.picture = holder.thumbnailUrl.replace("{0}", json.getString("id"));
                           user.token = token;
                           user.expiresIn = expiresIn;
                        }
                        catch (Exception e)
                        {
                           e.printStackTrace();
                        }
                     }

                     @Override
                     public void onFinished()
                     {
                        // The user is saved before the callback runs, so a callback such as
                        // share's action finds isLoggedIn true and reads the new token.
                        if (user != null)
                        {
                           saveUser(user);

                           if (callBack != null)
                           {
                              callBack.run();
                           }
                        }
                        else
                        {
                           ((Activity) context).runOnUiThread(new Runnable()
                           {
                              public void run()
                              {
                                 Toast.makeText(context, "Lỗi đăng nhập!", Toast.LENGTH_SHORT).show();
                              }
                           });
                        }
                     }
                  }, "Vui lòng chờ trong giây lát...");
               }
            }
            break;

         case GOOGLE:
            if (newUrl.startsWith(holder.redirectUrl))
            {
               String code = newUrl.replace(holder.redirectUrl + "?", "").split("\\&")[0];

               if (code.contains(holder.redirectUrl))
               {
                  String[] arr = newUrl.split("\\&")[0].split("code=");
                  code = "code=" + arr[arr.length - 1];
               }

               // code already carries its "code=" prefix, so params is a five-field form body for
               // the token endpoint.
               final String params = code
                     + "&client_id=" + holder.key
                     + "&client_secret=" + holder.secret
                     + "&redirect_uri=" + Uri.encode(holder.redirectUrl)
                     + "&grant_type=authorization_code";

               Task.runAsync(TaskType.ONLINE_ONLY, (Activity) context, new ITaskListener()
               {
                  User user;

                  @Override
                  public void onRunning()
                  {
                     try
                     {
                        // POSTs the code to requestToken, reads access_token and the numeric
                        // expires_in (kept as a string), then GETs the profile with that token.
                        String result = DNUtility.stringFromHttpPost(holder.requestToken, params);
                        JSONObject json = new JSONObject(result);
                        user = new User();
                        user.provider = provider.getId();
                        user.token = json.getString("access_token");
                        user.expiresIn = "" + json.getInt("expires_in");
                        JSONObject profileJson = new JSONObject(DNUtility.stringFromHttpGet(holder.profileUrl + "?alt=json&access_token=" + user.token));
                        user.name = profileJson.getString("name");
                        user.email = profileJson.getString("email");
                        user.picture = profileJson.getString("picture") + "?sz=100";
                     }
                     catch (Exception e)
                     {
                        e.printStackTrace();
                     }
                  }

                  @Override
                  public void onFinished()
                  {
                     if (user != null)
                     {
                        saveUser(user);

                        if (callBack != null)
                        {
                           callBack.run();
                        }
                     }
                     else
                     {
                        ((Activity) context).runOnUiThread(new Runnable()
                        {
                           public void run()
                           {
                              Toast.makeText(context, "Lỗi đăng nhập!", Toast.LENGTH_SHORT).show();
                           }
                        });
                     }
                  }
               }, "Vui lòng chờ trong giây lát...");
            }
            break;
      }
   }

   public static void share(final Context context, final Provider provider, final String content)
   {
      share(context, provider, content, null);
   }

   /**
    * Wraps the provider-specific post in a Runnable so it can run at once or later, as the
    * callback authorize passes on after login.
    */
   public static void share(final Context context, final Provider provider, final String content, final Runnable callBack)
   {
      initialize(context);

      final UrlHolder holder = mUrlMap.get(provider);

      Runnable action = new Runnable()
      {
         public void run()
         {
            switch (provider)
            {
               case FACEBOOK:
                  Task.runAsync(TaskType.ONLINE_ONLY, (Activity) context, new ITaskListener()
                  {
                     boolean isSuccessful = false;

                     public void onRunning()
                     {
                        try
                        {
                           // getUser is called inside the Runnable, so it reads the token saved by
                           // a login that may have only just finished; success means the JSON
                           // reply has an id field.
                           String result = DNUtility.stringFromHttpPost(holder.updateStatusUrl, "?posts=" + Uri.encode(content)
                                 + "&access_token=" + getUser(context, provider).token);
                           isSuccessful = new JSONObject(result).has("id");
                        }
                        catch (Exception e)
                        {
                           e.printStackTrace();
                        }
                     }

                     // Toast and callBack run on the UI thread whatever the outcome, unlike login,
                     // where the callback runs only on success.
                     public void onFinished()
                     {
                        ((Activity) context).runOnUiThread(new Runnable()
                        {
                           public void run()
                           {
                              Toast.makeText(context, isSuccessful ? "Đã chia sẻ!" : "Lỗi chia sẻ!", Toast.LENGTH_SHORT).show();

                              if (callBack != null)
                              {
                                 callBack.run();
                              }
                           }
                        });
                     }
                  });
                  break;

               case GOOGLE:
                  // GOOGLE shares through the web dialog, opening updateStatusUrl with the encoded
                  // content as url; only the exact fixed URL tested below counts as done, and any
                  // other URL keeps the dialog open.
                  AuthDialog.show(context, new IAuthAction()
                  {
                     public String getRequestUrl()
                     {
                        return holder.updateStatusUrl + "?url=" + Uri.encode(content);
                     }

                     public void onCallBack(AuthDialog dialog, String url)
                     {
                        if (url.equals("https://plus.google.com/"))
                        {
                           dialog.dismiss();
                           Toast.makeText(context, "Đã chia sẻ!", Toast.LENGTH_SHORT).show();

                           if (callBack != null)
                           {
                              callBack.run();
                           }
                        }
                     }
                  });
                  break;
            }
         }
      };

      if (isLoggedIn(context, provider))
      {
         // User logged in with the dedicated provider -> Post status
         action.run();
      }
      else
      {
         // User not logged in with the dedicated provider -> Authorize first, then post status
         authorize(context, provider, action);
      }
   }

   /**
    * Removes all six keys of one provider in a single commit; commit writes synchronously, so a
    * read right after sees the removal.
    */
   private static void clearUser(Provider provider)
   {
      SharedPreferences.Editor editor = mSharedPreferences.edit();
      editor.remove(getKeyProvider(provider));
      editor.remove(getKeyEmail(provider));
      editor.remove(getKeyExpiresIn(provider));
      editor.remove(getKeyName(provider));
      editor.remove(getKeyPicture(provider));
      editor.remove(getKeyToken(provider));
      editor.commit();
   }

   /**
    * Signs out of both providers at once and wipes every WebView cookie, not only those of the
    * providers.
    */
   public static void logout(Context context)
   {
      initialize(context);
      clearUser(Provider.GOOGLE);
      clearUser(Provider.FACEBOOK);
      CookieSyncManager.createInstance(context);
      CookieManager.getInstance().removeAllCookie();
   }

   /**
    * Ignores null; otherwise clears the provider's keys, then writes all six in a second commit so
    * no value from an earlier session survives. The provider key is written from
    * getProvider().getId(), not the raw user.provider string.
    */
   private static void saveUser(User user)
   {
      if (user != null)
      {
         Provider provider = user.getProvider();
         clearUser(provider);
         SharedPreferences.Editor editor = mSharedPreferences.edit();
         editor.putString(getKeyProvider(provider), provider.getId());
         editor.putString(getKeyName(provider), user.name);
         editor.putString(getKeyEmail(provider), user.email);
         editor.putString(getKeyPicture(provider), user.picture);
         editor.putString(getKeyExpiresIn(provider), user.expiresIn);
         editor.putString(getKeyToken(provider), user.token);
         editor.commit();
      }
   }

   /**
    * For provider id X the key is "key_social_provider_X"; isLoggedIn relies on this key alone
    * being present.
    */
   private static String getKeyProvider(Provider provider)
   {
      return KEY_PROVIDER + "_" + provider.getId();
   }

   private static String getKeyName(Provider provider)
   {
      return KEY_NAME + "_" + provider.getId();
   }

   private static String getKeyEmail(Provider provider)
   {
      return KEY_EMAIL + "_" + provider.getId();
   }

   private static String getKeyPicture(Provider provider)
   {
      return KEY_PICTURE + "_" + provider.getId();
   }

   private static String getKeyExpiresIn(Provider provider)
   {
      return KEY_EXPIRES_IN + "_" + provider.getId();
   }

   /**
    * getUser returns the token stored here, which share sends with FACEBOOK posts.
    */
   private static String getKeyToken(Provider provider)
   {
      return KEY_TOKEN + "_" + provider.getId();
   }
}
