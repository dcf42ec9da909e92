/*
 * Row callbacks for taps on an item and on its like control.
 */
package com.rensafen.mercari.feature.relateditem;

public interface RelatedItemListener {

    void onItemClick(RelatedItem item);

    void onLikeClick(RelatedItem item, int position);

}
