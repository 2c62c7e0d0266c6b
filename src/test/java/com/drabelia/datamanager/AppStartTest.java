/*
 * Drives the launch flow in Robolectric: it builds each activity from the Intent the previous one
 * started, runs the main looper so posted work happens, and checks where each step leads. It hands
 * the billing screen's result back to the splash screen by hand, then prints the main screen's
 * visible text and checks that the Plans section opened.
 */
package com.drabelia.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ma.paymentsdk.MobileArts_BillingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app from its launcher as a new user would: splash, the billing gate (unpaid), then the
 * main screen, whose visible text it prints. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void newUserGoesThroughBillingToPlans() throws Exception {
        // setup() takes the activity through create, start and resume.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);
        // The splash may start the next screen from posted work, so the test polls for it rather
        // than reading it at once.
        Intent billing = waitForNextStarted(shadowSplash);
        assertEquals(MobileArts_BillingActivity.class.getName(), billing.getComponent().getClassName());

        // Built with the exact Intent the splash sent, so any extras it carries reach the billing
        // screen.
        Activity billingActivity = Robolectric.buildActivity(MobileArts_BillingActivity.class, billing).setup().get();
        // Runs the posted work that lets the billing screen decide and finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(billingActivity.isFinishing());
        ShadowActivity shadowBilling = shadowOf(billingActivity);
        Intent result = shadowBilling.getResultIntent();
        // The string "false" in the "result" extra stands for the unpaid outcome this test
        // expects.
        assertEquals("false", result.getStringExtra("result"));

        // Robolectric does not route results between activities on its own, so the billing result
        // is delivered to the splash screen by hand.
        shadowSplash.receiveResult(billing, shadowBilling.getResultCode(), result);
        Intent main = waitForNextStarted(shadowSplash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder screen = new StringBuilder();
        // Only views that are shown are collected, so the printout matches what a user would see.
        collectText(mainActivity.findViewById(R.id.container), screen);
        System.out.println("Screen title: " + MainActivity.mActionBarTitleText.getText());
        System.out.println("Screen shows:" + screen);
        // The title is read from the static field on MainActivity, not from a view lookup.
        assertEquals(mainActivity.getString(R.string.menu_plans), MainActivity.mActionBarTitleText.getText().toString());
    }

    private static Intent waitForNextStarted(ShadowActivity activity) throws InterruptedException {
        // Polls for up to 10 seconds, sleeping 20 ms and running the main looper each time, so
        // work posted with a delay gets its turn.
        long deadline = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = activity.getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when nothing was started before the deadline.
        assertNotNull(next);
        return next;
    }

    private static void collectText(View view, StringBuilder out) {
        // A hidden view hides its whole subtree, so the walk stops there.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectText(((ViewGroup) view).getChildAt(i), out);
    }
}
