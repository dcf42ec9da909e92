/*
 * Abstract base for the camera screen binding. It extends ViewDataBinding and keeps final, public
 * references to ten views so callers can reach them directly. A subclass such as CameraBinding
 * resolves the views and passes them in; the base only stores them, and localFieldCount goes
 * straight to ViewDataBinding.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public abstract class CameraLayoutBinding extends ViewDataBinding {

    public final LinearLayout cameraErrorMessage;

    public final RelativeLayout cameraOperationsArea;

    public final ImageButton cameraSwitchButton;

    public final ImageButton flashButton;

    public final ImageButton infoButton;

    public final RelativeLayout operationArea;

    public final LinearLayout permissionRequestGuide;

    public final Button permissionSettingsButton;

    public final ImageButton shutterButton;

    public final FrameLayout viewFinder;

    /**
     * Arguments are stored in the order given with no null checks, so a subclass that passes null
     * leaves that field null for the binding's lifetime.
     */
    protected CameraLayoutBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , LinearLayout cameraErrorMessage, RelativeLayout cameraOperationsArea, ImageButton cameraSwitchButton
            , ImageButton flashButton, ImageButton infoButton, RelativeLayout operationArea, LinearLayout permissionRequestGuide
            , Button permissionSettingsButton, ImageButton shutterButton, FrameLayout viewFinder) {
        super(bindingComponent, root, localFieldCount);
        this.cameraErrorMessage = cameraErrorMessage;
        this.cameraOperationsArea = cameraOperationsArea;
        this.cameraSwitchButton = cameraSwitchButton;
        this.flashButton = flashButton;
        this.infoButton = infoButton;
        this.operationArea = operationArea;
        this.permissionRequestGuide = permissionRequestGuide;
        this.permissionSettingsButton = permissionSettingsButton;
        this.shutterButton = shutterButton;
        this.viewFinder = viewFinder;
    }
}
