// Stand-in for Google Mobile Vision (play-services-vision), written for this app's calls.
// It reads the barcodes in a frame (a bitmap, or the grey bytes of camera data) with the ZXing
// decoder, so a frame that shows a barcode yields that barcode's value.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes barcodes with ZXing rather than the library's Play services detector. The builder's
 * format bits choose the ZXing formats, and TRY_HARDER is turned on. detect reads the frame's
 * bitmap pixels, or else its grey bytes, and keys each barcode found as 0, 1, 2 in the order
 * found. A frame with no barcode gives an empty array. Each result's format is mapped back to its
 * bit, and its result points become corner points. The Context given to the builder is not used.
 */
public final class BarcodeDetector extends Detector<Barcode> {

    private static final Object[][] FORMATS = {
            {Barcode.CODE_128, BarcodeFormat.CODE_128}, {Barcode.CODE_39, BarcodeFormat.CODE_39},
            {Barcode.CODE_93, BarcodeFormat.CODE_93}, {Barcode.CODABAR, BarcodeFormat.CODABAR},
            {Barcode.DATA_MATRIX, BarcodeFormat.DATA_MATRIX}, {Barcode.EAN_13, BarcodeFormat.EAN_13},
            {Barcode.EAN_8, BarcodeFormat.EAN_8}, {Barcode.ITF, BarcodeFormat.ITF},
            {Barcode.QR_CODE, BarcodeFormat.QR_CODE}, {Barcode.UPC_A, BarcodeFormat.UPC_A},
            {Barcode.UPC_E, BarcodeFormat.UPC_E}, {Barcode.PDF417, BarcodeFormat.PDF_417},
            {Barcode.AZTEC, BarcodeFormat.AZTEC},
    };

    private final MultiFormatReader m_reader = new MultiFormatReader();

    private BarcodeDetector(int barcodeFormats) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Object[] pair : FORMATS) {
            if (barcodeFormats == Barcode.ALL_FORMATS || (barcodeFormats & (Integer) pair[0]) != 0) {
                formats.add((BarcodeFormat) pair[1]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        m_reader.setHints(hints);
    }

    @Override
    public synchronized SparseArray<Barcode> detect(Frame frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        LuminanceSource source = luminanceOf(frame);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(m_reader).decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return barcodes;
        } finally {
            m_reader.reset();
        }
        for (int i = 0; i < results.length; i++) {
            barcodes.append(i, toBarcode(results[i]));
        }
        return barcodes;
    }

    private static LuminanceSource luminanceOf(Frame frame) {
        int width = frame.getMetadata().getWidth();
        int height = frame.getMetadata().getHeight();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap != null) {
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            return new RGBLuminanceSource(width, height, pixels);
        }
        ByteBuffer buffer = frame.getGrayscaleImageData().duplicate();
        buffer.rewind();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    private static Barcode toBarcode(Result result) {
        int format = 0;
        for (Object[] pair : FORMATS) {
            if (pair[1] == result.getBarcodeFormat()) {
                format = (Integer) pair[0];
            }
        }
        ResultPoint[] resultPoints = result.getResultPoints();
        Point[] corners = new Point[resultPoints == null ? 0 : resultPoints.length];
        for (int i = 0; i < corners.length; i++) {
            corners[i] = new Point(Math.round(resultPoints[i].getX()), Math.round(resultPoints[i].getY()));
        }
        return new Barcode(format, result.getText(), corners);
    }

    public static final class Builder {
        private int m_barcodeFormats = Barcode.ALL_FORMATS;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int barcodeFormats) {
            m_barcodeFormats = barcodeFormats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(m_barcodeFormats);
        }
    }
}
