/*
 * Maps point-of-interest ids and configured event ids to IContentProvider instances. Each provider
 * names GeneralTabContentFragment as its host, adds its tabs through IContentSetup, and returns an
 * IDataLoader. Most loaders fetch through VhsContent, wrap the result in a VhsContentAdapter for
 * the current language and pass it to the IDataLoaderCallback. The Today-in-museum loader instead
 * calls the endpoint directly through SynelinVhsApi and reports a two-entry map. The class holds
 * no state of its own; configuration and language are read from AppApplication.app each time they
 * are needed.
 */
package com.synelin.vhsapp.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.synelin.ikv.R;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.common.IContentProvider;
import com.synelin.proximity.common.IContentSetup;
import com.synelin.proximity.common.IDataLoader;
import com.synelin.proximity.common.IDataLoaderCallback;
import com.synelin.proximity.common.ITabContent;
import com.synelin.proximity.common.components.GeneralTabContentFragment;
import com.synelin.proximity.models.config.ConfigVhsEventItem;
import com.synelin.vhsapp.api.model.Event;
import com.synelin.vhsapp.api.model.ShowData2;
import com.synelin.vhsapp.api.model.TodayEventHolderType;
import com.synelin.vhsapp.fragments.TodayCategoryFragment;
import com.synelin.vhsapp.fragments.custom.DatePickerListFragment;
import com.synelin.vhsapp.fragments.custom.ListFragment;
import com.synelin.vhsapp.fragments.custom.MonthPickerListFragment;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VhsCustomContent {
    /**
     * Log tag for the request-URL debug line written in loadDataForTodayInMuseum.
     */
    public static final String TAG = VhsCustomContent.class.getSimpleName();

    //Today in museum pages
    public static final String TODAY_MAIN = "tmain";
    /**
     * TODAY_MAIN and TODAY_DETAIL are the keys of the map that the Today-in-museum loader hands to
     * onDataLoaded: TODAY_MAIN holds the configured event collection and TODAY_DETAIL holds the
     * parsed response body.
     */
    public static final String TODAY_DETAIL = "tdetail";
    /**
     * These values are compared with a configured event's type in getProvider(String, Integer). An
     * event of any other type falls back to the provider chosen by poiId.
     */
    public static final String VHS_EVENT_TYPE_TODAY = "today";
    public static final String VHS_EVENT_TYPE_YEAR = "year";

    /**
     * Ids accepted by getContentProvider: 1 selects the yearly provider and 2 selects the today
     * provider.
     */
    public static final int PROVIDER_VHS_YEAR = 1;
    public static final int PROVIDER_VHS_TODAY = 2;

    /**
     * Picks a provider from a configured event when both ids allow it, and otherwise from poiId
     * alone. For example, poiId "6" with an id whose configured type is "year" gives
     * getContentProvider(1), the yearly provider. A null id, a different poiId, or an unknown type
     * goes to getProvider(poiId).
     */
    public static IContentProvider getProvider(String poiId, Integer id) {
        if (id != null) {
            // "6" is the same POI id that getProvider(String) maps to the Today-in-museum
            // provider, so a failed lookup for this POI still ends on that provider.
            String vhsProviderId = String.valueOf(6);
            if (vhsProviderId.equals(poiId)) {
                try {
                    // A missing config, a missing event list or a null item throws here or on the
                    // next line; the catch below turns that into the fallback.
                    ConfigVhsEventItem vhsEventItem = AppApplication.app.getConfig().getVhsEvents().get(id);
                    if (VHS_EVENT_TYPE_TODAY.equals(vhsEventItem.type)) {
                        return getContentProvider(PROVIDER_VHS_TODAY);
                    } else if (VHS_EVENT_TYPE_YEAR.equals(vhsEventItem.type)) {
                        return getContentProvider(PROVIDER_VHS_YEAR);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    //Fall back to the default provider
                }


            }
        }
        // This call is outside the try, so a non-numeric poiId throws NumberFormatException from
        // getProvider(String) to the caller.
        return getProvider(poiId);
    }

    /**
     * Parses id as a decimal integer; a null or non-numeric id throws NumberFormatException. Ids
     * 6, 3 and 2 give Today-in-museum, planetarium and film-theatre providers, and every other
     * number gives null.
     */
    public static IContentProvider getProvider(String id) {
        switch (Integer.valueOf(id)) {
            case 6:
                return createForTodayInMuseum();
            case 3:
                return createForPlanetarium();
            case 2:
                return createForFilmTheatre();
        }
        return null;
    }

    /**
     * Unboxes id for the switch, so a null id throws NullPointerException. Ids other than
     * PROVIDER_VHS_TODAY and PROVIDER_VHS_YEAR return null.
     */
    public static IContentProvider getContentProvider(Integer id) {
        switch (id) {
            case PROVIDER_VHS_TODAY:
                return getProviderForVhsToday();
            case PROVIDER_VHS_YEAR:
                return getProviderForVhsYear();
        }
        return null;
    }

    /**
     * Builds the endpoint from the configured URL plus the language code and a trailing "/", for
     * example a prefix ending ".../public-api/" with lang "en" gives ".../public-api/en/". A new
     * SynelinVhsApi is created on every call. Every outcome reaches cb exactly once: success
     * through onDataLoaded, and network, URL or config errors through onDataLoadFailed.
     */
    private static void loadDataForTodayInMuseum(final Context context, final IDataLoaderCallback cb, String lang) {
        try {
            //Change URL "public_api" to "public-api"
            String urlPrefix = AppApplication.app.getConfig().vhsTodayEventURL.replace("public_api", "public-api");

            // new URL throws MalformedURLException for an unusable prefix, which the outer catch
            // reports through cb.
            URL testURL = new URL(urlPrefix + lang + "/");
            // The trailing "/" is also what Retrofit needs before it accepts the string as a base
            // URL.
            SynelinVhsApi synelinVhsApi = new SynelinVhsApi(context, urlPrefix + lang +"/");
            // The path of the same URL is sent as the per-call URL, so it resolves against the
            // host of the base URL given just above.
            synelinVhsApi.requestTodayEvents(testURL.getPath() + (testURL.getQuery() != null && testURL.getQuery().length() > 0 ? "" + testURL.getQuery() : ""), new Callback<TodayEventHolderType>() {
                @Override
                public void onResponse(Call<TodayEventHolderType> call, Response<TodayEventHolderType> response) {
                    Log.d(TAG, "loadDataForTodayInMuseum-Url: " + response.raw().request().url().toString());
                    // A LinkedHashMap keeps TODAY_MAIN ahead of TODAY_DETAIL when the map is
                    // iterated.
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put(TODAY_MAIN, AppApplication.app.getConfig().getVhsEvents());
                    // Retrofit calls onResponse for non-2xx statuses too; then body() is null, and
                    // null is stored under TODAY_DETAIL while onDataLoaded still runs.
                    map.put(TODAY_DETAIL, response.body());

                    cb.onDataLoaded(map);

                }

                @Override
                public void onFailure(Call<TodayEventHolderType> call, Throwable t) {
                    cb.onDataLoadFailed(t);
                }
            });
        } catch (Exception ex) {
            // Catches synchronous failures only, such as a bad URL, a missing config or a rejected
            // base URL; asynchronous network errors arrive in onFailure above.
            cb.onDataLoadFailed(ex);
        }
    }

    /**
     * Film-theatre provider with a date-picker "TIMES" tab and a list "SHOWS" tab, neither given
     * extra configuration. Its loader maps show ids to ShowData2 and adapts them for the current
     * language.
     */
    private static IContentProvider createForFilmTheatre() {
        return new IContentProvider() {
            @Override
            public Class getFragmentClass() {
                return GeneralTabContentFragment.class;
            }

            @Override
            public void setup(IContentSetup setup) {
                setup.addTab(new ITabContent() {
                    @Override
                    public String getTitle() {
                        return AppApplication.app.getApplicationContext().getResources().getString(R.string.times);
                    }

                    @Override
                    public AppFragment getFragment() {
                        // getFragment builds a new fragment on every call rather than reusing one.
                        return (new DatePickerListFragment());
                    }

                    @Override
                    public String getId() {
                        return "TIMES";
                    }
                });
                setup.addTab(new ITabContent() {
                    @Override
                    public String getTitle() {
                        return AppApplication.app.getApplicationContext().getResources().getString(R.string.shows);
                    }

                    @Override
                    public AppFragment getFragment() {
                        return (new ListFragment());
                    }

                    @Override
                    public String getId() {
                        return "SHOWS";
                    }
                });
            }

            @Override
            public IDataLoader getDataLoader() {
                return new IDataLoader() {
                    @Override
                    public void getData(Context ctx, final IDataLoaderCallback cb) {
                        VhsContent.create().getFilmTheathreShows(ctx, new VhsContent.IContentLoaderCallback<Map<Integer, ShowData2>>() {
                            @Override
                            public void onContentLoaded(Map<Integer, ShowData2> data) {
                                // The language is read when the data arrives, not when the request
                                // starts.
                                VhsContent.VhsContentAdapter output = VhsContent.VhsContentAdapter.createForFilmtheatre(data, AppApplication.app.getCurrentLanguage());
                                cb.onDataLoaded(output);
                            }

                            @Override
                            public void onContentLoadFailed(Throwable ex) {
                                ex.printStackTrace();
                                cb.onDataLoadFailed(ex);
                            }
                        });

                    }
                };
            }
        };
    }

    /**
     * Today provider with the same two tab ids as the film-theatre provider. Its fragments get a
     * "showTags" flag in their config Bundle: true on the TIMES tab.
     */
    public static IContentProvider getProviderForVhsToday() {
        return new IContentProvider() {
            @Override
            public Class getFragmentClass() {
                return GeneralTabContentFragment.class;
            }

            @Override
            public void setup(IContentSetup setup) {
                setup.addTab(new ITabContent() {
                    @Override
                    public String getTitle() {
                        return AppApplication.app.getApplicationContext().getResources().getString(R.string.times);
                    }

                    @Override
                    public AppFragment getFragment() {
                        DatePickerListFragment fragment = new DatePickerListFragment();
                        Bundle args = new Bundle();
                        // setConfig is called before the fragment is returned, so the flag is in
                        // place before the host uses the fragment.
                        args.putBoolean("showTags", true);
                        fragment.setConfig(args);
                        return (fragment);
                    }

                    @Override
                    public String getId() {
                        return "TIMES";
                    }
                });
                setup.addTab(new ITabContent() {
                    @Override
                    public String getTitle() {
                        return AppApplication.app.getApplicationContext().getResources().getString(R.string.shows);
                    }

                    @Override
                    public AppFragment getFragment() {
                        ListFragment fragment = new ListFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("showTags", false); //Don't show tags on this tab
                        fragment.setConfig(args);

                        return (fragment);
                    }

                    @Override
                    public String getId() {
                        return "SHOWS";
                    }
                });

            }

            @Override
            public IDataLoader getDataLoader() {
                return new IDataLoader() {
                    @Override
                    public void getData(Context ctx, final IDataLoaderCallback cb) {
                        // The current language is read twice: once here when the request starts,
                        // passed as the last argument, and again in onContentLoaded when the
                        // adapter is built.
                        VhsContent.create().getTodayEvents(ctx, new VhsContent.IContentLoaderCallback<List<TodayEventHolderType.TodayEventType>>() {

                            @Override
                            public void onContentLoaded(List<TodayEventHolderType.TodayEventType> data) {
                                VhsContent.VhsContentAdapter output = VhsContent.VhsContentAdapter.createForTodayEvents(data, AppApplication.app.getCurrentLanguage());
                                cb.onDataLoaded(output);
                            }

                            @Override
                            public void onContentLoadFailed(Throwable ex) {
                                ex.printStackTrace();
                                cb.onDataLoadFailed(ex);
                            }
                        }, AppApplication.app.getCurrentLanguage());

                    }
                };
            }
        };
    }

    /**
     * Yearly provider with a single "TIMES" tab that uses a month picker with tags turned off. Its
     * loader adapts a list of Event for the current language.
     */
    public static IContentProvider getProviderForVhsYear() {
        return new IContentProvider() {
            @Override
            public Class getFragmentClass() {
                return GeneralTabContentFragment.class;
            }

            @Override
            public void setup(IContentSetup setup) {
                setup.addTab(new ITabContent() {
                    @Override
                    public String getTitle() {
                        return AppApplication.app.getApplicationContext().getResources().getString(R.string.times);
                    }

                    @Override
                    public AppFragment getFragment() {
                        MonthPickerListFragment fragment = new MonthPickerListFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("showTags", false);
                        fragment.setConfig(args);

                        return (fragment);
                    }

                    @Override
                    public String getId() {
                        return "TIMES";
                    }
                });
            }

            @Override
            public IDataLoader getDataLoader() {
                return new IDataLoader() {
                    @Override
                    public void getData(Context ctx, final IDataLoaderCallback cb) {
                        // Failures are passed to cb without being printed, unlike the film-theatre
                        // and today loaders.
                        VhsContent.create().getYearlyEvents(ctx, new VhsContent.IContentLoaderCallback<List<Event>>() {
                            @Override
                            public void onContentLoaded(List<Event> data) {
                                VhsContent.VhsContentAdapter output = VhsContent.VhsContentAdapter.createForYearlyEvents(data, AppApplication.app.getCurrentLanguage());
                                cb.onDataLoaded(output);
                            }

                            @Override
                            public void onContentLoadFailed(Throwable ex) {
                                cb.onDataLoadFailed(ex);
                            }
                        });

                    }
                };
            }
        };
    }

    /**
     * Planetarium provider whose tabs match the film-theatre provider. Only the VhsContent fetch
     * and the adapter factory differ.
     */
    private static IContentProvider createForPlanetarium() {
        return new IContentProvider() {
            @Override
            public Class getFragmentClass() {
                return GeneralTabContentFragment.class;
            }

            @Override
            public void setup(IContentSetup setup) {
                setup.addTab(new ITabContent() {
                    @Override
                    public String getTitle() {
                        return AppApplication.app.getApplicationContext().getResources().getString(R.string.times);
                    }

                    @Override
                    public AppFragment getFragment() {
                        return (new DatePickerListFragment());
                    }

                    @Override
                    public String getId() {
                        return "TIMES";
                    }
                });
                setup.addTab(new ITabContent() {
                    @Override
                    public String getTitle() {
                        return AppApplication.app.getApplicationContext().getResources().getString(R.string.shows);
                    }

                    @Override
                    public AppFragment getFragment() {
                        return (new ListFragment());
                    }

                    @Override
                    public String getId() {
                        return "SHOWS";
                    }
                });
            }

            @Override
            public IDataLoader getDataLoader() {
                return new IDataLoader() {
                    @Override
                    public void getData(Context ctx, final IDataLoaderCallback cb) {
                        // The result is keyed by show id, as in the film-theatre loader, but goes
                        // through createForPlanetarium.
                        VhsContent.create().getPlanetariumShows(ctx, new VhsContent.IContentLoaderCallback<Map<Integer, ShowData2>>() {
                            @Override
                            public void onContentLoaded(Map<Integer, ShowData2> data) {
                                VhsContent.VhsContentAdapter output = VhsContent.VhsContentAdapter.createForPlanetarium(data, AppApplication.app.getCurrentLanguage());
                                cb.onDataLoaded(output);
                            }

                            @Override
                            public void onContentLoadFailed(Throwable ex) {
                                cb.onDataLoadFailed(ex);
                            }
                        });

                    }
                };
            }
        };
    }

    /**
     * Today-in-museum provider with one "MAIN" tab that shows TodayCategoryFragment with no title.
     * Its data is the TODAY_MAIN/TODAY_DETAIL map, not a VhsContentAdapter.
     */
    private static IContentProvider createForTodayInMuseum() {
        return new IContentProvider() {
            @Override
            public Class getFragmentClass() {
                return GeneralTabContentFragment.class;
            }

            @Override
            public void setup(IContentSetup setup) {
                setup.addTab(new ITabContent() {
                    @Override
                    public AppFragment getFragment() {
                        return new TodayCategoryFragment();
                    }

                    @Override
                    public String getId() {
                        return "MAIN";
                    }

                    @Override
                    public String getTitle() {
                        return ""; //No title
                    }
                });
            }

            @Override
            public IDataLoader getDataLoader() {
                return new IDataLoader() {
                    @Override
                    public void getData(Context ctx, IDataLoaderCallback callback) {

                        // The language is fixed when getData runs and selects the endpoint path
                        // segment.
                        loadDataForTodayInMuseum(ctx, callback, AppApplication.app.getCurrentLanguage());
                    }
                };
            }
        };
    }
}
