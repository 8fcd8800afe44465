package com.client.rxcamview.hd.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.client.rxcamview.R;
import com.client.rxcamview.hd.customwigdet.BaseLinearLayout;
import com.client.rxcamview.util.AppUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Shows the device-list export as a QR code. The content is the encoded device-list text that
 * AppUtil.encodeDevQRcode made; the code is drawn once, in the constructor, into the public
 * bitmap, which SettingFragment's save action (and ShowQRCodeActivity's) hands back to
 * saveQrCodePictureToGallery. Only the (Context, String) constructor inflates and draws.
 */
public class SettingDeviceShowQRcodeLinearLayout extends BaseLinearLayout {
	private static final String TAG = SettingDeviceShowQRcodeLinearLayout.class.getSimpleName();
	/**
	 * The drawn QR code; null when the content is missing or too long for a QR code.
	 */
	public Bitmap bitmap = null;
	private Context mContext;
	private ImageView mQRcodeImage;
	private String qr_content;

	public SettingDeviceShowQRcodeLinearLayout(Context ctx, String qrContent) {
		super(ctx);
		LayoutInflater.from(ctx).inflate(R.layout.device_show_qrcode, this, true);
		mContext = ctx;
		qr_content = qrContent;
		initView();
	}

	public SettingDeviceShowQRcodeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView() {
		mQRcodeImage = (ImageView) findViewById(R.id.qrcode_img);
		bitmap = createQRCodeBitmap(qr_content, getQRCodeSize());
		if (bitmap != null) {
			mQRcodeImage.setImageBitmap(bitmap);
		} else {
			showToast(mContext, R.string.qrcode_create_failed);
		}
	}

	/**
	 * Two thirds of the screen's shorter side, so the code fits in either orientation.
	 */
	private int getQRCodeSize() {
		DisplayMetrics metric = mContext.getResources().getDisplayMetrics();
		int size = Math.min(metric.widthPixels, metric.heightPixels) * 2 / 3;
		return size > 0 ? size : 300;
	}

	/**
	 * Encodes the content with zxing's QRCodeWriter into a black-on-white square of size pixels.
	 * Returns null for empty content or content that does not fit in a QR code.
	 */
	private Bitmap createQRCodeBitmap(String content, int size) {
		if (content == null || content.equals("")) {
			return null;
		}
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return qrBitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds the picture to the device's gallery (the media store's images) and says with a toast
	 * whether that worked.
	 */
	public void saveQrCodePictureToGallery(Bitmap qrBitmap) {
		if (qrBitmap == null) {
			showToast(mContext, R.string.msg_save_failed);
			return;
		}
		String title = AppUtil.getMediaFileName("IMAGE", "QRcode");
		String url = null;
		try {
			url = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), qrBitmap, title, title);
		} catch (Exception e) {
			// No storage, or no right to write it: reported below as a failed save.
			e.printStackTrace();
		}
		if (url != null) {
			showToast(mContext, R.string.msg_save_success);
		} else {
			showToast(mContext, R.string.msg_save_failed);
		}
	}
}
