/*
 * Lets the user crop one image and saves the crop as a JPEG. The presenter reads the image through
 * getImage and passes it back to showBitmap, which loads it into NewCropView. Done writes the crop
 * into the app's external pictures folder. The crop view's save-complete callback hands the result
 * to the presenter's saveNewCrop. confirmCropping ends with RESULT_OK and returns the caller's
 * "list_position" extra. Cancel and back go through the presenter's onCancelClick, and
 * cancelCropping ends with RESULT_CANCELED. Errors from the crop view are sorted into a memory
 * dialog or a general dialog.
 */
package mobi.oblevex.app.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;
import com.steelkiwi.cropiwa.config.InitialPosition;

import java.io.File;

import mobi.oblevex.app.MyApp;
import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.views.CropViewActions;
import mobi.oblevex.app.beans.ImageReplica;
import mobi.oblevex.app.presenters.CropPresenter;
import mobi.oblevex.app.ui.views.NewCropView;

public class NewCropActivity extends BaseActivity<CropPresenter> implements CropViewActions {

    private static final String TAG = NewCropActivity.class.getSimpleName();

    @BindView(R.id.crop_view) NewCropView cropView;

    /**
     * Set in showBitmap and used in the output file name. If Done is tapped first, the name
     * contains "null".
     */
    private String imageId;
    private ProgressDialog dialog;
    /**
     * Makes sure the first crop touch is logged only once for each activity instance.
     */
    private boolean isTouchLogged;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_crop_new;
    }

    @Override
    protected CropPresenter createPresenter() {
        return new CropPresenter(this);
    }

    @Override
    protected String getTagName() {
        return TAG;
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
    protected void resetView() {
        if (getPresenter() != null) getPresenter().setView(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackFirebase("P3_Edit_L", new Bundle());

        // Sets cancel as the default result, so leaving by any path that does not call
        // confirmCropping reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        // The bar color setters need API 21 or later, so older devices keep their default colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.crop_status_bar));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.crop_status_bar));
        }

        setToolbarHomeIcon(R.drawable.ic_back_v);
        setToolbarTitle(getString(R.string.new_crop));

        cropViewSettings();

        if (getPresenter() != null) getPresenter().onCreate();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);

        // The Done item uses a custom action view. Its clicks therefore arrive on the inner
        // menu_click view, not in onOptionsItemSelected.
        final View doneView = menu.findItem(R.id.action_done).getActionView();

        doneView.findViewById(R.id.menu_click).setOnClickListener(v -> processOnDoneButtonClick());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                processOnCancelButtonClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key only logs and asks the presenter. It does not
        // finish the screen by itself.
        processOnCancelButtonClick();
    }

    private void cropViewSettings() {

        // Sets a fixed, non-resizable crop area with no grid and an invisible border, over a
        // semi-opaque overlay.
        cropView.configureOverlay()
                .setDynamicCrop(false)
                .setShouldDrawGrid(false)
                .setBorderColor(Color.TRANSPARENT)
                .setOverlayColor(ContextCompat.getColor(this, R.color.white_blur))
                .setBorderStrokeWidth(0)
                .apply();

        // The image starts centered inside the view, at scale 0.02, with a minimum scale of 0.001.
        cropView.configureImage()
                .setImageInitialPosition(InitialPosition.CENTER_INSIDE)
                .setMinScale(0.001f)
                .setScale(0.02f)
                .apply();

        cropView.setOnTouchListener((v, event) -> {
            if (!isTouchLogged) {
                isTouchLogged = true;
                trackFirebase("P3_Edit_T_crop", new Bundle());
            }
            // Returning false leaves the touch to the crop view, so logging does not block panning
            // or zooming.
            return false;
        });

        // The error value is wrapped in a Throwable so that showError can check its message.
        cropView.setErrorListener(e -> showError(new Throwable(e)));

        cropView.setCropSaveCompleteListener(result -> {
            if (getPresenter() != null) getPresenter().saveNewCrop(result);
        });
    }

    @Override
    public void rotateImage() {
    }

    private void processOnDoneButtonClick() {
        trackFirebase("P3_Edit_B_done", new Bundle());

        // false picks the "updating images" message.
        showProgress(false);

        // The name is the current time in milliseconds, then the image id and a suffix. With id
        // "abc" it looks like "<millis>-abc-cropped.jpg", so repeated crops of the same image
        // don't collide.
        File file = new File(MyApp.getInstance()
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + "-" + imageId + "-cropped.jpg");
        Uri saveUri = Uri.parse("file://" + file.getAbsolutePath());

        CropIwaSaveConfig.Builder saveBuilder = new CropIwaSaveConfig.Builder(saveUri)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setQuality(95);

        // Starts the save. The result arrives later through the save-complete listener set in
        // cropViewSettings.
        cropView.crop(saveBuilder.build());
    }

    private void processOnCancelButtonClick() {
        trackFirebase("P3_Edit_B_back", new Bundle());
        if (getPresenter() != null) getPresenter().onCancelClick();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    private void show(final boolean delete) {
        // Returns while a dialog is showing, so the message of the first request stays.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new ProgressDialog(NewCropActivity.this);
        dialog.setMessage(getString(delete ? R.string.deleting_images : R.string.updating_images));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void showError(final Throwable error) {
        // The progress dialog is always closed. A null error then shows nothing, and otherwise the
        // message is checked case-sensitively. "Out of memory" opens the memory dialog, while
        // "OutOfMemory" or a null message opens the general one.
        dismiss();
        if (error != null) {
            if (error.getMessage() != null && error.getMessage().contains("memory")) showErrorMemoryDialog();
            else showErrorGeneralDialog();
        }
    }

    @Override
    public void cancelCropping() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void goMain() {
    }

    @Override
    public int getPosition() {
        // Returns the "image_position" extra, or 0 when there are no extras or no such key.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("image_position"))
            return getIntent().getExtras().getInt("image_position");
        return 0;
    }

    @Override
    public void showBitmap(Bitmap bitmap, final ImageReplica image) {
        // Records the image id for the output name and loads the crop view from the image's data
        // path as a file URI.
        imageId = image.getId();
        cropView.setImageUri(Uri.parse("file://" + image.getImageData()));
    }

    @Override
    public ImageReplica getImage() {
        // Reads the Serializable "file_uri" extra and casts it to ImageReplica. It returns null
        // when the extra is absent.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("file_uri"))
            return (ImageReplica) getIntent().getExtras().getSerializable("file_uri");
        return null;
    }

    @Override
    public void showProgress(final boolean delete) {
        show(delete);
    }

    @Override
    public String getOrderId() {
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("pre_order"))
            return getIntent().getExtras().getString("pre_order");
        return null;
    }

    @Override
    public void confirmCropping() {
        // Closes the progress dialog, then returns the caller's "list_position" parcelable as it
        // came in, or null when it was not sent.
        dismiss();
        final Parcelable parcelable = getIntent().getParcelableExtra("list_position");
        setResult(RESULT_OK, new Intent().putExtra("list_position", parcelable));
        finish();
    }

    @Override
    public void confirmDeleting() {
    }
}
