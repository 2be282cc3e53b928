/*
 * Shows upload progress while a presenter drives the upload, with the activity rendering state and
 * the presenter calling back through the view interface. onCreate starts a looping four-dot
 * animation, wires the retry button to the presenter and then calls the presenter's own onCreate.
 * Presenter callbacks may arrive off the main thread, so most view changes are wrapped in
 * runOnUiThread. The total from the latest progress update is kept in quantity and reported by the
 * tracking in finish(), which goStart and goDone call after opening the next screen.
 */
package mobi.oblevex.app.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import mobi.oblevex.app.R;
import mobi.oblevex.app.actions.views.UploadViewActions;
import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.presenters.UploadPresenter;
import mobi.oblevex.app.utils.DisplayUtils;
import mobi.oblevex.app.utils.UploadTealsService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UploadService feedback
 */
public class UploadActivity extends BaseActivity<UploadPresenter> implements UploadViewActions {

    private static final String TAG = UploadActivity.class.getSimpleName();

    @BindView(R.id.circle_1)
    View circle1;
    @BindView(R.id.circle_2)
    View circle2;
    @BindView(R.id.circle_3)
    View circle3;
    @BindView(R.id.circle_4)
    View circle4;
    @BindView(R.id.upload_counter)
    TextView uploadCounter;
    @BindView(R.id.upload_desc)
    TextView uploadDesc;
    @BindView(R.id.preview)
    ImageView currentImage;
    @BindView(R.id.anim_container)
    View animContainer;
    @BindView(R.id.error_container)
    View errorContainer;
    @BindView(R.id.again_btn)
    View againButton;

    /**
     * Number of the dot lit on the next tick, cycling 1 to 4; moveStep wraps 4 back to 1.
     */
    private int animationStep = 1;
    /**
     * Handler on the looper of the thread that constructs the activity; it runs the self-reposting
     * animation task, and onDestroy clears every pending callback on it.
     */
    private Handler timer = new Handler();
    /**
     * Total from the second value of the latest changeUploadingState pair; it stays null until
     * that method runs.
     */
    private Integer quantity;

