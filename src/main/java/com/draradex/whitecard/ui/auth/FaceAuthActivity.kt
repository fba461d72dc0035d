/*
 * Takes a camera photo and uploads it through FaceAuthViewModel. The button opens the camera
 * through PictureSelector, and the result returns under CHOOSE_REQUEST to onActivityResult. There,
 * the first item's path goes to userFaceAuth. Load states drive this activity's progress dialog,
 * and a value on uploadState shows a toast and finishes.
 */
package com.draradex.whitecard.ui.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.draradex.apparms.utils.ToastUtil
import com.draradex.whitecard.R
import com.draradex.whitecard.ui.base.BaseActivity
import com.draradex.whitecard.ui.base.BaseViewModel
import com.draradex.whitecard.ui.viewmodel.FaceAuthViewModel
import com.draradex.whitecard.utils.PlainImageEngine

/**
 * Face: a portrait photo from the front camera is uploaded, then the page closes.
 */
class FaceAuthActivity : BaseActivity() {
    private lateinit var faceAuthViewModel: FaceAuthViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_auth)
        faceAuthViewModel = ViewModelProviders.of(this).get(FaceAuthViewModel::class.java)
        faceAuthViewModel.loadCallback = BaseViewModel.LoadCallback { changeNetLoadState(it) }
        faceAuthViewModel.uploadState.observe(this, Observer {
            ToastUtil.showToast(R.string.upload_success)
            finish()
        })
        findViewById<View>(R.id.takePhoto).setOnClickListener {
            PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage()).imageEngine(PlainImageEngine)
                .isCameraAroundState(true)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera gives a result code other than RESULT_OK, so nothing is uploaded.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            // Only the first returned item is used, by its path.
            faceAuthViewModel.userFaceAuth(PictureSelector.obtainMultipleResult(data)[0].path)
        }
    }
}
