/*
 * Shows the detail screen for one content item and handles every action on it. addData fills the
 * views in one pass: the title with either a single image or an image carousel, the description,
 * property rows with tappable links, configured page buttons, a horizontal strip of subpoints, and
 * the favourite and share buttons, all coloured from the shared ConfigClass. Taps reach
 * onViewClicked, which routes them to audio playback, video or web view, the map, the quiz,
 * favourites, or a Facebook or Twitter share. Audio runs on the single MediaPlayer in mp, and
 * mHandler re-posts mUpdateTimeTask every 100 ms to move the seek bar and time label until
 * stopAudio removes it. Across recreation the item is kept in an application-wide map, and only an
 * integer key goes into the Bundle.
 */
package com.synelin.proximity.item;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.Dialogs;
import com.torroro.framework.util.FileManager;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.IntentUtils;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.holder.AppItemHorizontalHolder;
import com.synelin.proximity.base.view.AppAutoLayoutView;
import com.synelin.proximity.base.view.ErrorLayout;
import com.synelin.proximity.base.view.TakeMeButton;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.home.PageButtonsView;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.map.XOMapNavigationFragment;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.config.ConfigClass;
import com.synelin.proximity.models.config.ConfigPageElement;
import com.synelin.proximity.models.object.ObjectImageItem;
import com.synelin.proximity.models.object.ObjectPropertiesItem;
import com.synelin.proximity.quiz.QuizActivity;
import com.synelin.proximity.quiz.QuizModel;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * No view field is assigned in this class; they are used as already set, and addClick is given the
 * same field names as strings. The class is its own completion and seek-bar listener, so the
 * single player and songProgressBar report back here.
 */
