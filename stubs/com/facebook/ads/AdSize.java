/*
 * Stand-in for Meta Audience Network, which no registry here serves: banner heights in dp.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
