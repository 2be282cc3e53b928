/*
 * Room tests of AppDatabaseHelper over an AppDb built with the app's own database name. Each test
 * builds the database in open and closes it in close. The checks read back through the helper's
 * paged data sources, which names turns into lists of file names.
 */
package mobi.oblevex.app.repo.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.paging.PagedList;
import androidx.paging.PositionalDataSource;
import androidx.room.Room;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.oblevex.app.beans.PhotoFolder;
import mobi.oblevex.app.beans.PhotoMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device media index in Room, through the helper the repository uses. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {

    private AppDb db;
    private AppDatabaseHelper helper;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        // Main-thread queries are allowed so the DAO and paging calls can run on the test thread;
        // on a schema change the tables are dropped and recreated.
        db = Room.databaseBuilder(context, AppDb.class, AppDatabaseHelperKt.DB_NAME)
                .allowMainThreadQueries().fallbackToDestructiveMigration().build();
        helper = new AppDatabaseHelper(db);
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void foldersAreReplacedAndPhotosPageNewestFirstPerFolder() {
        // Adding a second list replaces the first: the "old" folder is gone and the count is two.
        helper.addFolders(Arrays.asList(new PhotoFolder(null, "/dcim/old", "old", 1L)));
        helper.addFolders(Arrays.asList(new PhotoFolder(null, "/dcim/cam", "Camera", 5L),
                new PhotoFolder(null, "/dcim/shots", "Shots", 3L)));
        assertEquals(2, db.folderDao().getFolders().size());

        helper.addPhoto(media("a.jpg", "/dcim/cam", 10L));
        helper.addPhoto(media("b.jpg", "/dcim/cam", 30L));
        helper.addPhoto(media("c.jpg", "/dcim/shots", 20L));

        // Photos in one folder come newest first by modified time, so b at 30 comes before a at
        // 10; c belongs to another folder.
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), names(helper.getPhotosPaged("/dcim/cam").create()));
        // Across all folders the same order holds: times 30, 20 and 10 give b, c, a.
        assertEquals(Arrays.asList("b.jpg", "c.jpg", "a.jpg"), names(helper.getAllPhotosPaged().create()));

        // A null argument clears the photos in every folder.
        helper.clearPhotos(null);
        assertEquals(0, names(helper.getAllPhotosPaged().create()).size());
    }

    private static PhotoMedia media(String name, String folder, long modified) {
        return new PhotoMedia(null, name, folder + "/" + name, 800, 600, null, folder, modified, false, false);
    }

    /**
     * Reads up to 100 rows from position 0 through the positional source. The list is returned
     * right after loadRange, so it holds only the rows delivered during that call.
     */
    private static List<String> names(androidx.paging.DataSource<Integer, PhotoMedia> source) {
        List<String> names = new ArrayList<>();
        ((PositionalDataSource<PhotoMedia>) source).loadRange(new PositionalDataSource.LoadRangeParams(0, 100),
                new PositionalDataSource.LoadRangeCallback<PhotoMedia>() {
                    @Override
                    public void onResult(List<PhotoMedia> data) {
                        for (PhotoMedia m : data) names.add(m.getName());
                    }
                });
        return names;
    }
}