    @Override
    protected UploadPresenter createPresenter() {
        return new UploadPresenter(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_upload;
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
    protected String getTagName() {
        return TAG;
    }

    /**
     * Re-attaches this instance as the presenter's view so callbacks reach the current activity.
     */
    @Override
    protected void resetView() {
        if (getPresenter() != null) {
            getPresenter().setView(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackMixPanel("Upload_A_displayed");

        removeToolbarHomeIcon();
        setToolbarTitle(getString(R.string.upload_title));
        // The loop starts before the presenter is told to begin, so the dots move while it works.
        startAnimations();

        againButton.setOnClickListener(view-> {
            if (getPresenter() != null) {
                getPresenter().onRetryClick();
            }
        });

        trackFirebase("P4_Upload_L", new Bundle());

        if (getPresenter() != null) {
            // Called last, after the views and the retry listener are ready, because its callbacks
            // touch the bound views.
            getPresenter().onCreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending animation task; otherwise it would keep re-posting itself every 600
        // ms after the activity is destroyed.
        stopAnimations();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        findCounter(menu);
        return true;
    }

    @Override
    public void finish() {
        // Any exception while building or sending the tracking parameters is caught so that
        // super.finish() below still runs.
        try {
            JSONObject paramsMix = new JSONObject();
            try {
                paramsMix.put("tiles_number", quantity);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Bundle paramsFire = new Bundle();
            paramsFire.putInt("tiles_number", quantity);

            trackMixPanel("Upload_A_upload_completed", paramsMix);
            trackFirebase("P4_Upload_L", paramsFire);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    public void showError(Throwable throwable) {

    }

    private void startAnimations() {
        // Each run lights the current dot, advances the index and re-posts itself 600 ms later, so
        // the dots step 1, 2, 3, 4, 1 and so on until stopAnimations clears the handler.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                highLightStep();
                moveStep();
                timer.postDelayed(this, 600);
            }
        };
        timer.post(task);
    }

    private void stopAnimations() {
        if (timer != null) {
            timer.removeCallbacksAndMessages(null);
        }
    }

    private void moveStep() {
        // For example, after dot 4 is lit the index returns to 1 instead of growing to 5.
        if (animationStep < 4) {
            animationStep++;
        } else {
            animationStep = 1;
        }
    }

    private void highLightStep() {
        // Only the circle whose number equals animationStep gets the teal background; the other
        // three turn grey.
        circle1.setBackgroundResource(animationStep == 1 ? R.drawable.teal_circle : R.drawable.grey_circle);
        circle2.setBackgroundResource(animationStep == 2 ? R.drawable.teal_circle : R.drawable.grey_circle);
        circle3.setBackgroundResource(animationStep == 3 ? R.drawable.teal_circle : R.drawable.grey_circle);
        circle4.setBackgroundResource(animationStep == 4 ? R.drawable.teal_circle : R.drawable.grey_circle);
    }

    /**
     * Undoes displayErrorScreenState, but it does not switch threads itself; changeUploadingState
     * calls it inside runOnUiThread.
     */
    public void displayNormalScreenState() {
        errorContainer.setVisibility(View.GONE);
        animContainer.setVisibility(View.VISIBLE);
        uploadDesc.setVisibility(View.VISIBLE);
        uploadCounter.setVisibility(View.VISIBLE);
    }

    @Override
    public void startService() {
        runOnUiThread(() -> startService(new Intent(getApplicationContext(), UploadTealsService.class)));
    }

    @Override
    public void goStart() {
        runOnUiThread(() -> {
            // Returns to the media screen and closes this one; finish() sends the completion
            // tracking on the way out.
            startActivity(new Intent(UploadActivity.this, MediaActivity.class), false);
            finish();
        });
    }

    @Override
    public void goDone() {
        runOnUiThread(() -> {
            startActivity(new Intent(UploadActivity.this, SuccessActivity.class), true);
            finish();
        });
    }

    @Override
    public void changeUploadingState(Pair<Integer, Integer> pair) {
        runOnUiThread(() -> {
            displayNormalScreenState();
            // pair.first fills the counter as the current number and pair.second as the total. For
            // example, (3, 10) passes 3 and 10 to the upload_counter string and stores 10 as
            // quantity.
            UploadActivity.this.quantity = pair.second;
            uploadCounter.setText(getString(R.string.upload_counter, pair.first, pair.second));
        });
    }

    @Override
    public void showPreview(DbImage currentDbImage) {

        String fileUrl;
        String croppedImageUrl = TextUtils.isEmpty(currentDbImage.getImageFileForUpload()) ?
                currentDbImage.getThumbnailData() : currentDbImage.getImageFileForUpload();
        if (croppedImageUrl != null) {
            fileUrl = "file://" + croppedImageUrl;
        } else {
            fileUrl = "file://" + currentDbImage.getImageData();
        }

        runOnUiThread(() -> {
            currentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The preview is forced to a 75 dp square; Picasso's fit() then resizes the image to
            // that size and centre-crops it.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentImage.getLayoutParams();
            layoutParams.height = (int) DisplayUtils.dpToPx(75);
            layoutParams.width = (int) DisplayUtils.dpToPx(75);
            Picasso.get().load(fileUrl).centerCrop().fit().into(currentImage);
        });
    }

    @Override
    public void displayErrorScreenState() {
        runOnUiThread(() -> {
            // Shows only the error panel and blanks the counter text, so a later
            // changeUploadingState starts from a fresh counter.
            errorContainer.setVisibility(View.VISIBLE);

            if (uploadCounter != null) {
                uploadCounter.setText("");
            }

            animContainer.setVisibility(View.GONE);
            uploadCounter.setVisibility(View.GONE);
            uploadDesc.setVisibility(View.GONE);
        });
    }
}
