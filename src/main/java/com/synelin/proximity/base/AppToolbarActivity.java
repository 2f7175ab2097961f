/*
 * Abstract base for toolbar screens. onCreate restores a few content fields from the saved bundle,
 * applies a language checked against the config's language list, and handles a notification launch
 * either by relaunching the splash screen or by handing its data to a lifecycle-bound
 * NotificationHandler. Subclasses must assign toolBarTitle and toolBarLine before calling
 * createToolbarFromConfig, plus toolBarLayoutBackground when a toolbar colour is configured, and
 * must set menuId before the options menu is built. Two receivers are live only between onResume
 * and onPause: one sets canAddData again, the other reacts to BLE messages. The remaining helpers
 * build property rows, tag chips, image titles, and loading or error views.
 */
package com.synelin.proximity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroro.framework.base.BaseActivity;
import com.torroro.framework.base.LanguageOverrider;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.IntentUtils;
import com.torroro.framework.util.LocManager;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.ErrorHandlerActivity;
import com.synelin.proximity.R;
import com.synelin.proximity.base.view.ErrorLayout;
import com.synelin.proximity.common.components.FlowLayout;
import com.synelin.proximity.home.data.HomeBeaconHandler;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.config.ConfigLanguage;
import com.synelin.proximity.models.config.ConfigLanguageItem;
import com.synelin.proximity.models.object.ObjectPropertiesItem;
import com.synelin.proximity.notification.NotificationHandler;
import com.synelin.proximity.share.ShareHandler;
import com.synelin.proximity.splash.SplashActivity;
import com.synelin.proximity.utils.TextViewUtilKt;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

public abstract class AppToolbarActivity extends BaseActivity implements ErrorHandlerActivity {
	public static final String TAG = AppToolbarActivity.class.getSimpleName();
	protected Toolbar toolBar;
	protected LinearLayout toolBarLayoutBackground;
	protected BaseTextView toolBarTitle;
	protected TextView toolBarLine;
	protected BaseTextView sites, speaks, satellite, microSite, homepage, download, findUs, contact, stations360, share, save, unsave;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the share URL receiver lives for
	 * the whole activity lifetime.
	 */
	protected ShareHandler shareHandler = new ShareHandler();
	protected View loading, error;

	/**
	 * Stays null unless a subclass assigns it, in which case setReloadBtnVisibility and
	 * setReloadBtnClickListener do nothing.
	 */
	protected BaseTextView tvReload = null;
	/**
	 * Built in onCreate and read in onResume, which relies on onCreate having run first.
	 */
	protected IntentFilter intentFilter;

	/**
	 * Saved and restored across recreation, and set back to true by the reload-end broadcast. No
	 * code in this class sets it to false.
	 */
	protected boolean canAddData = true;
	protected String contentId, contentType;

	/**
	 * Wall-clock milliseconds of the last addData call.
	 */
	protected long dataLastAdded;

	/**
	 * A value of -1 means no menu: onCreateOptionsMenu then returns false and nothing is inflated.
	 */
	protected int menuId = -1;

	protected boolean isBeaconLoading = false;

	private NotificationHandler notificationHandler;
	/**
	 * Set to true by BLE message type 0. Nothing in this class resets it.
	 */
	protected boolean startGPS = false;
	public boolean isStartGPS() {
		return startGPS;
	}
	public void setStartGPS(boolean startGPS) {
		this.startGPS = startGPS;
	}
    /**
     * Optional. The BLE receiver and addError check it for null before using it.
     */
    protected ErrorLayout homeErrorLayout = null;

