package com.rensafen.mercari;

import uk.mercariapp.mercari.R;

/**
 * View ids and styleable attribute tables used by the views and holders that do not go through R
 * directly. Each styleable table lists its attributes in the index order its view reads them.
 */
public final class ViewIds {

    private ViewIds() {
    }

    public static final class Id {
        public static final int caption_group = R.id.caption_group;
        public static final int caption_text = R.id.caption_text;
        public static final int emptyBodyContainer = R.id.emptyBodyContainer;
        public static final int icon = R.id.icon;
        public static final int image = R.id.image;
        public static final int recycler_search_suggestion = R.id.recycler_search_suggestion;
        public static final int subtitle = R.id.subtitle;
        public static final int swipe_refresh_layout = R.id.swipe_refresh_layout;
        public static final int tabs = R.id.tabs;
        public static final int text = R.id.text;
        public static final int title = R.id.title;
        public static final int viewpager = R.id.viewpager;

        private Id() {
        }
    }

    public static final class AppStyleables {
        /** 0 scale (int), 1 waitForSize (boolean), 2 url (string), 3 waiting/default image (reference). */
        public static final int[] CachedImageView = {
                R.attr.civScale, R.attr.civWaitForSize, R.attr.civUrl, R.attr.civWaitingImage};
        /** 0 divider, 1 tab height, 2 indicator colour, 3 indicator height, 4 show dividers. */
        public static final int[] ViewPagerTabHost = {
                R.attr.vptDivider, R.attr.vptTabHeight, R.attr.vptIndicatorColor,
                R.attr.vptIndicatorHeight, R.attr.vptShowDividers};
        /** 0 text, 1 inactive badge, 2 active badge, 3 enabled. */
        public static final int[] VerificationBadgeView = {
                R.attr.vbvText, R.attr.vbvInactiveBadge, R.attr.vbvActiveBadge, R.attr.vbvEnabled};
        /** 0 bottom, 1 end, 2 start, 3 top drawable. */
        public static final int[] VectorDrawablesButton = {
                R.attr.vdbDrawableBottom, R.attr.vdbDrawableEnd, R.attr.vdbDrawableStart,
                R.attr.vdbDrawableTop};
        /** 0 fragment class name, 1 header title. */
        public static final int[] HeaderFragment = {android.R.attr.name, R.attr.headerTitle};
        /** 0 helper text, 1 helper text colour. */
        public static final int[] CustomTextInputLayout = {
                R.attr.ctilHelperText, R.attr.ctilHelperTextColor};

        private AppStyleables() {
        }
    }
}
