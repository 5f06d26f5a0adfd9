/*
 * Shared avatar flow for screens that change it. A subclass shows its chooser through
 * showChangeHeadDialog, and onActivityResult turns the returned picture into a bitmap. cropSquare
 * centres and shrinks it, saveBitmap writes it, and updateHeadImage receives the file.
 */
package cn.com.prisavel.robineight.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import cn.com.prisavel.robineight.util.CommonUtil;
import cn.com.prisavel.robineight.util.HelpTools;
import cn.com.prisavel.robineight.util.MyBitmapUtils;
import cn.com.prisavel.robineight.util.MyConfig;
import cn.com.prisavel.robineight.util.T;

import java.io.File;

/**
 * Screen that changes the avatar: the photo taken (request code 1) or picked from the gallery
 * (request code 0) is cropped to a centred square and handed to updateHeadImage as a temporary
 * file, which the subclass deletes once uploaded.
 */
public abstract class UploadHeadurlActivity extends RefreshActivity {
    protected static final int IMAGE_REQUEST_CODE = 0;
    protected static final int CAMERA_REQUEST_CODE = 1;
    /** Side of the cropped avatar, in pixels. */
    private static final int HEAD_SIZE = 300;

    /** The camera writes its picture to tag + ".jpg" at the root of external storage. */
    protected String tag = "head_image";

    protected abstract void updateHeadImage(File file);

    protected abstract void showChangeHeadDialog(ImageView iv);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes stop here, after super has seen them.
        if (resultCode != RESULT_OK || (requestCode != IMAGE_REQUEST_CODE && requestCode != CAMERA_REQUEST_CODE)) {
            return;
        }
        Bitmap picture = null;
        if (requestCode == IMAGE_REQUEST_CODE) {
            if (data != null && data.getData() != null) {
                // A null path skips the cleanup below; what decodeFile gives for it decides
                // whether the toast appears.
                String path = CommonUtil.getAbsoluteImagePath(this, data.getData());
                picture = MyBitmapUtils.decodeFile(path, HEAD_SIZE);
                // A gallery image without a file was copied into the cache folder; that copy goes.
                if (path != null && path.startsWith(MyConfig.path)) {
                    new File(path).delete();
                }
            }
        } else {
            // Same file name as the camera was told to write, built from tag, so a subclass that
            // changes tag must do so before starting the camera.
            File capture = new File(Environment.getExternalStorageDirectory(), tag + ".jpg");
            if (HelpTools.hasSdcard() && capture.isFile()) {
                picture = MyBitmapUtils.decodeFile(capture.getAbsolutePath(), HEAD_SIZE);
                // Deleted once decoded, so an old capture is never read for a later request.
                capture.delete();
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                // Without an output file the camera returns only a small picture in the result.
                picture = (Bitmap) data.getExtras().get("data");
            }
        }
        // A missing picture and a failed save both end in the toast; updateHeadImage is called
        // only with a saved file.
        String headPath = picture == null ? null : MyBitmapUtils.saveBitmap(cropSquare(picture), "head_");
        if (headPath == null) {
            T.showShort(this, "图片不存在,请检查本地路径");
            return;
        }
        updateHeadImage(new File(headPath));
    }

    /**
     * The centred square of the picture, scaled down to HEAD_SIZE.
     */
    private static Bitmap cropSquare(Bitmap picture) {
        // For 800 x 600 the side is 600, cut from x 100, y 0, then scaled to 300 x 300; a 200 x
        // 150 picture gives a 150 square that stays at 150.
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        return side > HEAD_SIZE ? Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true) : square;
    }
}
