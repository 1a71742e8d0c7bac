// Stand-in for the Android Image Cropper library's CropImageView. There is no crop view here; only
// its Guidelines setting is kept for callers to name.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON_TOUCH, ON, OFF
    }
}
