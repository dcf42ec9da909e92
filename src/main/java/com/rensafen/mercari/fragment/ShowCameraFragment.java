/*
 * Base fragment that places a subclass-supplied content view under a camera button layout inside
 * one FrameLayout, and starts the item listing flow when that button is tapped. onCreate picks the
 * camera layout from an A/B test group. onCreateView inflates that layout, wires a tap guard and
 * loads the rotate-in and rotate-out animations. The public start and query methods let callers
 * drive and inspect those animations. The isClickHandled flag blocks repeat taps until the draft
 * dialog is dismissed or the fragment resumes. The host must be an ExhibitLaunchableActivity,
 * which is checked once the activity is attached.
 */
package com.rensafen.mercari.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.abtest.core.AbTestManager;
import com.abtest.core.AbTestVariant;
import com.rensafen.mercari.activity.ExhibitLaunchableActivity;
import com.rensafen.mercari.activity.TopActivity;
import com.rensafen.mercari.animation.AnimationListenerAdapter;
import com.rensafen.mercari.abtest.ExperimentLogger;
import com.rensafen.mercari.log.FacebookEventLogger;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.models.FeeCalc;
import com.rensafen.mercari.sizefilter.RequestSigner;
import com.rensafen.mercari.util.TokenStore;
import com.rensafen.mercari.util.ViewUtils;

import uk.mercariapp.mercari.R;

public abstract class ShowCameraFragment extends BaseFragment {

    /**
     * Loaded in onCreateView and null until then, which the start methods and hasShowAnimation
     * check for.
     */
    Animation showAnimation;
    Animation hideAnimation;
    /**
     * Set by the animation listeners; each start listener clears the other flag, so callers can
     * tell a running hide from a running show.
     */
    boolean isAnimatingOut;
    boolean isAnimatingIn;
    /**
     * Guards against launching the listing flow twice; cleared when the draft dialog is dismissed
     * and in onResume.
     */
    boolean isClickHandled = false;
    /**
     * True only for the static right and static center layout groups; protected so subclasses can
     * read it.
     */
    protected boolean isStaticLayout;
    /**
     * Holds the last value passed to setOverlayState, which isOverlayShown compares to
     * View.VISIBLE. It starts at 0, which equals View.VISIBLE, so isOverlayShown returns true
     * before any animation has ended.
     */
    private int overlayState = 0;
    private ImageView cameraButton;
    /**
     * Chosen by applyLayoutForVariant and read by inflateCameraLayout.
     */
    private int layoutResId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check runs here because the activity is attached by now. The click handler later
        // casts the activity to this type, so failing early surfaces a wrong host before any tap.
        if (!(getActivity() instanceof ExhibitLaunchableActivity)) {
            throw new IllegalArgumentException(
                    "ShowCameraFragment should be used in the Activity extends ExhibitLaunchableAcitivty");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The variant group decides which camera layout onCreateView inflates.
        AbTestManager.runTest("31377_display_always_list", variant -> applyLayoutForVariant(variant));
    }

    private void applyLayoutForVariant(AbTestVariant a) {
        // Group 2 gives the static right layout, group 3 the static center layout, and any other
        // group the default layout with isStaticLayout false.
        switch (a.getGroup()) {
            case 2:
                this.layoutResId = R.layout.fragment_show_camera_static_right;
                this.isStaticLayout = true;
                break;

            case 3:
                this.layoutResId = R.layout.fragment_show_camera_static_center;
                this.isStaticLayout = true;
                break;

            default:
                this.layoutResId = R.layout.fragment_show_camera;
                this.isStaticLayout = false;
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A FrameLayout lets the camera layout sit on top of the content view at the bottom.
        FrameLayout topView = new FrameLayout(getBaseActivity().getApplicationContext());

        View camera = inflateCameraLayout();
        cameraButton = (ImageView) camera.findViewById(R.id.btnCamera);
        cameraButton.setVisibility(View.GONE);
        cameraButton.setEnabled(false);
        // In group 2 of this test the button is hidden and disabled again. The ExperimentLogger's
        // own run is kept by calling super first.
        AbTestManager.runTest("32429_BottomTabView", new ExperimentLogger() {
            @Override
            public void run(AbTestVariant abTestVariant) {
                super.run(abTestVariant);
                if (abTestVariant.getGroup() == 2) {
                    cameraButton.setVisibility(View.GONE);
                    cameraButton.setEnabled(false);
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first tap goes through; later taps are ignored until the draft
                    // dialog is dismissed or onResume runs.
                    if (!isClickHandled) {
                        isClickHandled = true;

                        final ExhibitLaunchableActivity activity = (ExhibitLaunchableActivity) getBaseActivity();
                        // The listing property gets a null first argument and a request signed
                        // from the stored or newly created UUID.
                        final ExhibitProperty property = new ExhibitProperty(null, RequestSigner.signRequest(TokenStore.getOrCreateUuid()));
                        // The dismiss listener is registered before the exhibit flow starts, so
                        // the guard reset is in place by the time a draft dialog can appear.
                        activity.setDraftDialogDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                isClickHandled = false;
                            }
                        });
                        activity.onListingButtonClicked();
                        activity.startItemExhibit(property);

                        FeeCalc.fetchSalesFeeAndStorageClear();

                        new FacebookEventLogger(activity).logInitiatedListing();
                    }
                }
            }
        );

