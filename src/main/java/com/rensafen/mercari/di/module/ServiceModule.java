/*
 * Binds the app's HTTP-facing objects for Dagger. The injected OkHttpClient is wrapped in a
 * PassThroughCall, and ThisApplication with Auth becomes a RequestFactory. Most providers then
 * pass that pair into an endpoint class. ErrorHandler and NotificationRepository take different
 * inputs. Every provider calls new on each invocation, so sharing any instance depends on scoping
 * outside this module.
 */
package com.rensafen.mercari.di.module;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.ApiCall.PassThroughCall;
import com.rensafen.mercari.api.endpoints.AdjustApi;
import com.rensafen.mercari.api.endpoints.ItemApi;
import com.rensafen.mercari.api.endpoints.LikeApi;
import com.rensafen.mercari.api.endpoints.ReAuthApi;
import com.rensafen.mercari.api.endpoints.SearchApi;
import com.rensafen.mercari.api.endpoints.TransactionApi;
import com.rensafen.mercari.api.endpoints.UserApi;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.feature.homescreen.HomeService;
import com.rensafen.mercari.feature.itemsaves.api.ItemSavesApi;
import com.rensafen.mercari.feature.privacy.PrivacyApi;
import com.rensafen.mercari.feature.relateditem.RelatedItemApi;
import com.rensafen.mercari.feature.searchresult.SearchResultApi;
import com.rensafen.mercari.feature.settings.notification.SettingNotificationApi;
import com.rensafen.mercari.feature.settings.privacy.PrivacyReviewApi;
import com.rensafen.mercari.feature.themesheet.ThemeApi;
import com.rensafen.mercari.feedback.FeedbackApi;
import com.rensafen.mercari.mvvm.config.ConfigApi;
import com.rensafen.mercari.mvvm.explore.ExploreApi;
import com.rensafen.mercari.mvvm.follow.FollowApi;
import com.rensafen.mercari.mvvm.notifications.repository.NotificationRepository;
import com.rensafen.mercari.mvvm.search.saved.SavedSearchApi;
import com.rensafen.mercari.mvvm.timeline.TimelineApi;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.sizefilter.CertCandidateRequest;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;

@Module
public class ServiceModule {
	/**
	 * Root of the chain: the PassThroughCall built here is what every client-taking provider below
	 * receives. So whatever OkHttpClient the graph binds, including NetworkModule's optional
	 * mercari.api.url redirect, reaches all of them.
	 */
	@Provides
	public PassThroughCall provideApiHttpClient(OkHttpClient httpClient) {
		return new PassThroughCall(httpClient);
	}

	/**
	 * Takes ThisApplication rather than Application, so the graph needs a ThisApplication binding.
	 * Argument order is application, then auth.
	 */
	@Provides
	public RequestFactory provideApiContext(ThisApplication application, Auth auth) {
		return new RequestFactory(application, auth);
	}

	/**
	 * A new CertCandidateRequest is made for each ErrorHandler. The constructor order differs from
	 * RequestFactory's: auth first, then the certificate request, the application and the
	 * PreferenceStore.
	 */
	@Provides
	public ErrorHandler provideApiSession(ThisApplication application, Auth auth, PreferenceStore locale) {
		return new ErrorHandler(auth, new CertCandidateRequest(), application, locale);
	}

    /**
     * Dagger binds a provider by its return type, not its method name. This one supplies the
     * api.endpoints UserApi, so renaming the method leaves injection unchanged while changing the
     * type moves the binding.
     */
    @Provides
    public UserApi provideItemApi(PassThroughCall client, RequestFactory context) {
        return new UserApi(client, context);
    }

    @Provides
    public ItemApi provideCategoryApi(PassThroughCall client, RequestFactory context) {
        return new ItemApi(client, context);
    }

    @Provides
    public LikeApi provideUserApi(PassThroughCall client, RequestFactory context) {
        return new LikeApi(client, context);
    }

    @Provides
    public TransactionApi provideOrderApi(PassThroughCall client, RequestFactory context) {
        return new TransactionApi(client, context);
    }

	/**
	 * SearchApi feeds NotificationModule.provideNotificationService as well as any direct
	 * injection site.
	 */
	@Provides
	public SearchApi provideSearchApi(PassThroughCall client, RequestFactory context) {
		return new SearchApi(client, context);
	}

	/**
	 * The AdjustApi returned here is what LoggerFactory passes to LogModule.provideLog.
	 */
	@Provides
	public AdjustApi provideFeedApi(PassThroughCall client, RequestFactory context) {
		return new AdjustApi(client, context);
	}

