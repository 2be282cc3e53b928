/*
 * Uploads the tiles of the pre-order whose id is kept in preferences, and posts progress, preview,
 * error, empty and success events on the RxBus. Each start queues upload on one worker thread, so
 * runs never overlap. Each tile not yet marked is put to S3, reported to the backend, and only
 * then marked uploaded, so any failure stops the run and a later start retries that tile. When
 * every tile is done, the stored ids are cleared and the order is deleted from Realm.
 */
package mobi.oblevex.app.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.oblevex.app.beans.DbImage;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.TileUploadingData;
import mobi.oblevex.app.bus.RxBus;
import mobi.oblevex.app.bus.events.EmptyEvent;
import mobi.oblevex.app.bus.events.ErrorEvent;
import mobi.oblevex.app.bus.events.ImagePreviewEvent;
import mobi.oblevex.app.bus.events.ProgressEvent;
import mobi.oblevex.app.bus.events.SuccessEvent;
import mobi.oblevex.app.utils.constants.NetworkHelper;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the tiles of the paid pre-order to the order's folder in the S3 bucket, one at a time,
 * reporting each to the backend and its progress on the bus. Tiles already uploaded are skipped,
 * so a restart resumes. The S3 endpoint is the setting "oblevex.s3.endpoint".
 */
public class UploadTealsService extends Service {

    public static final String S3_ENDPOINT = System.getProperty("oblevex.s3.endpoint", "http://127.0.0.1:8090");

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) stops the service only if no later start has arrived, so a start
        // queued behind this one keeps it alive.
        worker.execute(() -> {
            upload();
            stopSelf(startId);
        });
        // A killed process is not restarted; the next explicit start resumes from the tiles'
        // uploaded flags.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // shutdown does not interrupt, so a running or queued upload still finishes.
        worker.shutdown();
        super.onDestroy();
    }

    private void upload() {
        SharedPreferences prefs = getSharedPreferences("pref_file", Context.MODE_PRIVATE);
        String preOrderId = prefs.getString("pre_order_id", "");
        // Realm instances belong to the thread that opens them, so this one is opened, used and
        // closed on the worker thread.
        Realm realm = Realm.getDefaultInstance();
        try {
            PreOrder preOrder = TextUtils.isEmpty(preOrderId) ? null
                    : realm.where(PreOrder.class).equalTo("id", preOrderId).findFirst();
            // A missing id, an unknown order or an order without images ends the run as empty and
            // clears the purchase flag, so the run is not repeated.
            if (preOrder == null || preOrder.getImages().isEmpty()) {
                prefs.edit().putBoolean("post_purchase_flag", false).remove("pre_order_id").apply();
                RxBus.getInstance().send(new EmptyEvent());
                return;
            }
            List<DbImage> images = preOrder.getImages();
            String bucket = prefs.getString("s3_amazon_bucket", "");
            // A missing order_id gives the folder "0".
            String folder = String.valueOf(prefs.getInt("order_id", 0));
            AmazonS3Client s3 = new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider());
            s3.setEndpoint(S3_ENDPOINT);
            // Path-style access puts the bucket in the URL path rather than in the host name, so
            // requests go to the configured endpoint's host as it is.
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            for (int i = 0; i < images.size(); i++) {
                DbImage image = images.get(i);
                // Progress is sent before the skip check, so tiles uploaded earlier still advance
                // the count: with 3 tiles it reads 1/3, 2/3, 3/3.
                RxBus.getInstance().send(new ProgressEvent(images.size(), i + 1));
                if (image.isUploaded()) continue;
                RxBus.getInstance().send(new ImagePreviewEvent(image));
                try {
                    // For order 42, uploading name "tile3" and file "a.jpg", the key is
                    // "42/tile3-a.jpg".
                    s3.putObject(bucket, folder + "/" + image.getUploadingName() + "-" + image.getFileName(),
                            new File(image.getImageFileForUpload()));
                    // The last flag depends only on the index, so it is set on the final tile even
                    // when earlier tiles were skipped.
                    report(new TileUploadingData(image.getUploadingName(), true, i == images.size() - 1));
                } catch (Exception e) {
                    // A failed put or report stops the run with the tile's index, and the order
                    // and preferences are kept for a retry.
                    RxBus.getInstance().send(new ErrorEvent(new UploadException(e), i));
                    return;
                }
                // The flag is written after the report, so a tile that was put but not reported is
                // put and reported again on the next run.
                realm.executeTransaction(r -> image.setUploaded(true));
            }
            prefs.edit().putBoolean("post_purchase_flag", false).remove("pre_order_id").apply();
            realm.executeTransaction(r -> preOrder.deleteFromRealm());
            RxBus.getInstance().send(new SuccessEvent());
        } catch (RuntimeException e) {
            // This catches failures outside the per-tile catch, such as Realm or client setup,
            // which have no tile index.
            RxBus.getInstance().send(new ErrorEvent(e, null));
        } finally {
            realm.close();
        }
    }

    private void report(TileUploadingData data) throws Exception {
        // Posts the tile as JSON. A non-2xx answer throws, and upload turns that into an error
        // event for the tile. Try-with-resources closes the response.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(data));
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(NetworkHelper.URL_TILE_UPLOADED).post(body).build()).execute()) {
            if (!response.isSuccessful()) throw new IllegalStateException("tile report refused: " + response.code());
        }
    }
}
