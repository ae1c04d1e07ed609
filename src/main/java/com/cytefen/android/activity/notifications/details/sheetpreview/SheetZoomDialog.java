/*
 * Shows the sheet preview in a full-screen dialog: a title with the clickable sheet name, a close
 * button, and a tiled draw view filling the remaining height. The view draws through the view
 * model's ViewModelDraw after rescaling it to 0.7. Single taps go to the model's hitTest, the
 * given horizontal scroll is applied once after the first layout, and a content-updated listener
 * redraws the view until the dialog detaches.
 */
package com.cytefen.android.activity.notifications.details.sheetpreview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.view.grid.HitTest;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.widgets.TiledDrawView;

public final class SheetZoomDialog extends Dialog {
    public final TiledDrawView m_previewView;
    public final SheetPreviewViewModel m_viewModel;

    public SheetZoomDialog(final Context context, final SheetPreviewViewModel viewModel, final int scrollX, final HitTest.HitHandler singleTapHandler) {
        super(context);

        m_viewModel = viewModel;

        Window window = Assume.notNull(getWindow());
        // Android requires window features to be requested before setContentView, so this call
        // comes first.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = (LinearLayout) View.inflate(getContext(), R.layout.view_notification_sheet_preview, null);

        setContentView(content);

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView title = content.findViewById(R.id.title);
        title.setText(viewModel.getClickableSheetName());
        title.setMovementMethod(new ClickOnlyMovementMethod());

        ImageView closeButton = content.findViewById(R.id.close_button);
        closeButton.setOnClickListener(view -> dismiss());

        m_previewView = new TiledDrawView(context, 2);

        // A height of 0 with weight 1 makes the preview take whatever vertical space the title row
        // leaves.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        layoutParams.weight = 1;
        content.addView(m_previewView, layoutParams);

        ViewModelDraw viewModelDraw = viewModel.getViewModelDraw();
        // Changes the scale on the view model's own ViewModelDraw, the same instance
        // getViewModelDraw returns, not a copy.
        viewModelDraw.rescale(.7f);

        m_previewView.setContentDelegate(viewModelDraw.getTileDrawViewContentDelegate());
        m_previewView.setTapListener(new TiledDrawView.TapListener() {
            @Override
            public boolean onSingleTap(int x, int y) {
                // Only single taps are handled; whether the tap is consumed depends on the model's
                // hit test.
                return viewModel.hitTest(x, y, singleTapHandler);
            }

            @Override
            public boolean onSingleTapConfirmed(int x, int y) {
                return false;
            }

            @Override
            public boolean onDoubleTap(int x, int y) {
                return false;
            }

            @Override
            public void onLongTap(int x, int y) {

            }
        });

        m_previewView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removes itself first, so the initial scroll happens only once, after the view
                // has been laid out and has a size.
                m_previewView.removeOnLayoutChangeListener(this);
                m_previewView.scrollBy(scrollX, 0);
            }
        });

        // Each content update invalidates the view so newly loaded content is redrawn.
        viewModelDraw.setOnContentUpdatedListener(m_previewView::invalidateModel);
    }

    @Override
    public void onDetachedFromWindow() {
        // Clears the listener so the ViewModelDraw no longer calls into this dialog's view after
        // it detaches.
        m_viewModel.getViewModelDraw().setOnContentUpdatedListener(null);
        super.onDetachedFromWindow();
    }
}
