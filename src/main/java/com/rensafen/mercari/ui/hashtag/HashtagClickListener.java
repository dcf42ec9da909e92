package com.rensafen.mercari.ui.hashtag;

/**
 * Interface definition for a callback to be invoked when a hashtag is clicked.
 *
 */

public interface HashtagClickListener {
  /**
   * The hashtag arrives without its leading '#'.
   */
  void onHashtagClicked(String hashtag);
}
