/*
 * A popover that lists notifications. It injects its view model in onCreate, inflates the bound
 * layout and starts fetching in onCreateView, and refreshes counts on resume. While resumed it
 * listens on the event bus for row taps: it logs notification taps, then opens the screen the
 * router picks, or removes itself when no route matches. Tapping the background also removes the
 * fragment, and the items binding adapter hands the model's list to the RecyclerView.
 */
package com.rensafen.mercari.mvvm.notifications;

import android.content.Intent;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.binding.NotificationsListBinding;
import com.rensafen.mercari.fragment.BaseFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.BitmapUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class NotificationsFragment extends BaseFragment {
    @Inject
    NotificationsViewModel viewModel;

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must finish before onCreateView, which uses viewModel for binding and
        // fetching.
        ThisApplication.from(getContext()).getAppComponent().notificationsComponent()
                .inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NotificationsListBinding binding = DataBindingUtil
                .inflate(inflater, R.layout.fragment_notifications, container, false);
        binding.setModel(viewModel);
        binding.arrow.setImageBitmap(BitmapUtils.createTriangle(48, 24, Color.WHITE));
        binding.getRoot().setOnClickListener(this::onCloseClick);

        int arrowMarginStart = getResources().getDimensionPixelSize(R.dimen.popover_arrow_start);
        LinearLayout.LayoutParams arrowLp
                = (LinearLayout.LayoutParams) binding.arrow.getLayoutParams();
        // The offset is added to whatever margin the layout already set rather than replacing it.
        arrowLp.rightMargin += arrowMarginStart;
        binding.arrow.setLayoutParams(arrowLp);

        binding.emptyLayout.setVisibility(View.GONE);

        viewModel.fetchNotifications();
        return binding.getRoot();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration pairs with unregister in onPause, so taps are handled only while the
        // fragment is resumed.
        EventBus.getDefault().register(this);
        viewModel.fetchNotificationCounts();

    }

    @Override
    public void onPause() {
        viewModel.clear();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @BindingAdapter("items")
    public static void bindList(RecyclerView recyclerView, ObservableArrayList<NotificationRow> items) {
        // A new layout manager is set on every rebinding of the items attribute.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        NotificationsAdapter adapter = (NotificationsAdapter) recyclerView.getAdapter();
        // The first binding creates the adapter; later ones swap the list in and redraw every row.
        if (adapter == null) {
            recyclerView.setAdapter(new NotificationsAdapter(recyclerView.getContext(), items));
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(sticky = true)
    public void onNotificationClick(NotificationClickEvent e) {
        NotificationItem item = e.item;
        // Only notification rows are logged; to-do taps go straight to routing.
        if (item.type == NotificationItem.Type.NOTIFICATION) {
            JSONObject param = new JSONObject();
            JsonUtils.putOpt(param, "kind", item.kind);
            if (item.intent != null) {
                JSONObject intentExtra = item.intent.optJSONObject("extra");
                String source = JsonUtils.optString(intentExtra, "source");
                // If the intent extra names a source, it is copied into the log. Otherwise the
                // item's own extra is stamped with "notify", which changes the item in place, and
                // the log carries no source.
                if (!Strings.isBlank(source)) {
                    JsonUtils.putOpt(param, "source", source);
                } else {
                    JsonUtils.putOpt(intentExtra, "source", "notify");
                }
            }
            Puree.send(LogEvent.newBuilder("leading", "notify_tap").setProp(param.toString()).send());
        }
        // The router runs only when the inherited checkResponse returns false; a null route closes
        // the popover instead.
        if (!checkResponse(item.intent)) {
            Intent intent = NotificationIntentRouter.resolveIntent(getBaseActivity(), item);
            if (intent != null) {
                startActivity(intent);
            } else {
                dismiss();
            }
        }
        // Cancelling keeps subscribers of lower priority from also receiving this same tap.
        EventBus.getDefault().cancelEventDelivery(e);
    }

    private void dismiss() {
        // A plain commit is scheduled rather than run at once, so removal happens after this
        // handler returns.
        FragmentManager fm = getBaseActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commit();
    }
}
