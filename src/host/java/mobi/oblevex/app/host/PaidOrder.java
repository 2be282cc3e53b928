package mobi.oblevex.app.host;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mobi.oblevex.app.beans.Order;
import mobi.oblevex.app.beans.PreOrder;
import mobi.oblevex.app.beans.ShippingAddress;
import mobi.oblevex.app.utils.constants.NetworkHelper;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What a paid order (J25) leaves behind for its upload (J27), as the launch and the order step
 * leave it: the photos' files, the stored pre-order, the order placed with the backend, and the
 * prefs (bucket, purchase flag, order id, customer name, pre-order id).
 */
public final class PaidOrder {

    public static final String BUCKET = "oblevex-tiles";

    private PaidOrder() {
    }

    /** A small JPEG photo of one colour in the app's files. */
    public static File photo(String name, int color) throws IOException {
        File file = new File(AppDriver.app().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Stores pre-order "p1" of the images (a JSON array of DbImage fields) and places it; returns the order id. */
    public static int leave(String imagesJson) throws IOException {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.createAllFromJson(PreOrder.class, "[{id:'p1', images:" + imagesJson + "}]"));
        Order order = new Order(null, "install-1", realm.where(PreOrder.class).findFirst(),
                new ShippingAddress("Ann", "Lee", "ann@example.com", "1 Main St", "", "Springfield", "IL", "62701", "US"),
                "USD", 1600, 1600, 0, 0, 0, "US", null, "ann@example.com");
        realm.close();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(order));
        int orderId;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(NetworkHelper.URL_ORDER).post(body).build()).execute()) {
            orderId = new JsonParser().parse(response.body().string()).getAsJsonObject().get("order_id").getAsInt();
        }
        SharedPreferences prefs = AppDriver.app().getSharedPreferences("pref_file", 0);
        prefs.edit().putString("s3_amazon_bucket", BUCKET).putBoolean("post_purchase_flag", true).putInt("order_id", orderId)
                .putString("last_customer_name", "Ann").putString("pre_order_id", "p1").apply();
        return orderId;
    }
}