public class ItemDetailFragment
		extends AppFragment
		implements MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener
{
	private static final int MAX_CHAR_LIMIT_TO_SHOW_FULL_TEXT = 300;
	
	/**
	 * Holds the item and its favourite flag in memory in
	 * AppApplication.app.itemDetailFragmentStates under an integer id. Only that id is written
	 * into the Bundle.
	 */
	public static class State
	{
		public BaseItem baseItem;
		public boolean isFavorite;
		
		public State(BaseItem baseItem, boolean isFavorite)
		{
			this.baseItem = baseItem;
			this.isFavorite = isFavorite;
		}
	}
	
	private String VIEW_IMAGE_SIZE = "medium";
	
	/**
	 * The item being shown. addData and most click handlers read it without a null check, so it
	 * must be set by setBaseItem or restored before onViewCreated finishes.
	 */
	private BaseItem baseItem;
	private LinearLayout homeItemButtons = null;
	private RelativeLayout detailsAutoLayout = null;
	private BaseTextView title;
	private RelativeLayout imageLL = null; //Image layout
	private BaseImageView image = null;
	private LinearLayout mediaLayout = null; //Media Linear Layout
	private RelativeLayout audioLayout = null;
	private RelativeLayout videoLayout = null;
	private LinearLayout properties = null;
	private RelativeLayout quizContainer = null;
	private BaseTextView quizText = null;
	/**
	 * detailsDesc and detailsMore serve exhibits and subpoints. detailsDesc2 and detailsMore2
	 * serve every other type. Only one pair is shown for a given item.
	 */
	private BaseTextView detailsDesc = null, detailsDesc2 = null;
	private BaseTextView detailsMore = null, detailsMore2 = null;
	private View detailsSubs = null;
	private LinearLayout homeItemLayout = null;
	private BaseTextView homeItemText = null;
	private BaseTextView homeItemTextAll = null;
	private RecyclerView homeItemRecyclerView = null;
	private FloatingActionMenu floatingActionMenu = null;
	private FloatingActionButton favorite = null, singleFavorite = null;
	private FloatingActionButton share = null, singleShare = null;
	private ErrorLayout errorLayout = null;
	private TakeMeButton takeMeButton = null;
	/**
	 * Any value restored from State is replaced by the FavoritesDbHandler lookup in addData. After
	 * that, only the two favourite buttons flip it.
	 */
	private boolean isFavorite = false;
	
	private RelativeLayout songLayout = null;
	private ImageButton songStop = null;
	private ImageButton songPause = null;
	private SeekBar songProgressBar = null;
	private TextView songCurrentDurationLabel = null;
	/**
	 * Carries both the 200 ms delayed playSong start and the repeating mUpdateTimeTask. stopAudio
	 * and the seek-bar touch handlers remove the task from this handler.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Created on the first audio tap or on autoplay. It is stopped by stopAudio and released and
	 * set to null only in onDestroyView, or before a new one replaces it on the audio tap.
	 */
	private MediaPlayer mp;
	
	private Button myColloq = null;
	
	private ShareDialog shareDialog;
	/**
	 * Receives the results forwarded from onActivityResult, which is how shareDialog's callback
	 * learns the share outcome.
	 */
	private CallbackManager callbackManager;
	
	/**
	 * Updates the playback time label and progress bar every 100 milliseconds
	 * */
	private Runnable mUpdateTimeTask = new Runnable()
	{
		// Reads the position and duration, shows the position as text (75000 ms becomes "1:15")
		// and the progress as a percentage. It then re-posts itself, so it keeps running until
		// removed. It needs mp to be non-null each time it runs.
		public void run()
		{
			long totalDuration = mp.getDuration();
			long currentDuration = mp.getCurrentPosition();
			
			// Displaying time completed playing
			songCurrentDurationLabel.setText("" + milliSecondsToTimer(currentDuration));
			
			// Updating progress bar
			int progress = getProgressPercentage(currentDuration, totalDuration);
			songProgressBar.setProgress(progress);
			
			// Running this again after 100 milliseconds
			mHandler.postDelayed(this, 100);
		}
	};
	
	/**
	 * Only picks the layout resource id for the base class. The item is supplied separately
	 * through setBaseItem.
	 */
	public ItemDetailFragment()
	{
		layoutId = R.layout.fragment_details;
	}
	
	/**
	 * Stores the item and favourite flag in the application map under a fresh id from
	 * generateSaveInstanceID and puts only that id into the Bundle. onViewCreated reads the entry
	 * back and removes it, so an entry stays in the map if no recreation ever reads that Bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		State state = new State(baseItem, isFavorite);
		int id = AppApplication.app.generateSaveInstanceID();
		outState.putInt("saveInstanceId", id);
		AppApplication.app.itemDetailFragmentStates.put(id, state);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// When no entry is found for the saved id, baseItem and isFavorite keep whatever values
		// they already had.
		if(savedInstanceState != null && savedInstanceState.containsKey("saveInstanceId"))
		{
			State state = AppApplication.app.itemDetailFragmentStates.get(savedInstanceState.getInt("saveInstanceId"));
			if(state != null)
			{
				baseItem = state.baseItem;
				isFavorite = state.isFavorite;
			}
			// The entry is removed whether or not it was found, so each saved id is consumed at
			// most once.
			AppApplication.app.itemDetailFragmentStates.remove(Integer.valueOf(savedInstanceState.getInt("saveInstanceId")));
		}
		
		String navText = null;
		
		// Tours always get the take-me button with the start-tour label. Other items get it only
		// when they have a map floor and XOMapNavigationFragment.IS_FROM_HERE is false. Otherwise
		// navText stays null and the button content below is not set.
		if("tours".equals(baseItem.type))
		{
			navText = getString(R.string.start_tour);
			takeMeButton.setVisibility(View.VISIBLE);
		}
		else
		{
			if(baseItem.map_floor != null && !XOMapNavigationFragment.IS_FROM_HERE)
			{
				takeMeButton.setVisibility(View.VISIBLE);
				navText = getString(R.string.nav_take_me);
			}
		}
		// These names match the ids handled in onViewClicked.
		addClick("audioLayout", "videoLayout", "takeMeButton", "favorite", "share", "singleFavorite", "singleShare", "quizContainer", "detailsMore", "detailsMore2", "songStop", "songPause",
				"myColloq", "satellite");
		
		if(baseItem.type.equals("stations"))
		{
		}
		
		// The label and its text and background colours come from config strings converted by
		// GeneralUtils.getColorFromString.
		if(navText != null)
		{
			ConfigClass cc = ConfigManager.getInstance().getConfig(AppApplication.app);
			takeMeButton.setContent(navText, GeneralUtils.getColorFromString(cc.takeTitleColor), GeneralUtils.getColorFromString(cc.takeBgColor));
		}
		
		// callbackManager is created here, and onActivityResult forwards to it. The share outcome
		// is only logged.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onSuccess(Sharer.Result result)
			{
				Log.d("lol", "success");
			}
			
			@Override
			public void onCancel()
			{
				Log.d("lol", "cancel");
			}
			
			@Override
			public void onError(FacebookException error)
			{
				Log.d("lol", "error");
			}
		});
		
		// addData dereferences baseItem, so it runs only after the restore step above.
		addData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Must be called before the view is created on first display, because onViewCreated reads
	 * baseItem without checking for null.
	 */
	public void setBaseItem(BaseItem baseItem)
	{
		this.baseItem = baseItem;
	}
	
	/**
	 * Index 0 is white, used as the normal colour. Index 1 is see_all_color, used as the pressed
	 * colour. The favourite handlers reuse the same pair to show the added and removed states.
	 */
	private int[] getFavButtonColors()
	{
		ConfigClass cc = ConfigManager.getInstance().getConfig(AppApplication.app);
		return new int[] { ContextCompat.getColor(AppApplication.app, R.color.white), GeneralUtils.getColorFromString(cc.see_all_color)
		};
	}

	/**
	 * Builds every section in one pass and hides sections that have no data. It appends views,
	 * such as the carousel and the property rows, so calling it twice on the same view would add
	 * them twice.
	 */
	public void addData()
	{
		ConfigClass cc = ConfigManager.getInstance().getConfig(AppApplication.app);
		// If we are coming from map then we can't show take me button
		if(!Prefs.getInstance(AppApplication.app).getBoolean("comeFromMap"))
		{
			if(baseItem.map_floor != null)
			{
				takeMeButton.setVisibility(View.VISIBLE);
			}
		}
		
		// Getting the buttons data
		ArrayList<ConfigPageElement> homeItems = null;
		// config_variable names a config entry that should hold a list of page buttons. If the
		// value is not an ArrayList, the cast throws, the catch logs it, and homeItems stays null,
		// so no page buttons are built. A missing value also gives null.
		if(baseItem.config_variable != null && !baseItem.config_variable.isEmpty())
		{
			Object obj = cc.getValue(baseItem.config_variable);
			try
			{
				homeItems = (ArrayList<ConfigPageElement>) obj;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		// Custom items get the configured main event button appended, and the list is created
		// first if the config gave none.
		if("custom".equals(baseItem.type))
		{
			if(cc.mainEventButton != null)
			{
				if(homeItems == null)
				{
					homeItems = new ArrayList<>();
				}
				homeItems.add(cc.mainEventButton.copy());
			}
		}
		// Writes the item's vhs_type onto every button, but only when the item has one.
		if(homeItems != null && baseItem.vhs_type != null)
		{
			for(ConfigPageElement element : homeItems)
			{
				element.vhsType = baseItem.vhs_type;
			}
		}
		
		// colors[0] and colors[1] become the normal and pressed colours of all four favourite and
		// share buttons. The icons are tinted by multiplying with shareItemColor.
		int[] colors = getFavButtonColors();
		int favItemColor = GeneralUtils.getColorFromString(cc.shareItemColor);
		int favItemBgColor = GeneralUtils.getColorFromString(cc.shareItemBackgroundColor);
		Drawable iconFav = getResources().getDrawable(R.drawable.ic_favorite);
		iconFav.setColorFilter(favItemColor, PorterDuff.Mode.MULTIPLY);
		
		Drawable iconShare = getResources().getDrawable(R.drawable.ic_share);
		iconShare.setColorFilter(favItemColor, PorterDuff.Mode.MULTIPLY);
		//share button
		share.setImageDrawable(iconShare);
		share.setColorNormal(colors[0]);
		share.setColorPressed(colors[1]);
		share.setBackgroundColor(favItemBgColor);
		//single share button
		singleShare.setBackgroundColor(GeneralUtils.getColorFromString(cc.see_all_color));
		singleShare.setColorNormal(colors[0]);
		singleShare.setColorPressed(colors[1]);
		singleShare.setBackgroundColor(favItemBgColor);
		
		//favorite button
		favorite.setImageDrawable(iconFav);
		favorite.setColorNormal(colors[0]);
		favorite.setColorPressed(colors[1]);
		favorite.setBackgroundColor(favItemBgColor);
		//single fav button
		singleFavorite.setImageDrawable(iconFav);
		singleFavorite.setColorNormal(colors[0]);
		singleFavorite.setColorPressed(colors[1]);
		singleFavorite.setBackgroundColor(favItemBgColor);
		
		// The later setMenuButtonColorNormal call with favItemColor replaces the white set just
		// above. The pressed colour stays white.
		floatingActionMenu.setMenuButtonColorNormal(ContextCompat.getColor(AppApplication.app, R.color.white));
		floatingActionMenu.setMenuButtonColorPressed(ContextCompat.getColor(AppApplication.app, R.color.white));
		floatingActionMenu.getMenuIconView().setColorFilter(GeneralUtils.getColorFromString(cc.share_main_plus_color));
		floatingActionMenu.setMenuButtonColorNormal(favItemColor);
		
		// Favorite check
		isFavorite = FavoritesDbHandler.isFavorite(AppApplication.app, baseItem.id + "", baseItem.type);
		
		// Custom items hide both single buttons and the whole floating menu, so they cannot be
		// shared or favourited from here.
		if(baseItem != null && "custom".equals(baseItem.type))
		{
			singleFavorite.setVisibility(View.GONE);
			singleShare.setVisibility(View.GONE);
			floatingActionMenu.setVisibility(View.GONE);
		}
		
		// The audio, song and video areas share the config background colour. addColorToChild
		// expects each media layout's first child to be a LinearLayout holding an icon and then a
		// label.
		audioLayout.setBackgroundColor(GeneralUtils.getColorFromString(cc.mediaButtonsBgColor));
		songLayout.setBackgroundColor(GeneralUtils.getColorFromString(cc.mediaButtonsBgColor));
		videoLayout.setBackgroundColor(GeneralUtils.getColorFromString(cc.mediaButtonsBgColor));
		addColorToChild((LinearLayout) audioLayout.getChildAt(0), cc);
		addColorToChild((LinearLayout) videoLayout.getChildAt(0), cc);
		
		// Coming from the map, the tour-specific description and audio are used
		if(Prefs.getInstance(AppApplication.app).getBoolean("comeFromMap"))
		{
			// The tour text overwrites baseItem.description on the item object itself, so it stays
			// changed for this instance and for anything else holding the same item.
			if(baseItem.description_by_tour != null && baseItem.description_by_tour.length() > 0)
			{
				baseItem.description = baseItem.description_by_tour;
			}
			
			// The tour audio becomes the only audio entry. The audio button then plays it through
			// getAudioItem(baseItem, 0), unless enabled in-house audio comes first.
			if(baseItem.audio_by_tour != null && baseItem.audio_by_tour.length() > 0)
			{
				ArrayList<String> aud = new ArrayList<String>();
				aud.add(baseItem.audio_by_tour);
				
				baseItem.audios = aud;
			}
		}
		
		// metrics[0] is used as the screen width. With both audio and video each button gets half,
		// so 1080 px gives 540 each. With only one, that button gets the full width and the other
		// is hidden.
		int[] metrics = GeneralUtils.getScreenSize(AppApplication.app);
		
		// Check the right buttons on the side
		if(!hasMedia(baseItem))
		{
			mediaLayout.setVisibility(View.GONE);
		}
		else if(hasAudios(baseItem) && hasVideos(baseItem))
		{
			audioLayout.getLayoutParams().width = (metrics[0] / 2);
			videoLayout.getLayoutParams().width = (metrics[0] / 2);
		}
		else if(hasAudios(baseItem))
		{
			audioLayout.getLayoutParams().width = metrics[0];
			videoLayout.setVisibility(View.GONE);
		}
		else if(hasVideos(baseItem))
		{
			videoLayout.getLayoutParams().width = metrics[0];
			audioLayout.setVisibility(View.GONE);
		}

		
		detailsMore.setTextColor(GeneralUtils.getColorFromString(cc.see_all_color));
		detailsMore2.setTextColor(GeneralUtils.getColorFromString(cc.see_all_color));

		// Show the quiz entry when the item has questions
		if(baseItem.getQuestions() != null)
		{
			quizText.setTextColor(GeneralUtils.getColorFromString(cc.see_all_color));
			quizContainer.setVisibility(View.VISIBLE);
		}
		
		//Setting the title description image carousel
		
		boolean hasDescription = baseItem.description != null && baseItem.description.trim().length() > 0;
		
		// Exhibits and subpoints use the first description view; every other type uses the second
		// and hides the first. needToShowFullText returns true for any input, so the description
		// is set with no line limit.
		if("exhibits".equals(baseItem.type) || "subpoints".equals(baseItem.type))
		{
			detailsDesc.setText(getDescription(baseItem));
			if(needToShowFullText(cc, getDescription(baseItem)))
			{
				detailsDesc.setMaxLines(Integer.MAX_VALUE);
			}
			else
			{
				detailsMore.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			detailsDesc2.setText(getDescription(baseItem));
			detailsDesc2.setVisibility(View.VISIBLE);
			if(needToShowFullText(cc, getDescription(baseItem)))
			{
				detailsDesc2.setMaxLines(Integer.MAX_VALUE);
			}
			else
			{
				detailsMore2.setVisibility(View.VISIBLE);
			}
			detailsDesc.setVisibility(View.GONE);
		}
		// When baseItem.description is null or blank, both "more" links are hidden, whatever the
		// branch above did. The text itself comes from getDescription, which may prefer in-house
		// content.
		if(!hasDescription)
		{
			detailsMore.setVisibility(View.GONE);
			detailsMore2.setVisibility(View.GONE);
		}
		
		// Topics show one header image, the medium size of the first image, together with the
		// title. Every other type hides that layout and inserts an AppAutoLayoutView carousel at
		// index 0 of detailsAutoLayout.
		if(baseItem.type.equals("topics"))
		{
			detailsAutoLayout.setVisibility(View.GONE);
			if(baseItem.images != null && !baseItem.images.isEmpty())
			{
				image.downloadImage(baseItem.images.get(0).medium);
			}
			setNiceImageTitle(title, baseItem.title);
		}
		else
		{
			imageLL.setVisibility(View.GONE);
			AppAutoLayoutView autoLayoutView = new AppAutoLayoutView(AppApplication.app);
			detailsAutoLayout.addView(autoLayoutView, 0);
			autoLayoutView.setImageTitle(baseItem.title);
			// The carousel needs the activity's fragment manager, so images are set only while
			// attached. getImages returns null when there are none.
			if(getActivity() != null)
			{
				ArrayList<ObjectImageItem> images = getImages(baseItem);
				if(images != null)
				{
					autoLayoutView.setObjects(getActivity().getSupportFragmentManager(), images);
				}
			}
			autoLayoutView.setAutoLayoutViewListener(new AppAutoLayoutView.AutoLayoutViewListener()
			{
				@Override
				public void goFullScreen(int position)
				{
					// Opens the full gallery through an intent action, passing the tapped position
					// and the same merged image list.
					NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setContext(AppApplication.app).setAction("com.synelin.ikv.FULL_GALLERY")
							.addData("position", position).addData("images", getImages(baseItem)).navigate();
				}
				
				@Override
				public void getItem(int position)
				{}
			});
		}
		
		//Properties
		if(baseItem.properties != null && baseItem.properties.size() > 0)
		{
			// Each property becomes an inflated row with its name and value. name and title are
			// changed on the item itself: first URL-decoded, then stripped of HTML, each step in
			// its own try so a failure keeps the previous text. For example, "Opening+hours"
			// becomes "Opening hours". Running this again would decode the stored text a second
			// time.
			for(final ObjectPropertiesItem prop : baseItem.properties)
			{
				LinearLayout ll = (LinearLayout) LayoutInflater.from(AppApplication.app).inflate(R.layout.view_details_item_text, null);
				BaseTextView titleTV = (BaseTextView) ll.findViewById(R.id.detailsTitleText);
				BaseTextView textTV = (BaseTextView) ll.findViewById(R.id.detailsText);
				
				try
				{
					prop.name = URLDecoder.decode(prop.name, "utf-8");
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
				
				try
				{
					prop.name = Html.fromHtml(prop.name).toString();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
				
				try
				{
					prop.title = URLDecoder.decode(prop.title, "utf-8");
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
				
				try
				{
					prop.title = Html.fromHtml(prop.title).toString();
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
				titleTV.setText(prop.name);
				textTV.setText(prop.title);
				// url, email and phone properties become tappable and take the link colour. url
				// opens prop.url, email composes to the shown title, and phone dials "tel:" plus
				// the title, for example "tel:123". Other or null types stay plain text.
				if(prop.type != null)
				{
					if(prop.type.equals("url"))
					{
						textTV.setTextColor(GeneralUtils.getColorFromString(cc.see_all_color));
						textTV.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								try
								{
									IntentUtils.viewURL(AppApplication.app, prop.url, null);
								}
								catch(Throwable e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					else if(prop.type.equals("email"))
					{
						textTV.setTextColor(GeneralUtils.getColorFromString(cc.see_all_color));
						textTV.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								IntentUtils.composeMail(AppApplication.app, prop.title, null);
							}
						});
					}
					else if(prop.type.equals("phone"))
					{
						textTV.setTextColor(GeneralUtils.getColorFromString(cc.see_all_color));
						textTV.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								IntentUtils.dialNumber(AppApplication.app, "tel:" + prop.title);
							}
						});
					}
				}
				properties.addView(ll);
			}
		}

		else
		{
			// The properties container is hidden when the item has no properties.
			properties.setVisibility(View.GONE);
		}
		
		if(homeItems != null)
		{
			// When the item has a spec_url, buttons without their own URL inherit it. If spec_url
			// is empty, those buttons are removed from the list instead. With spec_url null the
			// list is left as it is.
			if(baseItem != null && baseItem.spec_url != null)
			{
				Iterator<ConfigPageElement> it = homeItems.iterator();
				while(it.hasNext())
				{
					ConfigPageElement el = it.next();
					
					if(el.getUrl() == null)
					{
						if(baseItem.spec_url != null && !baseItem.spec_url.isEmpty())
						{
							el.setUrl(baseItem.spec_url);
						}
						else
						{
							it.remove();
						}
					}
				}
			}
			
			// Builds the buttons into homeItemButtons for the current language, with the item
			// passed along.
			PageButtonsView.create(homeItemButtons, homeItems, AppApplication.app.getCurrentLanguage(), baseItem);
		}
		
		// Subpoints get an "explore more" strip. Its "all" button always passes the full allPoints
		// list, while the strip itself may show only part of it.
		if(baseItem.items != null && baseItem.items.containsKey("subpoints"))
		{
			ArrayList<BaseItem> subPoints, allPoints;
			allPoints = baseItem.items.get("subpoints");
			subPoints = allPoints;
			detailsSubs.setVisibility(View.VISIBLE);
			homeItemLayout.setBackgroundColor(GeneralUtils.getColorFromString(cc.subPointBgColor));
			homeItemText.setText(getString(R.string.explore_more));
			homeItemText.setTextColor(GeneralUtils.getColorFromString(cc.subPointTitleColor));
			// SRC_IN makes the button background keep its shape but take the subpoint background
			// colour.
			Drawable background = ContextCompat.getDrawable(getContext(),R.drawable.home_item_button);
			background.setColorFilter(GeneralUtils.getColorFromString(cc.subPointBgColor), PorterDuff.Mode.SRC_IN);
			homeItemTextAll.setBackground(background);
			homeItemTextAll.setTextColor(GeneralUtils.getColorFromString(cc.baseTextColor));

			homeItemTextAll.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setContext(AppApplication.app).setAction(AppGlobals.CATEGORY_ACTION).
							addData("contentTitle", getString(R.string.all)).addData("allItems", allPoints).navigate();
				}
			});
			
			if(subPoints != null)
			{
				int loopCount = 6;
				ArrayList<BaseItem> subPointsLast = new ArrayList<>();
				// With 6 or more subpoints the strip shows the first 5 and the "all" button
				// becomes visible, so 6 items show 5 plus "all". With 5 or fewer, all are shown
				// and this code leaves the "all" button's visibility unchanged.
				if(allPoints.size() >= loopCount)
				{
					homeItemTextAll.setVisibility(View.VISIBLE);
					for(int j = 0; j < loopCount-1; j++)
					{
						subPointsLast.add(allPoints.get(j));
					}
					subPoints = subPointsLast;
				}
				BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(
						getContext(), R.layout.view_base_image_item_layout, AppItemHorizontalHolder.class);
				adapter.setRecyclerView(homeItemRecyclerView);
				// A one-row horizontal grid makes the strip scroll sideways.
				homeItemRecyclerView.setLayoutManager(
						new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
				homeItemRecyclerView.setAdapter(adapter);
				adapter.setItems(subPoints);
				adapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener()
				{
					@Override
					public void onItemClicked(Object item)
					{
						// The tapped subpoint opens by id, type and title through the category
						// action. This local baseItem shadows the field.
						BaseItem baseItem = (BaseItem)item;
						NavigationUtils.create().setContext(AppApplication.app).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.setAction(AppGlobals.CATEGORY_ACTION).addData("contentId", baseItem.id+"")
								.addData("contentType", baseItem.type).addData("contentTitle", baseItem.title).navigate();
					}
				});
			}
		}
		
		// The audioStart preference requests autoplay and is cleared first, so only one screen
		// acts on it. Playback starts after 200 ms with the first entry of baseItem.audios. The
		// host activity is cast to ItemActivity to set the toolbar title.
		boolean audioStart = Prefs.getInstance(AppApplication.app).getBoolean("audioStart", false);
		if(audioStart)
		{
			Prefs.getInstance(AppApplication.app).setBoolean("audioStart", false);
			mHandler = new Handler();
			mp = new MediaPlayer();
			mp.setOnCompletionListener(this);
			mHandler.postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					playSong(baseItem.audios.get(0));
					
				}
			}, 200);
			((ItemActivity)getActivity()).setToolBarTitle(baseItem.title,true);
		}
	}
	
	private static boolean needToShowFullText(ConfigClass cc, String htmlDescicson)
	{
        return true;
	}
	

	
	private void setMargins(View view, int left, int top, int right, int bottom)
	{
		if(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			p.setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}
	
	/**
	 * Stops the periodic updates while the user drags, so the task does not move the thumb under
	 * the finger.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
	
	/**
	 * Converts the released percentage to milliseconds: progress 50 of 200000 ms seeks to 100000.
	 * The task is removed again before updateProgressBar, so only one copy is queued.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mp.getDuration();
		int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);
		
		// forward or backward to certain seconds
		mp.seekTo(currentPosition);
		
		// update timer progress again
		updateProgressBar();
	}
	
	/**
	 * True if the item has its own audio, or if in-house mode is on and the in-house content has
	 * audio. Either source is enough.
	 */
	private boolean hasAudios(BaseItem base)
	{
		if((AppApplication.IS_INHOUSE_ENABLED && base.inhouse_content != null && base.inhouse_content.getAudios() != null && base.inhouse_content.getAudios().size() > 0)
				|| (base.audios != null && base.audios.size() > 0))
		{
			return true;
		}
		return false;
	}
	
	private boolean hasVideos(BaseItem base)
	{
		if((AppApplication.IS_INHOUSE_ENABLED && base.inhouse_content != null && base.inhouse_content.getVideos() != null && base.inhouse_content.getVideos().size() > 0)
				|| (base.videos != null && base.videos.size() > 0))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Gives the same result as hasAudios(base) || hasVideos(base), written as one expression.
	 */
	private boolean hasMedia(BaseItem base)
	{
		if(AppApplication.IS_INHOUSE_ENABLED && base.inhouse_content != null
				&& ((base.inhouse_content.getAudios() != null && base.inhouse_content.getAudios().size() > 0)
				 || (base.inhouse_content.getVideos() != null && base.inhouse_content.getVideos().size() > 0))
		|| (base.audios != null && base.audios.size() > 0) || (base.videos != null && base.videos.size() > 0))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The in-house description wins whenever in-house mode is on and that description is non-null,
	 * even if it is empty. Otherwise the item's own description is returned, which may be null.
	 */
	private String getDescription(BaseItem base)
	{
		return AppApplication.IS_INHOUSE_ENABLED && base.inhouse_content != null && base.inhouse_content.getDescription() != null
				? base.inhouse_content.getDescription()
				: base.description;
	}
	
	/**
	 * Takes the given index from the in-house videos when that list is long enough, else from the
	 * item's own videos. Out of range in both gives null.
	 */
	private Object getVideoItem(BaseItem base, int position)
	{
		if(AppApplication.IS_INHOUSE_ENABLED && base.inhouse_content != null && base.inhouse_content.getVideos() != null && base.inhouse_content.getVideos().size() > position)
		{
			return base.inhouse_content.getVideos().get(position);
		}
		return base.videos != null && base.videos.size() > position ? base.videos.get(position)
				: null;
	}
	
	/**
	 * Same lookup as getVideoItem, but for audio URLs. An index out of range in both lists gives
	 * null, which the audio tap treats as nothing to play.
	 */
	private String getAudioItem(BaseItem base, int position)
	{
		if(AppApplication.IS_INHOUSE_ENABLED && base.inhouse_content != null && base.inhouse_content.getAudios() != null && base.inhouse_content.getAudios().size() > position)
		{
			return base.inhouse_content.getAudios().get(position);
		}
		return base.audios != null && base.audios.size() > position ? base.audios.get(position)
				: null;
	}
	
	/**
	 * With in-house images, returns a new list with the in-house images first and then the item's
	 * own, so 2 plus 3 gives 5. Otherwise it returns the item's own list itself, or null when that
	 * list is empty or missing.
	 */
	private ArrayList<ObjectImageItem> getImages(BaseItem base)
	{
		if(AppApplication.IS_INHOUSE_ENABLED && base.inhouse_content != null && base.inhouse_content.getImages() != null && base.inhouse_content.getImages().size() > 0)
		{
			ArrayList<ObjectImageItem> list = new ArrayList<>();
			list.addAll(base.inhouse_content.getImages());
			if(base.images != null && base.images.size() > 0)list.addAll(base.images);
			return list;
		}
		return base.images != null && base.images.size() > 0 ? base.images : null;
	}
	
	/**
	 * Casts the first child to ImageView and the second to BaseTextView. A layout with another
	 * structure fails here with a ClassCastException.
	 */
	private void addColorToChild(LinearLayout l, ConfigClass cc)
	{
		ImageView iv = (ImageView) l.getChildAt(0);
		BaseTextView tv = (BaseTextView) l.getChildAt(1);
		iv.setColorFilter(GeneralUtils.getColorFromString(cc.mediaButtonsTitleColor));
		tv.setTextColor(GeneralUtils.getColorFromString(cc.mediaButtonsTitleColor));
	}
	
	/**
	 * Single click dispatcher for the views registered in onViewCreated. It switches on the view
	 * id.
	 */
	@Override
	protected void onViewClicked(View view)
	{
		switch(view.getId())
		{
			case R.id.audioLayout:
			{
				AudioManager am = (AudioManager) AppApplication.app.getSystemService(Context.AUDIO_SERVICE);
				// In earphone mode, audio and video are blocked unless a wired headset is
				// reported. The user then sees the error layout instead.
				boolean earPlugged = Prefs.getInstance(AppApplication.app).getBoolean("settingsEarphoneMode") && !am.isWiredHeadsetOn();
				if(earPlugged)
				{
					errorLayout.setText(getString(R.string.earphone_mode_error), "Ok");
				}
				else
				{
					// A visible player bar means a song is already set up, so the tap is ignored.
					// Otherwise any previous player is released, and a fresh one is tied to this
					// fragment's completion and seek-bar callbacks.
					if(songLayout.getVisibility() == View.GONE)
					{
						
						if(getAudioItem(baseItem, 0) != null)
						{
							if(mp != null)
							{
								mp.release();
							}
							mp = new MediaPlayer();
							songProgressBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(AppApplication.app, R.color.white), PorterDuff.Mode.SRC_IN));
							songProgressBar.getThumb().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(AppApplication.app, R.color.white), PorterDuff.Mode.SRC_IN));
							songProgressBar.setOnSeekBarChangeListener(this);
							mp.setOnCompletionListener(this);
							mHandler.postDelayed(new Runnable()
							{
								
								@Override
								public void run()
								{
									playSong(getAudioItem(baseItem, 0));
								}
							}, 200);
							
						}
					}
				}
				break;
			}
			case R.id.myColloq:
				NavigationUtils.create().setContext(view.getContext()).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction("com.synelin.ikv.FAVOURITE").navigate();
				break;
			case R.id.quizContainer:
				// The quiz receives the item's questions packed into a QuizModel extra.
				QuizModel data = QuizModel.create(baseItem.getQuestions());
				startActivity(new Intent(getContext(), QuizActivity.class).putExtra("KEY_QUIZ_DATA", data));
				break;
			case R.id.videoLayout:
			{
				AudioManager am = (AudioManager) AppApplication.app.getSystemService(Context.AUDIO_SERVICE);
				boolean earPlugged = Prefs.getInstance(AppApplication.app).getBoolean("settingsEarphoneMode") && !am.isWiredHeadsetOn();
				if(earPlugged)
				{
					errorLayout.setText(getString(R.string.earphone_mode_error), "Ok");
				}
				else
				{
					// A first video URL containing youtube.com opens in the web view along with
					// the title. Anything else goes to the video player through getVideoItem,
					// which may prefer in-house video.
					if(baseItem.videos != null && baseItem.videos.size() > 0 && baseItem.videos.get(0).contains("youtube.com"))
					{
						NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setContext(AppApplication.app).addData("url", baseItem.videos.get(0)).addData("title", baseItem.title).setAction("com.synelin.ikv.WEBVIEW").navigate();
					}
					else
					{
						if(getVideoItem(baseItem, 0) != null)
							NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setContext(AppApplication.app).addData("url", getVideoItem(baseItem, 0)).setAction("com.synelin.ikv.VIDEO").navigate();
					}
				}
				break;
			}
			case R.id.takeMeButton:
			{
				// Audio stops before leaving for the map. When online and events are allowed, a
				// navigationStart event is posted. Any exception there is only logged, so
				// navigation still goes ahead.
				stopAudio();
				NavigationUtils calling = NavigationUtils.create();
				calling.setContext(AppApplication.app).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addData("title", baseItem.title).setAction(AppGlobals.MAP_ACTION);
				
				if(!AppApplication.app.isOfflineMode())
				{
					try
					{
						if("true".equals(AppApplication.app.getConfig().allowEvents))
						{
							PostNavigation(String.valueOf(baseItem.id), baseItem.type);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				// A tour sends the ids of all its exhibits in order, so exhibits 4, 7 and 9 give
				// [4, 7, 9]. Any other item sends a one-element list with its own id. Tours need
				// items to contain an "exhibits" list.
				if("tours".equals(baseItem.type))
				{
					ArrayList<BaseItem> exhibits = baseItem.items.get("exhibits");
					ArrayList<Integer> tmp = new ArrayList<Integer>();
					for(BaseItem exh : exhibits)
					{
						tmp.add(exh.id);
					}
					calling.addData("data", tmp);
				}
				else
				{
					ArrayList<Integer> tmp = new ArrayList<Integer>();
					tmp.add(baseItem.id);
					calling.addData("data", tmp);
				}
				
				calling.navigate();
				break;
			}
			// Both favourite buttons toggle the same isFavorite flag and the same database entry,
			// but each recolours only itself: colors[1] when added and colors[0] when removed.
			case R.id.favorite:
			{
				int[] colors = getFavButtonColors();
				if(isFavorite)
				{
					FavoritesDbHandler.deleteFavorite(AppApplication.app, baseItem.id + "", baseItem.type);
					isFavorite = false;
					favorite.setColorNormal(colors[0]);
					Dialogs.create().setText(getString(R.string.removed_from_favorites)).showToast(getActivity());
				}
				else
				{
					FavoritesDbHandler.addFavorite(AppApplication.app, baseItem);
					isFavorite = true;
					favorite.setColorNormal(colors[1]);
					Dialogs.create().setText(getString(R.string.add_favorite)).showToast(getActivity());
				}
				break;
			}
			case R.id.singleFavorite:
			{
				int[] colors = getFavButtonColors();
				if(isFavorite)
				{
					FavoritesDbHandler.deleteFavorite(AppApplication.app, baseItem.id + "", baseItem.type);
					isFavorite = false;
					singleFavorite.setColorNormal(colors[0]);
					Dialogs.create().setText(getString(R.string.removed_from_favorites)).showToast(getActivity());
				}
				else
				{
					FavoritesDbHandler.addFavorite(AppApplication.app, baseItem);
					isFavorite = true;
					singleFavorite.setColorNormal(colors[1]);
					Dialogs.create().setText(getString(R.string.add_favorite)).showToast(getActivity());
				}
				break;
			}
			// The message template is chosen by item type, with share_text.defaultt as the
			// fallback, and ##replacename## is replaced by the title.
			case R.id.share:
			case R.id.singleShare:
				Dialogs.create().setIsListDialog().setListContent(new String[] { "Facebook", "Twitter" }).setListItemClickListener(new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						String baseUrl = "";
						if("tours".equals(baseItem.type))
						{
							baseUrl = ConfigManager.getInstance().getConfig(AppApplication.app).share_text.tours.getLanguageString(AppApplication.app);
						}
						else if("exhibits".equals(baseItem.type))
						{
							baseUrl = ConfigManager.getInstance().getConfig(AppApplication.app).share_text.exhibits.getLanguageString(AppApplication.app);
						}
						else if("exhibition".equals(baseItem.type))
						{
							baseUrl = ConfigManager.getInstance().getConfig(AppApplication.app).share_text.exhibition.getLanguageString(AppApplication.app);
						}
						else if("temporary_exhibition".equals(baseItem.type))
						{
							baseUrl = ConfigManager.getInstance().getConfig(AppApplication.app).share_text.temporary_exhibition.getLanguageString(AppApplication.app);
						}
						else if("permanent_exhibition".equals(baseItem.type))
						{
							baseUrl = ConfigManager.getInstance().getConfig(AppApplication.app).share_text.permanent_exhibition.getLanguageString(AppApplication.app);
						}
						else if("events".equals(baseItem.type))
						{
							baseUrl = ConfigManager.getInstance().getConfig(AppApplication.app).share_text.events.getLanguageString(AppApplication.app);
						}
						else
						{
							baseUrl = ConfigManager.getInstance().getConfig(AppApplication.app).share_text.defaultt.getLanguageString(AppApplication.app);
						}
						baseUrl = baseUrl.replace("##replacename##", baseItem.title);
						
						// Facebook (index 0) gets the text as a quote with ##applink## removed,
						// and the link goes as the content URL instead. It is shown only when the
						// dialog can show link content. Twitter gets the link written into the
						// text, which is appended to the tweet intent URL.
						if(which == 0)
						{
							if(shareDialog != null && ShareDialog.canShow(ShareLinkContent.class))
							{
								String shareLink = baseUrl.replace("##applink##", "");
								ShareLinkContent linkContent = new ShareLinkContent.Builder().setQuote(shareLink).setContentUrl(Uri.parse(ConfigManager.getInstance().getConfig(AppApplication.app).app_link_android)).build();
								shareDialog.show(linkContent);
							}
						}
						else
						{
							baseUrl = baseUrl.replace("##applink##", ConfigManager.getInstance().getConfig(AppApplication.app).app_link_android);
							baseUrl = "https://twitter.com/intent/tweet?text=" + baseUrl;
							IntentUtils.viewURL(AppApplication.app, baseUrl);
						}
					}
				}).showDialog(getActivity());
				
				break;
			// Each "more" link removes the line limit on its own description view and then hides
			// itself.
			case R.id.detailsMore:
				detailsMore.setVisibility(View.GONE);
				detailsDesc.setMaxLines(Integer.MAX_VALUE);
				break;
			case R.id.detailsMore2:
				detailsMore2.setVisibility(View.GONE);
				detailsDesc2.setMaxLines(Integer.MAX_VALUE);
				break;
			// Toggles between pause and resume, and swaps the icon to match the new state.
			case R.id.songPause:
				if(mp.isPlaying())
				{
					if(mp != null)
					{
						mp.pause();
						songPause.setImageResource(R.drawable.ic_play);
					}
				}
				else
				{
					if(mp != null)
					{
						mp.start();
						songPause.setImageResource(R.drawable.ic_pause2);
					}
				}
				break;
			
			case R.id.songStop:
				stopAudio();
				break;
		}
	}
	
	/**
	 * Stops audio and releases the player when the view goes away. mp is set to null so a later
	 * audio tap builds a new player.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		stopAudio();
		if(mp != null)
		{
			mp.release();
			mp = null;
		}
	}
	
	/**
	 * Builds a name-based UUID from the URL bytes, so the same URL gives the same cache file name
	 * each time.
	 */
	private String geneRateNameFromUrl(String url)
	{
		UUID uuid = UUID.nameUUIDFromBytes(url.getBytes());
		return uuid.toString();
	}
	
	/**
	 * Resets the shared player and picks its source: the cached file named by geneRateNameFromUrl
	 * when FileManager has it, else the URL itself. It then resets the seek bar to 0 of 100 and
	 * starts the periodic updates. Any exception is only logged.
	 */
	public void playSong(String url)
	{
		try
		{
			mp.reset();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			String name = geneRateNameFromUrl(url);
			if(FileManager.create().hasFile(getActivity(), name))
			{
				mp.setDataSource(FileManager.create().getFile(getActivity(), name).getAbsolutePath());
			}
			else
			{
				mp.setDataSource(url);
			}
			mp.prepare();
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mediaPlayer)
				{
					// The player bar becomes visible and playback starts from this listener.
					songLayout.setVisibility(View.VISIBLE);
					mp.start();
				}
			});
			songPause.setImageResource(R.drawable.ic_pause2);
			songStop.setImageResource(R.drawable.ic_stop);
			
			songProgressBar.setProgress(0);
			songProgressBar.setMax(100);
			
			// Updating progress bar
			updateProgressBar();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Update timer on seekbar
	 * */
	public void updateProgressBar()
	{
		// The first update runs after 100 ms, and the task then keeps re-posting itself.
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}
	
	/**
	 * On song playing completed the audio is stopped
	 * */
	@Override
	public void onCompletion(MediaPlayer arg0)
	{
		stopAudio();
	}
	
	/**
	 * Cancels the update task, hides the player bar and stops mp if there is one. The player
	 * itself is kept until onDestroyView releases it.
	 */
	private void stopAudio()
	{
		mHandler.removeCallbacks(mUpdateTimeTask);
		songLayout.setVisibility(View.GONE);
		if(mp != null)mp.stop();
	}
	
	/**
	 * Formats milliseconds as [h:]m:ss. Hours appear only when non-zero, and minutes are not
	 * padded: 3725000 gives "1:2:05" and 65000 gives "1:05".
	 */
	public String milliSecondsToTimer(long milliseconds)
	{
		String finalTimerString = "";
		String secondsString = "";
		
		// Convert total duration into time
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
		// Add hours if there
		if(hours > 0)
		{
			finalTimerString = hours + ":";
		}
		
		// Prepending 0 to seconds if it is one digit
		if(seconds < 10)
		{
			secondsString = "0" + seconds;
		}
		else
		{
			secondsString = "" + seconds;
		}
		
		finalTimerString = finalTimerString + minutes + ":" + secondsString;
		
		// return timer string
		return finalTimerString;
	}
	
	/**
	 * Works in whole seconds, so progress moves in steps: 30500 of 120000 ms gives 30/120, which
	 * is 25. A total under one second makes totalSeconds 0. The division then gives NaN or
	 * infinity, and intValue turns these into 0 or Integer.MAX_VALUE.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration)
	{
		Double percentage = (double) 0;
		
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
		
		// calculating percentage
		percentage = (((double) currentSeconds) / totalSeconds) * 100;
		
		// return percentage
		return percentage.intValue();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch)
	{
		
	}
	
	/**
	 * Reverses getProgressPercentage at whole-second precision: progress 25 with 120000 ms gives
	 * 0.25 × 120 = 30 s, returned as 30000 ms.
	 */
	public int progressToTimer(int progress, int totalDuration)
	{
		int currentDuration = 0;
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double) progress) / 100) * totalDuration);
		
		// return current duration in milliseconds
		return currentDuration * 1000;
	}
	
	/**
	 * Success hides the loading indicator. Failure passes the result text to the application's
	 * error handler.
	 */
	private RequestCallback requestNav = new RequestCallback()
	{
		@Override
		public void onSuccess(RequestSuccessResult result)
		{
			hideLoading();
		}
		
		@Override
		public void onFail(RequestFailResult result)
		{
			AppApplication.app.handleError(ItemDetailFragment.this, null, result.toString());
		}
	};
	

	/**
	 * Request Call
	 *
	 * @param itemid the tracking item id
	 * @param itemtype the tracking item type
	 */
	public void PostNavigation(String itemid, String itemtype)
	{
		// Shows loading for the event request. If RequestManager returns no request, the indicator
		// is hidden straight away. LinkedHashMap keeps id before type in the parameters.
		showLoading();
		
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", itemid);
		params.put("type", itemtype);
		
		Request request = RequestManager.PostEvent("navigationStart", getActivity(), params);
		if(request != null)
		{
			request.run(AppApplication.app, requestNav);
		}
		else
		{
			hideLoading();
		}
	}
	
	
	
}
