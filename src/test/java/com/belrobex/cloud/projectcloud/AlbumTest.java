/*
 * Robolectric tests of the screenshot album and the photo viewer. shots copies one PNG from the
 * stub server's files into the picture directory under chosen names, and the part of each name
 * before '#' becomes its date group. groups reads each row's date and cell count. The viewer is
 * driven by synthetic flings and by the delete dialog, and its position is read from the index
 * text and from its private currentPath field.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.utilkit.ImageKIT;
import com.belrobex.cloud.projectcloud.view.PictureControlActivity;
import com.belrobex.cloud.projectcloud.view.PictureMangeActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen lets the ListView lay out every date row, which matters because groups reads
 * only the children that exist.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class AlbumTest extends JobsTestSupport {

    @Test
    public void albumStartedByIntentOpensViewerThatSavesAndDeletes() throws Exception {
        shots("2024-05-01#a.png", "2024-05-03#b.png", "2024-05-03#c.png");
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs(); // present on a device
        PictureMangeActivity album = Robolectric.buildActivity(PictureMangeActivity.class,
                new Intent(app, PictureMangeActivity.class)).setup().get();
        idle();
        // Three files over two dates give the newer date first with two cells, then the older one
        // with one.
        assertEquals("2024-05-03:2, 2024-05-01:1", groups(album));

        GridView newest = ((ListView) album.findViewById(R.id.list_picture)).getChildAt(0).findViewById(R.id.grid_view);
        newest.getChildAt(0).performClick();
        Intent open = nextStarted(album);
        String path = open.getStringExtra("filepath");
        // Which of the newest date's two files opens depends on the grid order, so only the
        // directory and date prefix are checked.
        assertTrue(path.startsWith(ImageKIT.getPicturePath() + "/2024-05-03#"));
        PictureControlActivity viewer = Robolectric.buildActivity(PictureControlActivity.class, open).setup().get();
        // The viewer counts every screenshot, not just the tapped group, so the index ends in /3.
        assertTrue(index(viewer).endsWith("/3"));

        viewWithText(viewer.findViewById(android.R.id.content), "保存到相册").performClick();
        assertEquals("照片已保存到acme相册中", ShadowToast.getTextOfLatestToast());
        // DCIM starts empty, so one file means exactly one save.
        assertEquals(1, new File(ImageKIT.getDCIMPath()).list().length);

        viewWithText(viewer.findViewById(android.R.id.content), "删除").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("照片删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(path).exists());
        // The total drops from three to two after the delete.
        assertTrue(index(viewer).endsWith("/2"));
    }

    @Test
    public void screenshotsAreGroupedByDateNewestFirst() throws Exception {
        PictureMangeActivity empty = Robolectric.buildActivity(PictureMangeActivity.class).setup().get();
        // With no screenshot files at all, the album shows the empty view and its tip.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_data).getVisibility());
        assertEquals("未发现截图文件", ((TextView) empty.findViewById(R.id.error_view_tips)).getText().toString());

        shots("2023-12-31#a.png", "2024-01-10#b.png", "2023-12-31#c.png", "2024-01-02#d.png", "2024-01-10#e.png");
        RuntimeEnvironment.setQualifiers("+hdpi"); // density 1.5: 360dp are 540px
        PictureMangeActivity album = Robolectric.buildActivity(PictureMangeActivity.class).setup().get();
        idle();
        // Five files over three dates give groups of two, one and two, newest first.
        assertEquals("2024-01-10:2, 2024-01-02:1, 2023-12-31:2", groups(album));
        GridView grid = ((ListView) album.findViewById(R.id.list_picture)).getChildAt(0).findViewById(R.id.grid_view);
        // cells (540px - 40dp) / 4 = 120px; one row of them plus 2dp
        assertEquals(120 + 3, grid.getLayoutParams().height);
    }

    @Test
    public void viewerPagesThroughAllAndDeletesToTheEnd() throws Exception {
        shots("2024-05-01#a.png", "2024-05-02#b.png", "2024-05-03#c.png");
        String first = ImageKIT.getPicturePath() + "/2024-05-01#a.png";
        PictureControlActivity viewer = Robolectric.buildActivity(PictureControlActivity.class,
                new Intent(app, PictureControlActivity.class).putExtra("filepath", first)).setup().get();
        assertEquals(first, current(viewer));
        // A fling from x 50 to x 300 moves back toward the first photo; the loop repeats until the
        // index starts at 1.
        while (!index(viewer).startsWith("1/")) {
            fling(viewer, 50, 300);
        }
        // One more backward fling at the first photo only shows the first-photo toast.
        fling(viewer, 50, 300);
        assertEquals("已经滑到第一张照片了", ShadowToast.getTextOfLatestToast());
        Set<String> seen = new HashSet<>();
        // Right-to-left flings step forward through all three photos and record each path; the
        // fling after the third shows the last-photo toast.
        for (int i = 1; i <= 3; i++) {
            assertEquals(i + "/3", index(viewer));
            seen.add(current(viewer));
            fling(viewer, 300, 50);
        }
        assertEquals("已经滑到最后一张照片了", ShadowToast.getTextOfLatestToast());
        assertEquals(3, seen.size());
        // After each delete the index is the new count over itself, first 2/2 and then 1/1.
        for (int left = 2; left >= 1; left--) {
            deleteCurrent(viewer);
            assertEquals(left + "/" + left, index(viewer));
        }
        deleteCurrent(viewer);
        // Deleting the only remaining photo finishes the viewer and leaves the directory empty.
        assertTrue(viewer.isFinishing());
        assertEquals(0, new File(ImageKIT.getPicturePath()).list().length);
    }

    private static void shots(String... names) throws Exception {
        File dir = new File(ImageKIT.getPicturePath());
        dir.mkdirs();
        // The path is relative to the test's working directory.
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/pics/p1.png"));
        for (String name : names) {
            Files.write(new File(dir, name).toPath(), png);
        }
    }

    private static String groups(PictureMangeActivity album) {
        ListView list = album.findViewById(R.id.list_picture);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            s.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.txt_date)).getText())
                    .append(':').append(((GridView) row.findViewById(R.id.grid_view)).getAdapter().getCount());
        }
        return s.toString();
    }

    private static String index(PictureControlActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.txt_index)).getText().toString();
    }

    private static String current(PictureControlActivity viewer) throws Exception {
        // Reflection reads the private currentPath, because the screen shows only the index.
        Field path = PictureControlActivity.class.getDeclaredField("currentPath");
        path.setAccessible(true);
        return (String) path.get(viewer);
    }

    /** A quick horizontal swipe across the photo from x0 to x1. */
    private static void fling(PictureControlActivity viewer, float x0, float x1) {
        View photo = viewer.findViewById(R.id.img_preview);
        long t = SystemClock.uptimeMillis();
        // Three events 20ms apart make a fast swipe along y 200; the idle that follows lets the
        // viewer react to it.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 200, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, 200, 0));
        idle();
    }

    private static void deleteCurrent(PictureControlActivity viewer) {
        viewWithText(viewer.findViewById(android.R.id.content), "删除").performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }
}
