package com.rensafen.mercari.activity;

/**
 * The main screen every "go home" path starts: the home screen with its bottom tabs, under the
 * name the rest of the app uses for it.
 */
public class TopActivity extends HomeActivity {

    /**
     * Opens the main screen on the tab named by tag (the current_tag extra HomeActivity reads).
     */
    public static android.content.Intent createIntentWithTag(android.content.Context context, String tag) {
        android.content.Intent intent = new android.content.Intent(context, TopActivity.class);
        intent.putExtra("current_tag", tag);
        return intent;
    }

    /**
     * Back to the main screen after a listing, which then shows the listing-complete dialog for
     * property (and the id, name and price extras the caller adds).
     */
    public static android.content.Intent createExhibitPropertyIntent(android.content.Context context,
            com.rensafen.mercari.models.ExhibitProperty property) {
        android.content.Intent intent = new android.content.Intent(context, TopActivity.class);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("exhibit_property", property);
        return intent;
    }

    /**
     * Back to the main screen after a purchase, which then shows the purchase-complete dialog.
     */
    public static android.content.Intent createPurchaseCompleteIntent(android.content.Context context,
            com.rensafen.mercari.models.PurchaseCompleteInvite invite, String paymentMethod) {
        android.content.Intent intent = new android.content.Intent(context, TopActivity.class);
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_purchase_complete", true);
        intent.putExtra("purchase_complete_invite", invite);
        intent.putExtra("payment_method", paymentMethod);
        return intent;
    }

    /**
     * Opens the slide-menu drawer, or closes it when it is open; a layout without a drawer is left
     * as it is.
     */
    public void toggleDrawer() {
        android.support.v4.widget.DrawerLayout drawer = findDrawer(getWindow().getDecorView());
        if (drawer == null) {
            return;
        }
        if (drawer.isDrawerOpen(android.support.v4.view.GravityCompat.START)) {
            drawer.closeDrawer(android.support.v4.view.GravityCompat.START);
        } else {
            drawer.openDrawer(android.support.v4.view.GravityCompat.START);
        }
    }

    /**
     * Opens the screen of a slide-menu item (an R.id.slide_menu_* id) over the tabs; back returns
     * to them.
     */
    public void navigateToMenuItem(int menuId) {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content,
                        com.rensafen.mercari.models.SlideMenuFactory.create(menuId).createFragment())
                .addToBackStack(null)
                .commit();
    }

    /** A web page that can go back shows the toolbar's back arrow. */
    public void setCanGoBack(boolean canGoBack) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(canGoBack);
        }
    }

    private static android.support.v4.widget.DrawerLayout findDrawer(android.view.View view) {
        if (view instanceof android.support.v4.widget.DrawerLayout) {
            return (android.support.v4.widget.DrawerLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.support.v4.widget.DrawerLayout found = findDrawer(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