    /**
     * Opens a web viewer page that takes the PDF address as its url query parameter. The text/html
     * type lets a browser handle it, and startActivity throws ActivityNotFoundException when no
     * app matches.
     */
    public void openPdfInGoogleDrive(String pdfUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + pdfUrl), "text/html");
        startActivity(intent);
    }

    public void showLevelOnMap(final int poiId, final String floorLevel) {
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required for
        // the navigation to start an activity.
        NavigationUtils.create()
                .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setContext(AppApplication.app)
                .setAction(AppGlobals.INDOOR_MAP_ACTION)
                .addData("poi_id", poiId)
                .addData("map_level", floorLevel)
                .navigate();
    }

    public void showNoDocumentsDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.Downloads_are_not_yet_available));
        alertDialog.setCancelable(true);
        // The neutral button's listener is empty. The dialog still dismisses on tap, and
        // setCancelable(true) also lets Back close it.
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        searchSuperClass = true;

		shareHandler.registerShareUrlReceiver(this);

		// Each key is read only if present, so a missing entry keeps the field's default, for
		// example canAddData true and menuId -1.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("contentId")) {
				contentId = savedInstanceState.getString("contentId");
			}

			if (savedInstanceState.containsKey("contentType")) {
				contentType = savedInstanceState.getString("contentType");
			}

			if (savedInstanceState.containsKey("canAddData")) {
				canAddData = savedInstanceState.getBoolean("canAddData");
			}

			if (savedInstanceState.containsKey("dataLastAdded")) {
				dataLastAdded = savedInstanceState.getLong("dataLastAdded");
			}

			if (savedInstanceState.containsKey("menuId")) {
				menuId = savedInstanceState.getInt("menuId");
			}
		}

		LanguageOverrider.setLanguage(this, AppApplication.lang); // initLanguage's pick (the stored choice, else the device's) comes first
		Configuration configuration = getResources().getConfiguration();
		String currentLanguage;

		// API 24 and up read the locale through the newer configuration API, older releases
		// through the legacy one. Only the language code is kept, for example "de".
		if (Build.VERSION.SDK_INT >= 24) {
			currentLanguage = LanguageOverrider.getSystemLocale(configuration).getLanguage();
		} else {
			currentLanguage = LanguageOverrider.getSystemLocaleLegacy(configuration).getLanguage();
		}

		// Without a loaded config or language list, only the override from the line above applies.
		if (ConfigManager.getInstance().getConfig(AppApplication.app) != null && ConfigManager.getInstance().getConfig(AppApplication.app).languages != null) {
			ConfigLanguage configLanguage = ConfigManager.getInstance().getConfig(AppApplication.app).languages;

			boolean languageSupported = false;
			Iterator<ConfigLanguageItem> configLanguageItemIterator = configLanguage.items.iterator();

			// Exact string match on shortName. For example, with items "en" and "de" and a system
			// language "de", the loop stops at the second item. With "fr", or an empty item list,
			// it falls through to app_default.
			while (configLanguageItemIterator.hasNext()) {
				if (configLanguageItemIterator.next().shortName.equals(currentLanguage)) {
					languageSupported = true;
					break;
				}
			}

			// fall back to the app default when the system language is not offered
			if (!languageSupported) {
				currentLanguage = null;
			}

			LanguageOverrider.setLanguage(this, currentLanguage == null ? configLanguage.app_default : currentLanguage);
		}

		// The BLE filter is created here, but the receiver using it is only registered in
		// onResume.
		intentFilter = new IntentFilter("com.synelin.ikv.BLE_MSG");

		super.onCreate(savedInstanceState);

		String notificationData = null;

		if (getIntent() != null && getIntent().hasExtra("notification")) {

			// The splash intent carries every extra of this intent except restart_if_need.
			// finishAffinity then finishes this activity and those below it with the same
			// affinity. Execution still continues below, creating a NotificationHandler with null
			// data.
			if (getIntent().hasExtra("restart_if_need")) {

				Intent splashIntent = new Intent(this, SplashActivity.class);

				splashIntent.putExtras(getIntent());
				splashIntent.removeExtra("restart_if_need");

				this.startActivity(splashIntent);
				this.finishAffinity();
			} else {
				notificationData = getIntent().getStringExtra("data");
			}

		}

		// notificationData stays null when the launch did not come from a notification, or when it
		// was redirected to the splash screen.
		notificationHandler = new NotificationHandler(this, notificationData);
		getLifecycle().addObserver(notificationHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Undoes the registration made at the start of onCreate.
		shareHandler.unregisterShareUrlReceiver(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Uses the same keys that onCreate checks when restoring.
		outState.putString("contentId", contentId);
		outState.putString("contentType", contentType);
		outState.putBoolean("canAddData", canAddData);
		outState.putLong("dataLastAdded", dataLastAdded);
		outState.putInt("menuId", menuId);

		outState.clear();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A notification delivered to an existing instance feeds its data to the handler created
		// in onCreate, without the splash relaunch.
		if (intent != null && intent.hasExtra("notification")) {
			intent.removeExtra("restart_if_need");
			notificationHandler.setNotificationData(intent.getStringExtra("data"));
		}
	}
	public boolean canHandleNotification() {
		return true;
	}
    /**
     * Builds one inflated row per property into layout, appending without clearing, so each call
     * adds to any rows already there. A null or empty list hides layout instead. Decoded name and
     * title are written back into each item, so calling this twice on the same object decodes the
     * text twice.
     */
    protected void setProperties(BaseItem object, LinearLayout layout) {
        if (object.properties != null && object.properties.size() > 0) {
            for (final ObjectPropertiesItem prop : object.properties) {
                LinearLayout detailsItemView = (LinearLayout) LayoutInflater.from(AppApplication.app)
                        .inflate(R.layout.view_details_item_text, null);

                BaseTextView name = (BaseTextView) detailsItemView.findViewById(R.id.detailsTitleText);
                BaseTextView link = (BaseTextView) detailsItemView.findViewById(R.id.detailsText);
                name.setTextColor(ContextCompat.getColor(AppToolbarActivity.this, R.color.light_grey));
                link.setTextColor(ContextCompat.getColor(AppToolbarActivity.this, R.color.attributeset_green));

                // Any type other than null or "text" first gets a listener that opens the
                // sub-content screen with prop.ct and prop.id. For "url", "email" and "phone", the
                // setOnClickListener calls below replace it, because a view holds one click
                // listener.
                if (prop.type != null && !prop.type.equals("text")) {
                    link.setTextColor(ContextCompat.getColor(AppToolbarActivity.this, R.color.attributeset_green));
                    link.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            NavigationUtils.create()
                                    .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .setContext(AppApplication.app)
                                    .addData("contentType", prop.ct)
                                    .addData("contentId", String.valueOf(prop.id))
                                    .setAction(AppGlobals.PROGRAM_PLAN_SUB_ACTION).navigate();
                        }
                    });

                }

                // Each step has its own try, so a failure keeps the value from before that step
                // and the row is still added. A malformed % escape or a null value makes
                // URLDecoder throw. For example, "Caf%C3%A9+%26amp%3B+Bar" URL-decodes to "Café
                // &amp; Bar" ('+' becomes a space), and Html.fromHtml then yields "Café & Bar".
                try {
                    prop.name = URLDecoder.decode(prop.name, "utf-8");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    prop.name = Html.fromHtml(prop.name).toString();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                try {
                    prop.title = URLDecoder.decode(prop.title, "utf-8");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    prop.title = Html.fromHtml(prop.title).toString();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                name.setText(prop.name);
                link.setText(prop.title);
                if (prop.type != null) {
                    if (prop.type.equals("url")) {
                        link.setTextColor(ContextCompat.getColor(AppToolbarActivity.this, android.R.color.black));
                        link.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    IntentUtils.viewURL(AppApplication.app, prop.url, null);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        });

                    } else if (prop.type.equals("email")) {
                        link.setTextColor(ContextCompat.getColor(AppToolbarActivity.this, android.R.color.black));
                        link.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The decoded, displayed title is used as the mail address.
                                IntentUtils.composeMail(AppApplication.app, prop.title, null);

                            }
                        });

                    } else if (prop.type.equals("phone")) {
                        link.setTextColor(ContextCompat.getColor(AppToolbarActivity.this, android.R.color.black));
                        link.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The displayed title becomes the number after a "tel:" prefix,
                                // for example "tel:+49 30 1234".
                                IntentUtils.dialNumber(AppApplication.app, "tel:" + prop.title);
                            }
                        });

                    }
                }

                layout.addView(detailsItemView);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

	/**
	 * With a null act nothing changes, not even visibility. Otherwise the group is hidden for a
	 * null or empty list, or cleared and refilled with one inflated chip per string. All chips
	 * share one params object with horizontal margins only.
	 */
	protected void showTags(Activity act, List<String> specs, FlowLayout viewGroup, int textColor, int bgResId) {
		if (act != null) {
			if (specs == null || specs.size() <= 0) {
				viewGroup.setVisibility(View.GONE);
			} else {
				int padding = getResources().getDimensionPixelSize(R.dimen.search_tag_margin_side);

				if (specs.size() > 0) {
					viewGroup.setVisibility(View.VISIBLE);
					viewGroup.removeAllViews();

					ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.setMargins(padding, 0, padding, 0);

					for (String temp : specs) {
						TextView tagText = (TextView) TextView.inflate(act, R.layout.tag_view, null);
						tagText.setText(temp);
						tagText.setTextColor(textColor);
						tagText.setBackgroundResource(bgResId);
						viewGroup.addView(tagText, params);
					}
				}
			}
		}
	};

	protected void setNiceImageTitle(BaseTextView textView, String title) {
		setNiceImageTitle(textView, title, true);
	}

	/**
	 * A null title leaves the view untouched. The line background uses 8dp of padding converted to
	 * pixels and zero margins.
	 */
	protected void setNiceImageTitle(BaseTextView textView, String title, boolean showLines) {
		if (title != null) {
			final int PADDING = (int) GeneralUtils.convertDpToPixel(8.0f, this);
			final int LEFT_MARGIN = (int) GeneralUtils.convertDpToPixel(0, this);
			final int BOTTOM_MARGIN = (int) GeneralUtils.convertDpToPixel(0, this);

			TextViewUtilKt.setBackgroundBehindLines(textView, ContextCompat.getColor(AppToolbarActivity.this, R.color.greenBg_T), title, Gravity.START, LEFT_MARGIN, BOTTOM_MARGIN, PADDING);
		}
	}

	/**
	 * Precondition: unlike onCreate, this dereferences the config without a null check, so the
	 * config must already be loaded.
	 */
	protected void createToolbarFromConfig(int navigationIconResource, Toolbar toolBar, BaseImageView imageViewBckground) {
		toolBar.setTitle("");
		this.toolBar = toolBar;

		setSupportActionBar(toolBar);

		if (getSupportActionBar() != null) {
			// Up and home handling are turned off. Navigation clicks go through the listener below
			// to navigationClick instead.
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
		}

		if (ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor != null) {
			toolBarLayoutBackground.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor));
			toolBar.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor));
		}

		// The old bitmap is cleared first, so with no background image configured the view ends up
		// empty. When an image is configured, the toolbar is made transparent so the downloaded
		// image behind it shows.
		imageViewBckground.setImageBitmap(null);

		if (ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundImage != null && ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundImage.length() > 0) {
			toolBar.setBackgroundColor(ContextCompat.getColor(AppToolbarActivity.this, R.color.transparent));
			imageViewBckground.downloadImage(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundImage);
		}

		toolBarTitle.setTextColor(ContextCompat.getColor(AppToolbarActivity.this, R.color.listItemTextColor));
		toolBarLine.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarTitleColor));

		// Passing 0 keeps whatever navigation icon the toolbar already has.
		if (navigationIconResource != 0) {
			toolBar.setNavigationIcon(navigationIconResource);
		}

		toolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationClick();
			}
		});

		Drawable navigationIcon = toolBar.getNavigationIcon();
		if (navigationIcon != null) {
			navigationIcon.setColorFilter(ContextCompat.getColor(AppToolbarActivity.this, R.color.listItemTextColor), PorterDuff.Mode.SRC_IN);
		}

		toolBar.setNavigationIcon(navigationIcon);

		Drawable overflowIcon = toolBar.getOverflowIcon();

		if (overflowIcon != null) {
			// wrap plus mutate gives the overflow icon its own drawable state, so tinting it does
			// not recolour other users of the same drawable.
			Drawable wrapDrawable = DrawableCompat.wrap(overflowIcon);
			DrawableCompat.setTint(wrapDrawable.mutate(), GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarTitleColor));
			toolBar.setOverflowIcon(wrapDrawable);
		}
	}

	/**
	 * Called whenever the toolbar's navigation icon is tapped.
	 */
	public abstract void navigationClick();

	@Override
	public void onResume() {
		super.onResume();

		// Both receivers are live only while the screen is resumed. The BLE receiver is registered
		// on the application context and must be unregistered on that same context, as onPause
		// does.
		registerReceiver(broadcastReceiver, new IntentFilter("com.synelin.ikv.RELOAD_END"));
		AppApplication.app.registerReceiver(bleBroadcastReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();

		AppApplication.app.unregisterReceiver(bleBroadcastReceiver);
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * The reload-end broadcast allows data to be added again.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			canAddData = true;
		}
	};

    protected HomeBeaconHandler homeBeaconHandler = null;
    private final BroadcastReceiver bleBroadcastReceiver
            = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing msgType reads as -1 and is ignored, as is any value other than 0 or 1.
            // Type 0 sets startGPS, and type 1 hides homeErrorLayout when one is set.
            int msgType = intent.getIntExtra("msgType", -1);
            switch (msgType) {
                case 0:
                    startGPS = true;
                    break;
                case 1:
                    if (homeErrorLayout != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !LocManager.getInstance(AppApplication.app).getProviderEnabled()) {
                            // location provider is disabled
                            homeErrorLayout.setVisibility(View.GONE);
                        } else {
                            homeErrorLayout.setVisibility(View.GONE);
                        }

                    }
                    break;
                case -1:
                    break;
            }
        }
    };

    private void addError(String errorMsg) {
        if (homeErrorLayout != null) {
            homeErrorLayout.setText(errorMsg, "X");
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning false here means no options menu is shown.
		if (menuId == -1) {
			return false;
		}

		getMenuInflater().inflate(menuId, menu);

		// With exactly two items, the first is hidden when the config disables the search block.
		// Menus with any other item count are left as inflated.
		if (menu.size() == 2) {
			if (!ConfigManager.getInstance().getConfig(AppApplication.app).search_block_enabled) {
				menu.getItem(0).setVisible(false);
			}
		}

		// Every inflated item needs an icon, because the tint is applied without a null check.
		for (int i = 0; i < menu.size(); ++i) {
			MenuItem item = menu.getItem(i);
			Drawable drawable = item.getIcon();
			drawable.setColorFilter(ContextCompat.getColor(AppToolbarActivity.this, R.color.listItemTextColor), PorterDuff.Mode.SRC_IN);
			item.setIcon(drawable);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The search item opens the search screen from the application context, hence NEW_TASK.
		// Every item, including search, still goes to the superclass, whose result is returned.
		if (item.getItemId() == R.id.action_search) {

			NavigationUtils.create()
					.setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.setContext(AppApplication.app)
					.setAction(AppGlobals.SEARCH).navigate();

		}

		return super.onOptionsItemSelected(item);
	}

	public void addData() {
		dataLastAdded = System.currentTimeMillis();
	}

	/**
	 * A null title is ignored. The title's parent must be a LinearLayout because of the cast, and
	 * a hidden parent is shown again. Capitalising uses the default locale, for example
	 * "ausstellung" becomes "AUSSTELLUNG".
	 */
	public void setToolBarTitle(String title, boolean capitalize) {
		if (title != null) {
			LinearLayout parent = (LinearLayout) toolBarTitle.getParent();

			if (parent != null && parent.getVisibility() != View.VISIBLE) {
				parent.setVisibility(View.VISIBLE);
			}

			toolBarTitle.setText(capitalize ? title.toUpperCase() : title);
		}
	}

	/**
	 * loading and error stay null unless a subclass assigns them, so this method and its show and
	 * hide counterparts below then do nothing.
	 */
	protected void showLoading() {
		if (loading == null) {
			return;
		}

		loading.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		if (loading == null) {
			return;
		}

		loading.setVisibility(View.GONE);
	}

	public void showError() {
		if (error == null) {
			return;
		}

		error.setVisibility(View.VISIBLE);
	}

	public void setReloadBtnVisibility(boolean show) {

		if (tvReload != null) {
			tvReload.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setReloadBtnClickListener(View.OnClickListener clickListener) {

		if (tvReload != null) {
			tvReload.setOnClickListener(clickListener);
		}
	}

	protected void hideError() {
		if (error == null) {
			return;
		}

		error.setVisibility(View.GONE);
	}
}
