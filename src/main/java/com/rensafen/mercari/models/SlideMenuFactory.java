/*
 * Maps slide-menu view ids to SlideMenuItem subclasses. Each subclass names its title string,
 * builds the fragment to show and answers the restriction and access checks that
 * SlideMenuItem.dispatch combines. create falls back to the timeline item for any unknown id, and
 * both invite ids share one item type. Most restricted items pass their notification string to
 * isAllowed, while the profile item asks the application for a plain sign-up dialog. WebMenuItem
 * is not produced by create and must be built directly with an access token.
 */
package com.rensafen.mercari.models;

import android.support.v4.app.Fragment;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.chat.TopicTabsFragment;
import com.rensafen.mercari.fragment.InviteWebFragment;
import com.rensafen.mercari.fragment.NewsListFragment;
import com.rensafen.mercari.fragment.ProfileFragment;
import com.rensafen.mercari.fragment.SettingFragment;
import com.rensafen.mercari.fragment.WebFragment;
import com.rensafen.mercari.fragment.tab.ExhibitedTabPagerFragment;
import com.rensafen.mercari.fragment.tab.LikedAndViewedTabFragment;
import com.rensafen.mercari.fragment.tab.PurchasedTabPagerFragment;
import com.rensafen.mercari.fragment.timeline.TimelineFragment;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.mvvm.search.SearchPagerFragment;
import com.rensafen.mercari.search.SearchFrom;
import com.rensafen.mercari.util.CommonPrefs;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.UrlBuilder;

import java.util.HashMap;

import uk.mercariapp.mercari.R;

/**
 * None of the nested items keeps the fragment it returns, and each call to create gives a new item
 * object.
 */
@Deprecated
public class SlideMenuFactory {
    /**
     * For example, slide_menu_invite and slide_menu_top_invite both give an InviteMenuItem. An id
     * not listed here, such as 0, gives a TimelineMenuItem, the same as slide_menu_home.
     */
    @Deprecated
    public static SlideMenuItem create(int id) {
        switch (id) {
            case R.id.slide_menu_home:
                return new TimelineMenuItem();

            case R.id.slide_menu_purchased_items:
                return new PurchasedMenuItem();

            case R.id.slide_menu_liked_items:
                return new LikedMenuItem();

            case R.id.slide_menu_setting:
                return new SettingMenuItem();

            case R.id.slide_menu_news:
                return new NewsMenuItem();

            case R.id.slide_menu_invite:
            case R.id.slide_menu_top_invite:
                return new InviteMenuItem();

            case R.id.slide_menu_chat:
                return new ChatMenuItem();

            case R.id.slide_menu_profile:
                return new ProfileMenuItem();

            case R.id.slide_menu_exhibited_items:
                return new ExhibitedMenuItem();

            case R.id.slide_menu_search:
                return new SearchMenuItem();

            default:
                return new TimelineMenuItem();
        }
    }



    /**
     * The title resource is 0, which Android never assigns to a resource. The item is not
     * restricted, so dispatch goes straight to onHide and never calls isAccessible.
     */
    public static final class TimelineMenuItem extends SlideMenuItem {

        @Override
        public int getTitleRes() {
            return 0;
        }

        @Override
        public Fragment createFragment() {
            return TimelineFragment.newInstance();
        }

        @Override
        public boolean isTopLevel() {
            return false;
        }

        @Override
        public boolean isRestricted() {
            return false;
        }

        @Override
        protected boolean isAccessible() {
            return false;
        }
    }


    /**
     * Restricted, so dispatch calls isAccessible. That shows the sign-up prompt with the liked and
     * viewed notification message through isAllowed, and onShow fires only when isAllowed returns
     * true.
     */
    public static final class LikedMenuItem extends SlideMenuItem {

        @Override
        public int getTitleRes() {
            return R.string.title_liked_and_viewed_item;
        }

        public int getNotificationRes() {
            return R.string.notification_to_register_for_viewed_and_liked;
        }

        @Override
        public Fragment createFragment() {
            return LikedAndViewedTabFragment.newInstance();
        }

        @Override
        public boolean isTopLevel() {
            return false;
        }

        @Override
        protected boolean isRestricted() {
            return true;
        }

        @Override
        protected boolean isAccessible() {
            return isAllowed(getNotificationRes());
        }
    }


    /**
     * Works like the liked item, but isAllowed gets the purchased notification message.
     */
    public static final class PurchasedMenuItem extends SlideMenuItem {

        @Override
        public int getTitleRes() {
            return R.string.title_purchased_item;
        }

        public int getNotificationRes() {
            return R.string.notification_to_register_for_purchased;
        }

        @Override
        public Fragment createFragment() {
            return PurchasedTabPagerFragment.newInstance();
        }

        @Override
        public boolean isTopLevel() {
            return false;
        }

        @Override
        protected boolean isRestricted() {
            return true;
        }

        @Override
        protected boolean isAccessible() {
            return isAllowed(getNotificationRes());
        }
    }


    /**
     * Works like the liked item, but isAllowed gets the exhibited notification message.
     */
    public static final class ExhibitedMenuItem extends SlideMenuItem {

        @Override
        public int getTitleRes() {
            return R.string.title_exhibited_item;
        }

        public int getNotificationRes() {
            return R.string.notification_to_register_for_exhibited;
        }

