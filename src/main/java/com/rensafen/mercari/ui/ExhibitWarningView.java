/*
 * Builds a warning panel by inflating a layout of three text views and adding it as this layout's
 * child. Callers fill the info and reason texts through the two setters, while the taboo text is
 * set once from a string resource rendered as HTML. Links tapped in the taboo text go through
 * openTabooLink, which opens either the terms page in WebActivity or a guide page. In the layout
 * editor nothing is inflated, so the text view fields stay null there.
 */
package com.rensafen.mercari.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.UrlLinkMovementMethod;
import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.WebActivity;
import com.rensafen.mercari.lang.constant.GuideConstants;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class ExhibitWarningView extends LinearLayout {

    private TextView infoView;
    private TextView reasonView;
    private TextView tabooView;

    public ExhibitWarningView(Context context) {
        super(context);
        if (!isInEditMode()) {
            initViews();
        }
    }

    public ExhibitWarningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initViews();
        }
    }

    private void initViews() {
        // Inflated with no parent, so the layout params are set by hand before addView attaches
        // the view at full width and content height.
        View view = View.inflate(getContext(), R.layout.inc_exhibit_warning_view, null);
        view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoView = (TextView) view.findViewById(R.id.info_tv);
        reasonView = (TextView) view.findViewById(R.id.warning_reason_tv);
        tabooView = (TextView) view.findViewById(R.id.taboo_tv);
        setupTabooText();

        addView(view);
    }

    private void setupTabooText() {
        tabooView.setText(Strings.fromHtml(getContext().getString(R.string.exhibit_taboo_message)));
        // The view must be created with an Activity context; any other context makes this cast
        // throw.
        Activity context = (Activity) getContext();
        UrlLinkMovementMethod urlLinkMovementMethod = new UrlLinkMovementMethod();
        urlLinkMovementMethod.setUrlClickListener((textView, url) -> {
            openTabooLink(context, textView, url);
        });
        tabooView.setMovementMethod(urlLinkMovementMethod);
    }

    private static void openTabooLink(Activity activity, TextView textView, Uri url) {
        // Only these two relative paths go to the fixed terms URL; every other link is passed
        // through Strings.prependPrefix and opened as a guide.
        if (url.toString().equals("/company/tos.html") || url.toString().equals("/company/terms-and-conditions.html")) {
            activity.startActivity(WebActivity.createIntent(activity, GuideConstants.TERMS_URL));
        } else {
            BaseActivity.gotoGuide(activity, Strings.prependPrefix(url.toString()));
        }
    }

    public void setReasonMessage(String message) {
        reasonView.setText(message);
    }

    public void setInfo(int resId) {
        infoView.setText(resId);
    }
}
