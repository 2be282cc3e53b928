/*
 * Carries the crop screen between its buttons, the CropView and a CropPresenter. The intent extras
 * supply the order id, the photo replica and its position. The presenter calls back to show the
 * photo, turn it, show progress or errors, and end the screen. A cancel ends with RESULT_CANCELED,
 * while done, delete and the last-tile case go through finishWith, which returns RESULT_OK with
 * the list position passed back.
 */
package mobi.oblevex.app.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;

import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.views.CropViewActions;
import mobi.oblevex.app.beans.ImageReplica;
import mobi.oblevex.app.presenters.CropPresenter;
import mobi.oblevex.app.ui.views.CropView;

/**
 * The older crop screen, for systems before API 16: the tile's photo in a CropView, which the user
 * scales, moves and turns inside the crop window; done crops and stores it, remove drops the tile.
 * Same extras and results as NewCropActivity.
 */
public class CropActivity extends BaseActivity<CropPresenter> implements CropViewActions {

    private static final String TAG = CropActivity.class.getSimpleName();

    private CropView cropView;
    private ProgressDialog dialog;

    @Override
    protected CropPresenter createPresenter() {
        return new CropPresenter(this);
    }

    @Override
    protected String getTagName() {
        return TAG;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void resetView() {
        if (getPresenter() != null) getPresenter().setView(this);
    }

    @Override
    protected int getCheckedMenuItem() {
        return 0;
    }

    @Override
    protected boolean isDrawer() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This default result means that leaving by any path that bypasses the presenter still
        // reads as a cancel.
        setResult(RESULT_CANCELED);
        setToolbarHomeIcon(R.drawable.ic_back_v);
        setToolbarTitle(getString(R.string.new_crop));
        cropView = findViewById(R.id.crop_view);
        findViewById(R.id.btn_rotate).setOnClickListener(v -> {
            if (getPresenter() != null) getPresenter().onRotateClick();
        });
        findViewById(R.id.btn_remove).setOnClickListener(v -> {
            if (getPresenter() != null) getPresenter().onRemoveClick();
        });
        findViewById(R.id.btn_done).setOnClickListener(v -> {
            if (getPresenter() != null) getPresenter().onDoneClick();
        });
        // Comes last, once cropView has been found, because showBitmap and rotateImage use that
        // field.
        if (getPresenter() != null) getPresenter().onCreate();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back, and with it the toolbar arrow, never finishes the screen
        // directly; the presenter decides how the screen closes.
        if (getPresenter() != null) getPresenter().onCancelClick();
    }

    @Override
    public void showBitmap(Bitmap bitmap, ImageReplica replica) {
        // Placement is reported to the presenter, and errors from the view go to the same dialogs
        // as errors from the presenter.
        cropView.addListener(new ViewListener() {
            @Override
            public void onPlaced(ImageReplica placed, int left, int top) {
                if (getPresenter() != null) getPresenter().onImagePlaced();
            }

            @Override
            public void onError(String message) {
                showError(new Throwable(message));
            }
        });
        cropView.init(bitmap, replica);
    }

    @Override
    public void rotateImage() {
        cropView.rotate();
    }

    @Override
    public void showError(Throwable error) {
        dismiss();
        // The check is case-sensitive: a message containing "memory" gets the memory dialog, while
        // "Out Of Memory" gets the general one. A null error only hides the progress dialog.
        if (error != null && error.getMessage() != null && error.getMessage().contains("memory")) showErrorMemoryDialog();
        else if (error != null) showErrorGeneralDialog();
    }

    @Override
    public void showProgress(boolean delete) {
        // A dialog that is already showing is kept with its first message, even if the delete flag
        // differs this time.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(delete ? R.string.deleting_images : R.string.updating_images));
        dialog.setCancelable(false);
        dialog.show();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    @Override
    public void cancelCropping() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void confirmCropping() {
        finishWith(new Intent());
    }

    @Override
    public void confirmDeleting() {
        finishWith(new Intent());
    }

    /**
     * The last tile went: the caller closes its screen too.
     */
    @Override
    public void goMain() {
        // The flag_no_order extra is added here, and finishWith still adds list_position next to
        // it.
        finishWith(new Intent().putExtra("flag_no_order", true));
    }

    private void finishWith(Intent result) {
        dismiss();
        // The list position passed in is handed back unchanged with every OK result, and it is
        // null when the extra was absent.
        Parcelable listPosition = getIntent().getParcelableExtra("list_position");
        setResult(RESULT_OK, result.putExtra("list_position", listPosition));
        finish();
    }

    @Override
    public String getOrderId() {
        return getIntent().getStringExtra("pre_order");
    }

    @Override
    public ImageReplica getImage() {
        return (ImageReplica) getIntent().getSerializableExtra("file_uri");
    }

    @Override
    public int getPosition() {
        // Falls back to 0 when the extra is missing, which is the same as the first position.
        return getIntent().getIntExtra("image_position", 0);
    }

    /**
     * Callbacks from the CropView to this screen: where the photo settled, and any error text.
     * This screen ignores the coordinates.
     */
    public interface ViewListener {
        void onPlaced(ImageReplica replica, int left, int top);

        void onError(String message);
    }
}
