/*
 * Runs the onboarding shown at first launch. It is a pager over the PageEnum pages with a dot
 * indicator and one button that reads NEXT until the last page and START on it. Each page
 * selection updates the indicator, rebinds the button, plays the blur animation for pages that
 * define one and logs a page-loaded event. START logs completion to analytics and Facebook, clears
 * the "is_first_launch" preference, asks the application to show the sign-up dialog and finishes.
 * storage must be injected before trackFirstLaunch, which reads it.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cookpad.puree.Puree;
import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.adapter.OnBoardingPagerAdapter;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.ui.ViewPagerIndicatorView;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * 初回起動時に表示するオンボーディング
 */
public class IntroOnBoardingActivity extends BaseActivity {

  PreferenceStore storage;

  public static Intent createIntent(Context context) {
    return new Intent(context, IntroOnBoardingActivity.class);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThisApplication application = ThisApplication.from(this);
    application.getAppComponent().inject(this);
    trackFirstLaunch();
    setContentView(R.layout.activity_intro_on_boarding);
    // The page order follows the enum's declaration order; its length, 3, sets the number of dots.
    final PageEnum[] pages = PageEnum.values();
    final ViewPagerIndicatorView pagerIndicator =
        (ViewPagerIndicatorView) findViewById(R.id.pager_indicator);
    pagerIndicator.setMaxPage(PageEnum.values().length);
    pagerIndicator.setOnColor(Color.BLACK);
    final Button nextButton = (Button) findViewById(R.id.next);

    final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
    viewPager.setAdapter(new OnBoardingPagerAdapter(pages));
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset,
          int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        pagerIndicator.setCurrentPage(position);
        pagerIndicator.invalidate();

        // With 3 pages, positions 0 and 1 get NEXT and position 2 gets START.
        if (position < pages.length - 1) {
          // "NEXT"
          nextButton.setText(R.string.IntroOnBoardingActivity_next);
          // The listener captures the selected position, so a tap moves to position + 1.
          nextButton.setOnClickListener(view -> {
            advancePageFrom(viewPager, position, view);
          });
        } else {
          // "START"
          nextButton.setText(R.string.IntroOnBoardingActivity_start);
          nextButton.setOnClickListener(v -> {
            onStartClicked(v);
          });
        }
        // PAGE_1 has blurRes 0 and gets no blur; PAGE_2 and PAGE_3 animate theirs.
        if (pages[position].blurRes != 0) {
          ((OnBoardingPagerAdapter) viewPager.getAdapter()).animateBlur(position);
        }
        trackPageLoaded(position);
      }

      @Override public void onPageScrollStateChanged(int state) {

      }

      private void onStartClicked(View view) {
        completeOnboarding();
      }
    });
    // ViewPager fires no selection event for the initial page, so the first page is logged here.
    trackPageLoaded(viewPager.getCurrentItem());
    // Until a page is selected, the button advances from whatever the current item is.
    nextButton.setOnClickListener(view -> {
      advancePage(viewPager, view);
    });
  }

  private static void advancePageFrom(ViewPager viewPager, int position, View view) {
    viewPager.setCurrentItem(position + 1, true);
  }

  private static void advancePage(ViewPager viewPager, View view) {
    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
  }

  public void trackPageLoaded(int position) {
    JSONObject properties = new JSONObject();
    // page_id is 1-based and sent as a string, so position 0 is logged as "1".
    JsonUtils.putOpt(properties, "page_id", "" + (position + 1));
    Puree.send(LogEvent.newBuilder("tutorial", "tutorial_launch_page_loaded")
        .properties(properties.toString())
        .send());
  }

  private void trackFirstLaunch() {
    ThisApplication.trackFlag(1);
    // "launch_first" is logged only while the stored flag is unset. Storing true right after
    // sending keeps it from being sent on later launches.
    if (storage.getBooleanOrFalse("launch_first") == false) {
      JSONObject properties = new JSONObject();
      JsonUtils.putOpt(properties, "intro_skipped", "0");
      Puree.send(LogEvent.newBuilder("launch", "launch_first")
          .properties(properties.toString())
          .send());
      storage.putBoolean("launch_first", true);
    }
  }

  /**
   * Each page holds its background drawable, title and subtitle strings, and a blur image id,
   * where 0 means no blur animation.
   */
  public enum PageEnum {
    PAGE_1(R.drawable.bg_onboarding_01, R.string.IntroOnBoardingActivity_title_1,
        R.string.IntroOnBoardingActivity_sub_title_1, 0), PAGE_2(R.drawable.bg_onboarding_02,
        R.string.IntroOnBoardingActivity_title_2, R.string.IntroOnBoardingActivity_sub_title_2,
        R.drawable.img_onboarding_02), PAGE_3(R.drawable.bg_onboarding_03,
        R.string.IntroOnBoardingActivity_title_3, R.string.IntroOnBoardingActivity_sub_title_3,
        R.drawable.img_onboarding_03);
    public int drawableRes;
    public int titleRes;
    public int subTitleRes;
    public int blurRes;

    PageEnum(int drawableRes, int titleRes, int subTitleRes, int blurRes) {
      this.drawableRes = drawableRes;
      this.titleRes = titleRes;
      this.subTitleRes = subTitleRes;
      this.blurRes = blurRes;
    }
  }

  public void completeOnboarding() {
    // Completion is reported to the app's tracking, to Adjust and to Puree with intro_skipped "0"
    // before the Facebook event is logged.
    ThisApplication.trackFlag(10);
    Adjust.trackEvent(new AdjustEvent("ADJUST_LAUNCH_TUTORIAL_TOKEN"));
    JSONObject properties = new JSONObject();
    JsonUtils.putOpt(properties, "intro_skipped", "0");
    Puree.send(LogEvent.newBuilder("tutorial",
        "tutorial_launch_complete").properties(properties.toString()).send());

    // FBログの送信
    FacebookEventLogger logger = new FacebookEventLogger(this);
    logger.logTutorialCompletion(true);

    finishOnboarding();
  }

  /**
   * オンボーディングを完了させる
   */
  private void finishOnboarding() {
    // 初回起動フラグを消す
    storage.putBoolean("is_first_launch", false);
    ThisApplication app = getThisApplication();
    // Clearing "is_first_launch" before finish records that onboarding is done, and the sign-up
    // dialog request carries the source "launch".
    app.showSignupDialog(false, "launch");
    finish();
  }
}
