package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.rensafen.mercari.activity.IntroOnBoardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The onboarding job, in a JVM of its own: the sign-in library's init provider, which the host starts before
 * the onboarding screen logs to it, stays initialised for the rest of the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobTest extends AppTest {

    /** The onboarding pages end on the sign-up choice and clear the first-launch flag. */
    @Test
    public void onboardingEndsOnSignupChoice() throws Exception {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "uk.mercariapp.mercari.FacebookInitProvider");
        final Context app = RuntimeEnvironment.getApplication();
        final IntroOnBoardingActivity onboarding = (IntroOnBoardingActivity)
                StartApp.startActivity(new Intent().setClass(app, IntroOnBoardingActivity.class));
        onboarding.completeOnboarding();
        final Intent next = StartApp.settle(onboarding);
        assertNotNull(next);
        assertEquals("com.rensafen.mercari.activity.IntroSignupActivity", next.getComponent().getClassName());
        assertFalse(app.getSharedPreferences("common_pref", Context.MODE_PRIVATE)
                .getBoolean("is_first_launch", true));
    }

    /** The first page's button names its step (Next). */
    @Test
    public void firstPageButtonSaysNext() throws Exception {
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "uk.mercariapp.mercari.FacebookInitProvider");
        final Activity onboarding = StartApp.startActivity(
                new Intent().setClass(RuntimeEnvironment.getApplication(), IntroOnBoardingActivity.class));
        assertEquals(onboarding.getString(R.string.IntroOnBoardingActivity_next),
                ((TextView) onboarding.findViewById(R.id.next)).getText().toString());
    }
}
