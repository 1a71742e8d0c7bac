// Stand-in for the Android Image Cropper library's CropImageActivity. It has no cropping screen: if
// the source image can be opened it is handed back whole as the crop, otherwise the failure is
// returned with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        Intent result = new Intent();
        try {
            if (source == null) {
                throw new FileNotFoundException("No image to crop");
            }
            InputStream in = getContentResolver().openInputStream(source);
            if (in == null) {
                throw new FileNotFoundException("Cannot read " + source);
            }
            in.close();
            result.setData(source);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