        // The subclass builds the content. It is added at index 0, so it sits beneath the camera
        // layout added next.
        View contentView = createContentView(inflater, topView, savedInstanceState);

        // Under TopActivity the content is shifted down by the action bar height; other hosts get
        // no padding.
        int padding = ViewUtils.getActionBarHeight(getBaseActivity());
        if (this.getBaseActivity() instanceof TopActivity) {
            contentView.setPadding(0, padding, 0, 0);
        }

        // Hands the content view to the base activity's hideable-header handling.
        this.getBaseActivity().registerHideableHeaderView(contentView);

        topView.addView(contentView, 0);
        // Added after the content so it is drawn above it, full width and pinned to the bottom.
        topView.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Show animation: its start marks the show as in progress, and its end records VISIBLE and
        // makes the button clickable.
        showAnimation = AnimationUtils.loadAnimation(getBaseActivity().getApplicationContext(), R.anim.rotate_in);
        showAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimatingOut = false;
                isAnimatingIn = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimatingIn = false;
                setOverlayState(View.VISIBLE);
                cameraButton.setClickable(true);
            }
        });

        // The hide animation mirrors this: its end records INVISIBLE and stops clicks.
        hideAnimation = AnimationUtils.loadAnimation(getBaseActivity().getApplicationContext(), R.anim.rotate_out);
        hideAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimatingOut = true;
                isAnimatingIn = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimatingOut = false;
                setOverlayState(View.INVISIBLE);
                cameraButton.setClickable(false);
            }
        });

        return topView;
    }

    @Override
    public void onResume() {
        // Resets the guard so a user returning from the listing flow can tap again.
        isClickHandled = false;
        super.onResume();
    }

    /**
     * Can be overridden. The default inflates the layout chosen by applyLayoutForVariant, using
     * the application context and no parent.
     */
    protected View inflateCameraLayout() {
        return View.inflate(getBaseActivity().getApplicationContext(), layoutResId, null);
    }

    /**
     * Subclasses return the main screen content. It must not already have a parent, because
     * onCreateView adds it to topView.
     */
    abstract protected View createContentView(LayoutInflater inflater, FrameLayout topView, Bundle savedInstanceState);

    /**
     * Records the state that isOverlayShown reads. The button itself is set to GONE whatever state
     * is passed.
     */
    public void setOverlayState(int state) {
        overlayState = state;
        cameraButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing before onCreateView has loaded the animation.
     */
    public void startShowAnimation() {
        if (showAnimation != null) {
            cameraButton.startAnimation(showAnimation);
        }
    }

    public void startHideAnimation() {
        if (hideAnimation != null) {
            cameraButton.startAnimation(hideAnimation);
        }
    }

    /**
     * True when the last recorded state is View.VISIBLE.
     */
    public boolean isOverlayShown() {
        return overlayState == View.VISIBLE;
    }

    public boolean isShowAnimating() {
        return isAnimatingIn;
    }

    public boolean isHideAnimating() {
        return isAnimatingOut;
    }

    public boolean hasShowAnimation() {
        return showAnimation != null;
    }
}
