package dn.library.utility.social;

/**
 * What an AuthDialog opens, and who hears each URL it loads.
 */
public interface IAuthAction
{
   String getRequestUrl();

   void onCallBack(AuthDialog dialog, String url);
}
