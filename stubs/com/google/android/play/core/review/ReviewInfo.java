// Stand-in for the Play in-app review API (not served here): the token of one review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
}
