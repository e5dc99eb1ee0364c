/*
 * Shows a QR code for the link passed in the key_qr_link extra. onCreate closes the page with a
 * toast when the link is missing or empty. Otherwise it opens a loading dialog and builds a 185dp
 * logo QR code in two theme colours on a background task. It then posts the bitmap to the UI
 * thread, where showQrCode sets it as the view background and closes the dialog.
 */
package com.valsaro.inputmethod.setting.view.invitation;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valsaro.minebex.analyse.annotations.PageTag;
import com.valsaro.common.thread.TaskRunner;
import com.valsaro.common.thread.util.PanelType;
import com.valsaro.common.util.config.NumberUtils;
import com.valsaro.inputmethod.analyse.device.AnalyseName;
import com.valsaro.inputmethod.input.poster.hotstyle.QrCodeUtils;
import com.valsaro.inputmethod.setting.view.base.BaseInputActivity;
import com.valsaro.inputx.R;

@PageTag(id = true, value = "FaceToFaceShareActivity")
@AnalyseName(description = "settings/face2face")
public class FaceToFaceShareActivity extends BaseInputActivity {
    private View qrView;

    /**
     * A null bitmap leaves the view without a background but still closes the loading dialog.
     */
    private void showQrCode(Bitmap bitmap) {
        if (bitmap != null) {
            qrView.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
        }
        dismissLoadingDialog();
    }

    private void generateQrCode(String qrContent) {
        // Runs on a background task, so the view is touched only through runOnUiThread.
        final Bitmap qrBitmap = QrCodeUtils.createLogoQrCode(mContext, qrContent, NumberUtils.dpToPx(mContext, 185), mContext.getResources().getColor(R.color.qr_start_color), mContext.getResources().getColor(R.color.qr_end_color));
        runOnUiThread(() -> showQrCode(qrBitmap));
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_face_to_face_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(R.string.faceToFace);
        qrView = this.findViewById(R.id.vQR);
        String qrUrl = this.getIntent().getStringExtra("key_qr_link");
        if (TextUtils.isEmpty(qrUrl)) {
            showToast("无效的链接");
           this.finish();
        } else {
            showLoadingDialog();
            TaskRunner.executeWithPriority(() ->
                    generateQrCode(qrUrl), PanelType.eDefault);
        }
    }

    @Override
    public boolean useToolBarHelper() {
        return true;
    }
}