	@Provides
	public FeedbackApi provideFollowApi(PassThroughCall client, RequestFactory context) {
		return new FeedbackApi(client, context);
	}

	@Provides
	public ReAuthApi provideTimelineApi(PassThroughCall client, RequestFactory context) {
		return new ReAuthApi(client, context);
	}

	/**
	 * The only endpoint-style provider that also needs PreferenceStore, so injecting
	 * NotificationRepository pulls in that binding too.
	 */
	@Provides
    public NotificationRepository provideNotificationApi(PassThroughCall client, RequestFactory context, PreferenceStore prefs) {
		return new NotificationRepository(client, context, prefs);
	}

	/**
	 * The fully qualified type keeps this mvvm.profile UserApi apart from the api.endpoints
	 * UserApi above. Both can be bound because their types differ.
	 */
	@Provides
	public com.rensafen.mercari.mvvm.profile.UserApi provideDiscoveryApi(PassThroughCall client, RequestFactory context) {
		return new com.rensafen.mercari.mvvm.profile.UserApi(client, context);
	}

	@Provides
	public FollowApi provideFollowingApi(PassThroughCall client, RequestFactory context) {
		return new FollowApi(client, context);
	}

	@Provides
	public TimelineApi provideExploreApi(PassThroughCall client, RequestFactory context) {
		return new TimelineApi(client, context);
	}


	@Provides
	public ExploreApi provideSavedSearchApi(PassThroughCall client, RequestFactory context) {
		return new ExploreApi(client, context);
	}

	@Provides
	public SavedSearchApi provideSearchSuggestApi(PassThroughCall client, RequestFactory context) {
		return new SavedSearchApi(client, context);
	}

	/**
	 * Binds mvvm.search.SearchRepository, distinct from the repository.SearchRepository that
	 * NotificationModule provides.
	 */
	@Provides
	public com.rensafen.mercari.mvvm.search.SearchRepository provideSavedSheetApi(PassThroughCall client, RequestFactory context) {
		return new com.rensafen.mercari.mvvm.search.SearchRepository(client, context);
	}

	/**
	 * Binds feature.savedsheet.LikeApi, which is a separate type from the api.endpoints LikeApi
	 * returned by provideUserApi.
	 */
	@Provides
	public com.rensafen.mercari.feature.savedsheet.LikeApi provideHomeScreenApi(PassThroughCall client, RequestFactory context) {
		return new com.rensafen.mercari.feature.savedsheet.LikeApi(client, context);
	}

	/**
	 * Returns HomeService; the ItemSavesApi binding comes from provideMvvmItemSavesApi below.
	 */
	@Provides
	public HomeService provideItemSavesApi(PassThroughCall client, RequestFactory context) {
		return new HomeService(client, context);
	}

	/**
	 * ItemSavesApiFactory reaches this method through proxyProvideItemSavesApi.
	 */
	@Provides
	public ItemSavesApi provideMvvmItemSavesApi(PassThroughCall client, RequestFactory context) {
		return new ItemSavesApi(client, context);
	}

	@Provides
	public ConfigApi provideThemeApi(PassThroughCall client, RequestFactory context) {
		return new ConfigApi(client, context);
	}

	@Provides
	public ThemeApi provideThemeSheetApi(PassThroughCall client, RequestFactory context) {
		return new ThemeApi(client, context);
	}

	@Provides
	public PrivacyReviewApi providePrivacyApi(PassThroughCall client, RequestFactory context) {
		return new PrivacyReviewApi(client, context);
	}

	@Provides
	public SearchResultApi provideSearchResultApi(PassThroughCall client, RequestFactory context) {
		return new SearchResultApi(client, context);
	}

	@Provides
	public SettingNotificationApi provideSettingsApi(PassThroughCall client, RequestFactory context) {
		return new SettingNotificationApi(client, context);
	}

	@Provides
	public PrivacyApi providePrivacySettingsApi(PassThroughCall client, RequestFactory context) {
		return new PrivacyApi(client, context);
	}

	@Provides
    public RelatedItemApi provideRelatedItemApi(PassThroughCall client, RequestFactory context) {
        return new RelatedItemApi(client, context);
    }

    /**
     * Like the others, ExperimentApi gets the same client and request-factory pair, built anew
     * whenever this provider runs.
     */
    @Provides
    public ExperimentApi provideCatalogApi(PassThroughCall client, RequestFactory context) {
        return new ExperimentApi(client, context);
    }

}
