/*
 * Gives each item action state a numeric ID and maps IDs back to constants.
 */
package com.rensafen.mercari.models;

public enum StatusFromUser {
    //on sale
    TYPE_BUY(1),
    //on sale
    TYPE_EDIT(2),
    //trading
    TYPE_TRADING(3),
    //sold out
    TYPE_SOLDOUT(4),
    //cancel
    TYPE_CANCEL(5),
    // 解析できない時 or unknown
    TYPE_UNKNOWN(-1);


    private final int id;

    StatusFromUser(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear search over values(); any ID with no match yields TYPE_UNKNOWN. This overloads the
     * built-in valueOf(String) rather than replacing it.
     */
    public static StatusFromUser valueOf(int id) {
        StatusFromUser[] values = StatusFromUser.values();

        for (StatusFromUser statusIds : values) {

            if (statusIds.getId() == id) {
                return statusIds;
            }
        }

        return StatusFromUser.TYPE_UNKNOWN;
    }

}
