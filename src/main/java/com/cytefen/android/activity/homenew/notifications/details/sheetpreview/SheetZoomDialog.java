/*
 * Full-screen dialog that shows the sheet preview larger: a title and close button from the
 * layout, with a TiledDrawView below them. It reuses the view model's ViewModelDraw, rescales it
 * to 0.7 and forwards single taps to the view model's hit test, while other tap kinds are not
 * handled. After the first layout it scrolls right by columnOffset once. The drawer's
 * content-updated listener invalidates this view and is cleared on detach.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytefen.android.R;
import com.cytefen.android.activity.sheet.view.grid.HitTest.HitHandler;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.ClickOnlyMovementMethod;
import com.cytefen.android.widgets.TiledDrawView;

public final class SheetZoomDialog extends Dialog {
    private final SheetPreviewViewModel m_viewModel;
    private final TiledDrawView m_previewView;

    public SheetZoomDialog(Context context, SheetPreviewViewModel viewModel, int columnOffset, HitHandler hitHandler) {
        super(context);
        m_viewModel = viewModel;
        Window window = getWindow();
        Assume.notNull(window);
        // requestFeature has to be called before setContentView, which comes next.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View v = View.inflate(getContext(), R.layout.view_notification_sheet_preview, null);
        LinearLayout layout = (LinearLayout) v;
        setContentView(layout);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        
        TextView titleLabel = layout.findViewById(R.id.sheet_preview_title_label);
        titleLabel.setText(viewModel.getClickableSheetName());
        titleLabel.setMovementMethod(new ClickOnlyMovementMethod());
        ImageView closeButton = layout.findViewById(R.id.close_button);
        closeButton.setOnClickListener(v1 -> dismiss());

        m_previewView = new TiledDrawView(context, 2);
        LinearLayout.LayoutParams previewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        layout.addView(m_previewView, previewLayoutParams);

        ViewModelDraw viewModelDraw = m_viewModel.getViewModelDraw();
        // This rescales the drawer held by the view model, not a copy made for this dialog.
        viewModelDraw.rescale(0.7f);
        m_previewView.setContentDelegate(viewModelDraw.getTileDrawViewContentDelegate());
        m_previewView.setTapListener(new TiledDrawView.TapListener() {
            @Override
            public boolean onSingleTap(int x, int y) {
                return viewModel.hitTest(x, y, hitHandler);
            }

            @Override
            public boolean onDoubleTap(int x, int y) {
                return false;
            }

            @Override
            public void onLongTap(int x, int y) {

            }

            @Override
            public boolean onSingleTapConfirmed(int x, int y) {
                return false;
            }
        });

        m_previewView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself so the scroll happens only on the first layout, once
                // the view has a size to scroll within.
                m_previewView.removeOnLayoutChangeListener(this);
                m_previewView.scrollBy(columnOffset, 0);
            }
        });
        viewModelDraw.setOnContentUpdatedListener(m_previewView::invalidateModel);
    }

    @Override
    public void onDetachedFromWindow() {
        // Clearing the listener before detaching keeps the shared drawer from invalidating a view
        // that is gone.
        m_viewModel.getViewModelDraw().setOnContentUpdatedListener(null);
        super.onDetachedFromWindow();
    }
}