        @Override
        public Fragment createFragment() {
            return ExhibitedTabPagerFragment.newInstance();
        }

        @Override
        public boolean isTopLevel() {
            return false;
        }

        @Override
        protected boolean isRestricted() {
            return true;
        }

        @Override
        protected boolean isAccessible() {
            return isAllowed(getNotificationRes());
        }

    }


    /**
     * Opens the search pager with the home origin. It is unrestricted, so dispatch reaches onHide
     * without any dialog.
     */
    public static final class SearchMenuItem extends SlideMenuItem {

        @Override
        public int getTitleRes() {
            return R.string.search;
        }

        @Override
        public Fragment createFragment() {
            return SearchPagerFragment.newInstance(SearchFrom.HOME, null, true);
        }

        @Override
        public boolean isTopLevel() {
            return true;
        }

        @Override
        protected boolean isRestricted() {
            return false;
        }

        @Override
        protected boolean isAccessible() {
            return false;
        }
    }


    /**
     * The news list item is unrestricted, so dispatch always calls onHide.
     */
    public static final class NewsMenuItem extends SlideMenuItem {

        @Override
        public int getTitleRes() {
            return R.string.title_news;
        }

        @Override
        public Fragment createFragment() {
            return NewsListFragment.create();
        }

        @Override
        public boolean isTopLevel() {
            return true;
        }

        @Override
        protected boolean isRestricted() {
            return false;
        }

        @Override
        protected boolean isAccessible() {
            return false;
        }
    }

    public static final class ProfileMenuItem extends SlideMenuItem {
        /**
         * Read once when the item is constructed. A later change to the auth id is not seen by
         * this instance, so a new item is needed to pick it up.
         */
        String userId = ThisApplication.getInstance().getAuth().getMeId();

        @Override
        public int getTitleRes() {
            return 0;
        }

        @Override
        public Fragment createFragment() {
            // Returns null when userId is blank, so callers must handle having no fragment.
            return Strings.isBlank(userId) ? null : ProfileFragment.newInstance(userId);
        }

        @Override
        public boolean isTopLevel() {
            return true;
        }

        @Override
        protected boolean isRestricted() {
            // Restricted only while userId is blank. Then isAccessible shows the sign-up dialog
            // without a custom message, and its result picks onShow or onHide. With a non-blank
            // id, dispatch goes straight to onHide.
            return Strings.isBlank(userId);
        }

        @Override
        protected boolean isAccessible() {
            return ThisApplication.getInstance().showSignupDialog(false, "menu");
        }
    }

    /**
     * Always restricted, and its notification resource is 0, so isAllowed passes 0 as the message
     * id for the sign-up dialog.
     */
    public static final class ChatMenuItem extends SlideMenuItem {


        @Override
        public int getTitleRes() {
            return R.string.title_chat_topic_list;
        }

        public int getNotificationRes() {
            return 0;
        }

        @Override
        public Fragment createFragment() {
            return TopicTabsFragment.createTabItems();
        }

        @Override
        public boolean isTopLevel() {
            return true;
        }

        @Override
        protected boolean isRestricted() {
            return true;
        }

        @Override
        protected boolean isAccessible() {
            return isAllowed(getNotificationRes());
        }
    }

    public static final class InviteMenuItem extends SlideMenuItem {

        @Override
        public int getTitleRes() {
            return 0;
        }

        @Override
        public Fragment createFragment() {
            // The iv_code preference is read each time a fragment is built, so the URL reflects
            // the code stored at that moment, tagged with the menu source.
            return InviteWebFragment.newInstance(GuideConstants.buildInviteUrl(CommonPrefs.getString("iv_code"), "menu"), true, "menu");
        }

        @Override
        public boolean isTopLevel() {
            return true;
        }

        @Override
        protected boolean isRestricted() {
            return false;
        }

        @Override
        protected boolean isAccessible() {
            return false;
        }
    }

    /**
     * The settings item is unrestricted, so dispatch always calls onHide.
     */
    public static final class SettingMenuItem extends SlideMenuItem {

        @Override
        public int getTitleRes() {
            return R.string.setting_info;
        }

        @Override
        public Fragment createFragment() {
            return SettingFragment.newInstance();
        }

        @Override
        public boolean isTopLevel() {
            return true;
        }

        @Override
        protected boolean isRestricted() {
            return false;
        }

        @Override
        protected boolean isAccessible() {
            return false;
        }
    }

    /**
     * Not returned by create. The access token given to the constructor becomes the access_token
     * query parameter on the help center URL each time createFragment runs.
     */
    public static final class WebMenuItem extends SlideMenuItem {
        private String accessToken;

        public WebMenuItem(String accessToken) {
            this.accessToken = accessToken;
        }

        @Override
        public int getTitleRes() {
            return 0;
        }

        @Override
        public Fragment createFragment() {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", accessToken);
            String helpCenterUrl = UrlBuilder.buildUrl(ServerUrls.helpCenterUrl, params);
            return WebFragment.newInstance(helpCenterUrl, true);
        }

        @Override
        public boolean isTopLevel() {
            return true;
        }

        @Override
        protected boolean isRestricted() {
            return false;
        }

        @Override
        protected boolean isAccessible() {
            return false;
        }
    }

}
