package dn.library.utility.social;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-width dialog holding a WebView: it opens the action's request URL and reports every page
 * it starts loading, redirects included, until the action dismisses it.
 */
public class AuthDialog
{
   private final Dialog mDialog;
   private final WebView mWebView;

   @SuppressLint("SetJavaScriptEnabled")
   private AuthDialog(Context context, final IAuthAction action)
   {
      mDialog = new Dialog(context);
      mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

      mWebView = new WebView(context);
      // Sign-in pages need JavaScript.
      mWebView.getSettings().setJavaScriptEnabled(true);
      mWebView.setWebViewClient(new WebViewClient()
      {
         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon)
         {
            super.onPageStarted(view, url, favicon);
            // Nothing is reported once the dialog is closed, so a URL ends the flow only once.
            if (mDialog.isShowing())
            {
               action.onCallBack(AuthDialog.this, url);
            }
         }
      });

      mDialog.setContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
   }

   public static AuthDialog show(Context context, IAuthAction action)
   {
      AuthDialog dialog = new AuthDialog(context, action);
      dialog.mDialog.show();
      // The window wraps its content by default, which leaves a WebView too small to use.
      dialog.mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      dialog.mWebView.loadUrl(action.getRequestUrl());

      return dialog;
   }

   /**
    * Stops the page and closes the dialog.
    */
   public void dismiss()
   {
      mWebView.stopLoading();
      mDialog.dismiss();
   }
}
