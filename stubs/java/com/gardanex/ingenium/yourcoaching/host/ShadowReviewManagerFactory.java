package com.gardanex.ingenium.yourcoaching.host;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * App-store stand-in (Robolectric shadow): these machines have no Play Store for the real review
 * manager to reach, so ReviewManagerFactory gives Play's own FakeReviewManager, which counts the
 * review flows launched.
 */
@Implements(ReviewManagerFactory.class)
public class ShadowReviewManagerFactory {

    public static class PlayStore extends FakeReviewManager {
        public int launches;

        PlayStore(Context context) {
            super(context);
        }

        @Override
        public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
            launches++;
            return super.launchReviewFlow(activity, reviewInfo);
        }
    }

    public static PlayStore last;

    @Implementation
    protected static ReviewManager create(Context context) {
        // Gives Play's fake, which never shows UI, unlike the real manager.
        last = new PlayStore(context);
        return last;
    }

    @Resetter
    public static void reset() {
        last = null;
    }
}
