/*
 * Stand-in for Meta Audience Network, whose releases that xFBAds needs no registry here serves:
 * an ad of any format.
 */
package com.facebook.ads;

public interface Ad {
}
