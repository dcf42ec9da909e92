package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * The main screen every "go home" path starts: the home screen with its bottom tabs, under the
 * name the rest of the app uses for it.
 */
public class TopActivity extends HomeActivity {

    /**
     * Opens the main screen on the tab named by tag (the current_tag extra HomeActivity reads).
     */
    public static Intent createIntentWithTag(Context context, String tag) {
        Intent intent = new Intent(context, TopActivity.class);
        intent.putExtra("current_tag", tag);
        return intent;
    }

    /**
     * Back to the main screen after a listing, which then shows the listing-complete dialog for
     * property (and the id, name and price extras the caller adds).
     */
    public static Intent createExhibitPropertyIntent(Context context,
            com.rensafen.mercari.models.ExhibitProperty property) {
        Intent intent = new Intent(context, TopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("exhibit_property", property);
        return intent;
    }

    /**
     * Back to the main screen after a purchase, which then shows the purchase-complete dialog.
     */
    public static Intent createPurchaseCompleteIntent(Context context,
            com.rensafen.mercari.models.PurchaseCompleteInvite invite, String paymentMethod) {
        Intent intent = new Intent(context, TopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
        DrawerLayout drawer = findDrawer(getWindow().getDecorView());
        if (drawer == null) {
            return;
        }
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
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

    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout found = findDrawer(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
