/*
 * Finds words that start with # in one TextView and marks each with a clickable, coloured
 * HashtagSpan, redoing the marking whenever the text changes. attach binds the TextView, turns its
 * text into a Spannable and installs the watcher. When a listener is given, attach also installs
 * the shared HashtagMovementMethod so that taps reach the spans. Each span reports its clicks back
 * to this helper, which passes them on to the listener if there is one.
 */
package com.rensafen.mercari.ui.hashtag;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.rensafen.mercari.util.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for converting hashtags on a TextView as ClickableSpans.
 */

public class HashtagHelper implements HashtagClickListener {

  private final HashtagClickListener listener;
  private final int spanColor;
  private Pattern hashtagPattern;
  private TextView textView;

  public static HashtagHelper create(int spanColor, HashtagClickListener l) {
    return new HashtagHelper(spanColor, l);
  }

  public static HashtagHelper createWithoutListener() {
    // This helper has no colour and no listener, so it suits isHashtag. Attaching it highlights
    // text but sets no movement method.
    return new HashtagHelper(0, null);
  }

  private HashtagHelper(int spanColor, HashtagClickListener l) {
    this.spanColor = spanColor;
    this.listener = l;
    // Matches # followed by one or more letters, digits or underscores, so "#" alone or "# tag"
    // never match.
    hashtagPattern = Pattern.compile("#\\w+");
  }

  public boolean isHashtag(String text) {
    return Strings.isNotBlank(text) && hashtagPattern.matcher(text).find();
  }

  public void attach(TextView textView) {
    // One helper serves only one TextView, so a second attach throws.
    if (this.textView != null) {
      throw new RuntimeException("TextView is not null. You need to create a "
          + "unique HashtagHelper for every TextView");
    }
    this.textView = textView;
    textView.addTextChangedListener(textWatcher);
    // Setting the text again as SPANNABLE is what lets applySpan and removeSpans cast getText() to
    // Spannable.
    textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);

    if (listener != null && (textView.getMovementMethod() == null || !
        (textView.getMovementMethod() instanceof HashtagMovementMethod))) {
      textView.setMovementMethod(HashtagMovementMethod.getInstance());
    }
    removeSpans(textView.getText());
  }

  // HashtagClickListener implementation
  @Override public void onHashtagClicked(String hashtag) {
    if (listener != null) listener.onHashtagClicked(hashtag);
  }

  private void highlightHashtags(CharSequence text) {
    Matcher matcher = hashtagPattern.matcher(text);
    // Example: "sale #shoes now" gets one span covering offsets 5 to 11.
    while (matcher.find()) {
      applySpan(matcher.start(), matcher.end());
    }
  }

  private void applySpan(int start, int end) {
    ((Spannable) textView.getText())
        .setSpan(new HashtagSpan(textView.getContext(), spanColor, this), start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  private void removeSpans(CharSequence s) {
    // Every HashtagSpan is removed before the text is highlighted again, so edits leave no stale
    // or doubled spans.
    Spannable spannable = (Spannable) textView.getText();
    HashtagSpan[] spanArray = spannable.getSpans(0, s.length(), HashtagSpan.class);
    for (HashtagSpan span : spanArray) {
      spannable.removeSpan(span);
    }
    highlightHashtags(s);
  }

  private final TextWatcher textWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // nothing to do
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (s.length() > 0) removeSpans(s);
    }

    @Override public void afterTextChanged(Editable s) {
      // nothing to do
    }
  };
}
