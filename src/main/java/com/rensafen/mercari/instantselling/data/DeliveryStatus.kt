package com.rensafen.mercari.instantselling.data

/** Delivery state of a stored message; [value] is the stored form. Equal when the values are. */
sealed class DeliveryStatus(val value: String) {
    class Default : DeliveryStatus("default")
    class Pending : DeliveryStatus("pending")
    class Unsent : DeliveryStatus("unsent")
    class Shipped : DeliveryStatus("shipped")
    class Delivered : DeliveryStatus("delivered")

    override fun equals(other: Any?) = other is DeliveryStatus && other.value == value
    override fun hashCode() = value.hashCode()
    override fun toString() = value
}
