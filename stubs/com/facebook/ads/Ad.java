/*
 * Stand-in for the Facebook Audience Network SDK, written for this app's host: no ad service is
 * reached, so every load reports its failure later on the main thread, as the SDK does when no ad
 * fills, and nothing is ever loaded.
 */
package com.facebook.ads;

public interface Ad {
}
