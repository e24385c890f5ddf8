/*
 * Adds no members; it is ItemInformation under a purchase-specific type.
 */
package com.alvevio.plasma;

public class PurchasedItemInformation extends ItemInformation {
}
