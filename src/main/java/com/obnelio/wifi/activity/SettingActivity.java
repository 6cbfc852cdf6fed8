/*
 * Settings screen that wires its rows to one click handler and tracks a signed-in state through
 * shared preferences. Signing in goes through Facebook or Google. Each success writes the login
 * flag, a login type (1 for Facebook, 2 for Google), a display name or email and an id to prefs,
 * and refreshLoginState then swaps the login row for the logged-in block. Logout undoes this,
 * choosing the provider by the stored type. The version check fetches JSON on a worker pool and
 * compares its msg with the installed versionCode to pick between an update dialog and a snackbar.
 */
package com.obnelio.wifi.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.zennora.UpdateDialog;
import com.zennora.ActivityTracker;
import com.zennora.BaseActivity;
import com.zennora.CommonUtils;
import com.zennora.DeviceScanner;
import com.zennora.HttpClient;
import com.zennora.ImageChoiceDialog;
import com.zennora.LogUtil;
import com.zennora.Prefs;
import com.zennora.ServiceStarter;
import com.zennora.TextChoiceDialog;
import com.zennora.ThreadUtils;
import com.obnelio.wifi.R;
import com.obnelio.wifi.bean.VersionBean;
import com.obnelio.wifi.login.MyWifiActivity;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private RelativeLayout		profileLayout;
	private RelativeLayout		rateLayout;
	private ImageView			profileImage;
	private ImageView			coverImage;
	private RelativeLayout		checkVersionLayout;
	private TextView			versionText;
	private RelativeLayout		termsLayout;
	private RelativeLayout		aboutLayout;
	/**
	 * Installed versionCode read in initViews; it stays 0 if the package lookup fails, so any
	 * positive remote code then offers an update.
	 */
	private int					versionCode;
	private RelativeLayout		backLayout;
	private RatingBar			ratingBar;
	/**
	 * Created in onCreate before initViews; Facebook login results reach it through
	 * onActivityResult.
	 */
	private CallbackManager		callbackManager;
	private RelativeLayout		loginLayout;
	private RelativeLayout		myWifiLayout;
	private LinearLayout		loggedInLayout;
	private TextView			emailText;
	private RelativeLayout		logoutLayout;
	/**
	 * Reused across shortcut taps, so repeated taps change the text of one toast instead of
	 * creating a new toast each time.
	 */
	private Toast				toast;
	private RelativeLayout		feedbackLayout;
	private RelativeLayout		shortcutLayout;
	private ImageView			shareImage;
	/**
	 * Both are built in setupGoogleSignIn; the client is used for the sign-in intent and for
	 * sign-out and revoke on logout.
	 */
	GoogleSignInOptions			signInOptions;
	GoogleApiClient				googleApiClient;

	/**
	 * Binds the rows and shows the version name after the R.string.hz prefix. It then binds the
	 * login views, which also builds the Google client, and only after that attaches listeners,
	 * since setClickListeners uses loginLayout, myWifiLayout and logoutLayout, which
	 * bindLoginViews assigns.
	 */
	private void initViews () {
		ratingBar = (RatingBar) findViewById (R.id.g4);
		profileLayout = (RelativeLayout) findViewById (R.id.g5);
		rateLayout = (RelativeLayout) findViewById (R.id.g9);
		profileImage = (ImageView) findViewById (R.id.g8);
		coverImage = (ImageView) findViewById (R.id.gb);
		checkVersionLayout = (RelativeLayout) findViewById (R.id.gi);
		versionText = (TextView) findViewById (R.id.gl);
		termsLayout = (RelativeLayout) findViewById (R.id.gm);
		aboutLayout = (RelativeLayout) findViewById (R.id.dc);
		backLayout = (RelativeLayout) findViewById (R.id.eq);
		feedbackLayout = (RelativeLayout) findViewById (R.id.gq);
		shortcutLayout = (RelativeLayout) findViewById (R.id.gg);
		shareImage = (ImageView) findViewById (R.id.gf);

		PackageManager packageManager = getPackageManager ();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo (getPackageName (), 0);
			versionCode = packageInfo.versionCode;
			String versionName = packageInfo.versionName;
			LogUtil.logDebug ("name:" + versionName + "code:" + versionCode);
			versionText.setText (getResources ().getString (R.string.hz) + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace ();
		}

		bindLoginViews ();
		setClickListeners ();
	}

	private void setClickListeners () {
		rateLayout.setOnClickListener (this);
		profileLayout.setOnClickListener (this);
		checkVersionLayout.setOnClickListener (this);
		termsLayout.setOnClickListener (this);
		aboutLayout.setOnClickListener (this);
		backLayout.setOnClickListener (this);
		loginLayout.setOnClickListener (this);
		myWifiLayout.setOnClickListener (this);
		logoutLayout.setOnClickListener (this);
		feedbackLayout.setOnClickListener (this);
		shortcutLayout.setOnClickListener (this);
		shareImage.setOnClickListener (this);

		// Only a rating of exactly 5 opens the store page; lower ratings are only logged. A
		// failure to start the market intent is logged.
		ratingBar.setOnRatingBarChangeListener (new RatingBar.OnRatingBarChangeListener () {
			@Override
			public void onRatingChanged (RatingBar ratingBar, float rating, boolean fromUser) {
				LogUtil.logDebug ("ratingBar" + ratingBar + "rating:" + rating + "fromUser:" + fromUser);
				if (rating == 5) {
					try {
						Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse ("market://details?id=" + getPackageName ()));
						startActivity (intent);
					} catch (Exception e) {
						LogUtil.logError (e);
					}
				}
			}
		});
	}

	/**
	 * Restarts the service by calling stop and then start, each in its own try so a failed stop
	 * does not prevent the start, then reports the shortcut through the shared toast.
	 */
	private void createShortcut () {
		try {
			ServiceStarter.stop ();
		} catch (Exception e) {

		}
		try {
			ServiceStarter.start ();
		} catch (Exception e) {

		}

		if (toast == null) {
			toast = Toast.makeText (this, "News shortcut icon has been created", Toast.LENGTH_LONG);
		} else {
			toast.setText ("News shortcut icon has been created");
		}

		toast.show ();

	}

	private void openFeedback () {
		Intent intent = new Intent (this, FeedbackActivity.class);
		startActivity (intent);
	}

	/**
	 * Confirming logout clears the stored id and signs out of whichever provider "login_type"
	 * names, then dismisses the dialog.
	 */
	private void showLogoutDialog () {

		final TextChoiceDialog dialog = new TextChoiceDialog (this);
		dialog.setCancelClickListener (new View.OnClickListener () {

			@Override
			public void onClick (View v) {
				dialog.dismiss ();

			}
		});

		dialog.setConfirmClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				// The stored id is cleared before the provider check, so it is emptied even when
				// the flag is off or the type is 0.
				Prefs.setStringPref ("login_email_id", "");
				if (Prefs.getBooleanPref ("login_google_facebook_whatsapp", false)) {
					int loginType = Prefs.getIntPref ("login_type", 0);
					switch (loginType) {
					// Type 0 has no provider to sign out of, so the login flag is left as it is.
					case 0:
						break;
					case 1:
						Prefs.setBooleanPref ("login_google_facebook_whatsapp", false);
						FacebookSdk.clearLoggingBehaviors ();
						LoginManager.getInstance ().logOut ();
						refreshLoginState ();
						break;
					case 2:
						// For Google the UI refresh waits for the revokeAccess callback, while the
						// Facebook branch refreshes at once.
						Auth.GoogleSignInApi.signOut (googleApiClient);
						Prefs.setBooleanPref ("login_google_facebook_whatsapp", false);
						Auth.GoogleSignInApi.revokeAccess (googleApiClient).setResultCallback (new ResultCallback<Status> () {
							@Override
							public void onResult (Status status) {
								refreshLoginState ();
							}
						});
						break;
					default:
						break;
					}
				}
				dialog.dismiss ();
			}
		});
		dialog.getWindow ().setLayout (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.show ();
	}

	/**
	 * Without a network it only shows a toast; otherwise the left choice starts Facebook login and
	 * the right one Google, and each dismisses the dialog after starting its flow.
	 */
	private void showLoginOptions () {
		if (!CommonUtils.isNetworkConnected (this)) {
			Toast.makeText (this, "No Network", Toast.LENGTH_LONG).show ();
		} else {
			final ImageChoiceDialog dialog = new ImageChoiceDialog (this);
			dialog.setLeftClickListener (new View.OnClickListener () {

				@Override
				public void onClick (View v) {
					signInWithFacebook ();
					dialog.dismiss ();
				}
			});
			dialog.setRightClickListener (new View.OnClickListener () {

				@Override
				public void onClick (View v) {
					signInWithGoogle ();
					dialog.dismiss ();
				}
			});

			dialog.getWindow ().setLayout (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dialog.show ();
		}
	}

	private void openMyWifi () {
		Intent intent = new Intent (this, MyWifiActivity.class);
		startActivity (intent);
	}

	/**
	 * The request runs from the thread pool. Result 0, an empty body, a ret other than 200 and a
	 * parse error all end in the R.string.fn snackbar; with ret 200, msg is taken as the newest
	 * versionCode.
	 */
	private void checkVersion () {
		ThreadUtils.runOnPool (new Runnable () {
			@Override
			public void run () {
				String url = "http://appserver.example/apps/update?chl=GP&pack=com.obnelio.wifi";

				HttpClient.getInstance ().get (url, new HttpClient.HttpCallback () {
					@Override
					public void onResponse (int result, String response) {
						if (result == 0 || TextUtils.isEmpty (response)) {
							Snackbar.make (getContentView (), getResources ().getString (R.string.fn), Snackbar.LENGTH_SHORT).show ();
							return;
						}
						try {
							LogUtil.logDebug (response + "version");

							Gson parser = new Gson ();
							VersionBean versionBean = parser.fromJson (response, VersionBean.class);
							// Example: a reply with ret 200 and msg 12 on an install whose
							// versionCode is 10 opens the update dialog.
							if (versionBean.ret != 200) {
								LogUtil.logDebug ("versionret:" + versionBean.ret);
								Snackbar.make (getContentView (), getResources ().getString (R.string.fn), Snackbar.LENGTH_SHORT).show ();
							} else {
								showUpdateDialog (versionBean.msg);
							}
						} catch (Exception e) {
							LogUtil.logError (e);
							Snackbar.make (getContentView (), getResources ().getString (R.string.fn), Snackbar.LENGTH_SHORT).show ();
						}
					}
				});
			}
		});
	}

	/**
	 * An installed code equal to or above the remote one shows R.string.j4, so 10 against 10 shows
	 * the snackbar. Only a strictly larger remote code opens the dialog, whose positive button
	 * just dismisses and whose negative button opens the store.
	 */
	private void showUpdateDialog (final int remoteVersionCode) {
		if (versionCode >= remoteVersionCode) {
			Snackbar.make (getContentView (), getResources ().getString (R.string.j4), Snackbar.LENGTH_SHORT).show ();
		} else {
			final UpdateDialog dialog = new UpdateDialog (this);
			dialog.setPositiveListener (new View.OnClickListener () {
				@Override
				public void onClick (View v) {
					dialog.dismiss ();

				}
			});

			dialog.setNegativeListener (new View.OnClickListener () {
				@Override
				public void onClick (View v) {
					openMarket ();
					dialog.dismiss ();
				}
			});
			dialog.getWindow ().setLayout ((int) getResources ().getDimension (R.dimen.i8), (int) getResources ().getDimension (R.dimen.hb));
			dialog.show ();
		}

	}

	/**
	 * Like the rating path, a device without an app store only logs the failed launch.
	 */
	private void openMarket () {
		try {
			Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse ("market://details?id=" + getPackageName ()));
			startActivity (intent);
		} catch (Exception e) {
			LogUtil.logError (e);
		}
	}

	/**
	 * Dispatches by view id; any id without a case reaches default and does nothing.
	 */
	@Override
	public void onClick (View v) {
		switch (v.getId ()) {
		case R.id.dc:
			ActivityTracker.trackEvent (this, "CLICK_ABOUT_BUTTON");
			Intent intent = new Intent (this, AboutActivity.class);
			// The about screen starts with FLAG_ACTIVITY_NEW_TASK, while the terms, feedback and
			// my-wifi screens start with no flags.
			intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity (intent);
			break;
		case R.id.gi:
			ActivityTracker.trackEvent (this, "CLICK_CHECK_VERSION_BUTTON");
			checkVersion ();
			break;
		case R.id.gm:
			ActivityTracker.trackEvent (this, "CLICK_TERMS_BUTTON");
			Intent termsIntent = new Intent (this, TermsActivity.class);
			startActivity (termsIntent);
			break;
		case R.id.g9:
			openMarket ();
			break;
		case R.id.gq:
			openFeedback ();
			break;
		case R.id.eq:
			finish ();
			break;
		case R.id.ft:
			showLoginOptions ();
			break;
		case R.id.fw:
			showLogoutDialog ();
			break;
		case R.id.fz:
			openMyWifi ();
			break;
		case R.id.gg:
			createShortcut ();
			break;
		default:
			break;
		}
	}

	/**
	 * The network check only shows a message; processing continues either way. Every result except
	 * an OK Google sign-in goes to the Facebook CallbackManager; one that it does not handle (a
	 * failed Google sign-in) shows the R.string.hd snackbar.
	 */
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (!CommonUtils.isNetworkConnected (this)) {
			showSnackbar (getResources ().getString (R.string.fs));
		}

		// request code 0 is the Google sign-in request
		if (requestCode == 0 && resultCode == RESULT_OK) {
			LogUtil.logDebugWithTag ("signcloud", "RC_SIGN_IN" + requestCode);
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent (data);
			LogUtil.logDebugWithTag ("signcloud", "result" + result);
			handleSignInResult (result);
		} else {
			if (!callbackManager.onActivityResult (requestCode, resultCode, data)) {
				showSnackbar (getResources ().getString (R.string.hd));
			}
		}

		// super is called last, after the Google or Facebook path has handled the result.
		super.onActivityResult (requestCode, resultCode, data);
	}

	private void signInWithGoogle () {
		LogUtil.logDebugWithTag ("signcloud", "signIn");
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent (googleApiClient);

		// Request code 0 is what onActivityResult matches to send the reply to handleSignInResult.
		startActivityForResult (signInIntent, 0);
	}

	/**
	 * Logs out first so the login starts fresh, asks for public_profile and email, then registers
	 * the result callback on callbackManager, which onActivityResult feeds.
	 */
	private void signInWithFacebook () {
		LogUtil.logDebugWithTag ("siginFaceBook", "siginFaceBook");
		LoginManager.getInstance ().logOut ();
		LoginManager.getInstance ().logInWithReadPermissions (this, Arrays.asList ("public_profile", "email"));
		LogUtil.logDebugWithTag ("siginFaceBook", "logInWithReadPermissions");
		// ***Register CallBack***
		LoginManager.getInstance ().registerCallback (callbackManager, new FacebookCallback<LoginResult> () {

			public void onSuccess (final LoginResult loginResult) {

				LogUtil.logDebugWithTag ("siginFaceBook", "siginFaceBook:jsonObject");
				final Set<String> declinedPermissions = loginResult.getAccessToken ().getDeclinedPermissions ();
				LogUtil.logDebugWithTag ("siginFaceBook", "declinedPermissions:" + declinedPermissions.size ());
				final Set<String> recentlyDeniedPermissions = loginResult.getRecentlyDeniedPermissions ();

				// A Graph me request fetches the name and id, and only an error-free response
				// writes prefs. The id becomes login_email_id and the name is stored as
				// login_email, which refreshLoginState then shows.
				GraphRequest request = GraphRequest.newMeRequest (loginResult.getAccessToken (), new GraphRequest.GraphJSONObjectCallback () {

					@Override
					public void onCompleted (JSONObject jsonObject, GraphResponse graphResponse) {
						if (graphResponse.getError () == null) {
							try {

								// If email was just denied, a second login asks for email alone,
								// but the prefs below are still written from this response.
								if (recentlyDeniedPermissions.contains ("email")) {

									LogUtil.logDebugWithTag ("siginFaceBook", "email:" + declinedPermissions);
									LoginManager.getInstance ().logInWithReadPermissions (SettingActivity.this, Arrays.asList ("email"));
								}

								LogUtil.logDebugWithTag ("siginFaceBook", "full_name:" + jsonObject.getString ("name"));

								LogUtil.logDebugWithTag ("siginFaceBook", "fb_id:" + jsonObject.getString ("id"));
								Prefs.setStringPref ("login_email_id", jsonObject.getString ("id"));
								Prefs.setBooleanPref ("login_google_facebook_whatsapp", true);
								Prefs.setStringPref ("login_email", jsonObject.getString ("name"));
								Prefs.setIntPref ("login_type", 1);
								refreshLoginState ();
							} catch (JSONException e) {
								e.printStackTrace ();
							}
						}
					}

				});
				request.executeAsync ();
			}

			@Override
			public void onCancel () {
				LogUtil.logDebugWithTag ("siginFaceBook", "On cancel");

			}

			@Override
			public void onError (FacebookException e) {
				LogUtil.logDebugWithTag ("siginFaceBook", e.toString ());
				showSnackbar (getResources ().getString (R.string.hd));
			}

		});
	}

	/**
	 * Reads only the login flag. When it is true, the login row is hidden and the logged-in block
	 * shows the stored name or email; an empty stored value leaves the earlier text in place.
	 */
	private void refreshLoginState () {
		if (Prefs.getBooleanPref ("login_google_facebook_whatsapp", false)) {
			loginLayout.setVisibility (View.GONE);
			loggedInLayout.setVisibility (View.VISIBLE);
			String signInEmail = Prefs.getStringPref ("login_email", "");
			if (!TextUtils.isEmpty (signInEmail)) {
				emailText.setText (signInEmail);
			}
		} else {
			loginLayout.setVisibility (View.VISIBLE);
			loggedInLayout.setVisibility (View.GONE);
		}

	}

	private void bindLoginViews () {
		loginLayout = (RelativeLayout) findViewById (R.id.ft);
		myWifiLayout = (RelativeLayout) findViewById (R.id.fz);
		loggedInLayout = (LinearLayout) findViewById (R.id.fv);
		emailText = (TextView) findViewById (R.id.fy);
		logoutLayout = (RelativeLayout) findViewById (R.id.fw);
		// The Google client is built here, inside initViews, so it exists before any login or
		// logout click can reach it.
		setupGoogleSignIn ();
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		setContentView (R.layout.ac);
		final LinearLayout contentLayout = (LinearLayout) findViewById (R.id.fs);
		// callbackManager must exist before initViews, because Facebook sign-in registers its
		// callback on it.
		callbackManager = CallbackManager.Factory.create ();
		initViews ();
		// Slides the content in from DeviceScanner.getScreenWidth() to 0 over 500 ms.
		ValueAnimator animator = ValueAnimator.ofFloat (DeviceScanner.getScreenWidth (), 0).setDuration (500);
		animator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener () {
			@Override
			public void onAnimationUpdate (ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue ();
				contentLayout.setX (value);
			}
		});

		ValueAnimator fadeAnimator = ValueAnimator.ofFloat (0, 1).setDuration (500);
		fadeAnimator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener () {
			@Override
			public void onAnimationUpdate (ValueAnimator animation) {
				float alpha = (Float) animation.getAnimatedValue ();
				contentLayout.setAlpha (alpha);
			}
		});
		// The content is made visible just before the slide starts; the started animator changes
		// only its X.
		contentLayout.setVisibility (View.VISIBLE);
		animator.start ();
	}

	/**
	 * The connection callbacks come with the implemented interfaces and take no action here.
	 */
	@Override
	public void onConnected (Bundle bundle) {
	}

	@Override
	public void onConnectionSuspended (int i) {
	}

	@Override
	public void onConnectionFailed (ConnectionResult connectionResult) {

	}

	@Override
	protected void onResume () {
		super.onResume ();
		// Refreshed on each resume so that a login state changed on another screen shows on
		// return.
		refreshLoginState ();
	}

	private void setupGoogleSignIn () {
		// Adds email, id, profile and one extra scope to the default sign-in. enableAutoManage
		// ties the client's connection to this activity's lifecycle, with this activity as the
		// failure listener.
		signInOptions = new GoogleSignInOptions.Builder (GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes (new Scope ("https://www.googleapis.com/auth/datastoremobile")).requestEmail ().requestId ().requestProfile ().build ();
		googleApiClient = new GoogleApiClient.Builder (this).enableAutoManage (this, this).addApi (Auth.GOOGLE_SIGN_IN_API, signInOptions).addOnConnectionFailedListener (this)
				.addConnectionCallbacks (this).build ();
	}

	/**
	 * A null result shows the R.string.hd snackbar, while a result without an account does
	 * nothing. With an account, the email is stored as both the display text and the id, and type
	 * 2 tells logout to use Google.
	 */
	private void handleSignInResult (GoogleSignInResult result) {
		if (result != null) {

			GoogleSignInAccount acct = result.getSignInAccount ();
			if (acct != null) {
				Prefs.setBooleanPref ("login_google_facebook_whatsapp", true);
				Prefs.setIntPref ("login_type", 2);
				String signInEmail = acct.getEmail ();

				Prefs.setStringPref ("login_email", signInEmail);
				Prefs.setStringPref ("login_email_id", signInEmail);
				LogUtil.logDebugWithTag ("signcloud", "email:" + signInEmail);
				refreshLoginState ();

			}
		} else {
			showSnackbar (getResources ().getString (R.string.hd));
		}
	}

	/**
	 * Shows a short snackbar with its text view (snackbar_text) recolored to R.color.em and centered.
	 */
	private void showSnackbar (String msg) {
		Snackbar snackbar = Snackbar.make (getContentView (), msg, Snackbar.LENGTH_SHORT);
		View snackBarView = snackbar.getView ();
		TextView textView = (TextView) snackBarView.findViewById (android.support.design.R.id.snackbar_text);
		textView.setTextColor (getResources ().getColor (R.color.em));
		textView.setGravity (Gravity.CENTER);
		snackbar.show ();

	}

}
