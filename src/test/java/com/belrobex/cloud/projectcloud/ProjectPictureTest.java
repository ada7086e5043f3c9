/*
 * Checks the project picture viewer: the page index, the save button while the first image is
 * still loading and after both have loaded, and the empty-picture case. It uses the inherited
 * helpers for login, the test server and waiting.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.view.ProjectOverviewActivity;
import com.belrobex.cloud.projectcloud.view.ProjectPictureListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProjectPictureTest extends JobsTestSupport {

    @Test
    public void projectPicturesPageAndSave() throws Exception {
        home();
        // The token is read here because picture requests carry it as an accessToken query
        // parameter, checked below.
        String token = BelrobexDB.getInstance(app).getToken().getAccessToken();
        // Starts the overview directly with the extras the project list would send, including the
        // project image path.
        Intent project = new Intent(app, ProjectOverviewActivity.class).putExtra("bh", "1").putExtra("mc", "长江大桥健康监测")
                .putExtra("xmtpdz", "/pics/p1.png?v=1").putExtra("score", "92.5").putExtra("color", "#36b37e");
        ProjectOverviewActivity overview = Robolectric.buildActivity(ProjectOverviewActivity.class, project).setup().get();
        // A checkpoint count of "3" shows the base data has loaded.
        waitFor(() -> "3".contentEquals(((TextView) overview.findViewById(R.id.txt_num_checkpoint)).getText()));
        overview.findViewById(R.id.fun_project_images).performClick();
        ImageLoader.getInstance().pause(); // the first picture stays loading until save is tapped
        ProjectPictureListActivity pictures;
        TextView index;
        // resume sits in finally so that a failing assertion still leaves the shared image loader
        // running.
        try {
            pictures = Robolectric.buildActivity(ProjectPictureListActivity.class, nextStarted(overview)).setup().get();
            index = pictures.findViewById(R.id.txt_index);
            assertEquals("1/2", index.getText().toString());
            pictures.findViewById(R.id.btn_save).performClick();
            // Saving while the image has not loaded only shows a wait tip.
            assertEquals("图片加载中，请稍后", ShadowToast.getTextOfLatestToast());
        } finally {
            ImageLoader.getInstance().resume();
        }
        // After resume, the second picture is requested with the token appended. Waiting for that
        // request shows loading carried on.
        waitFor(() -> server.requests().contains("GET /pics/p2.png?v=1&accessToken=" + token));

        ViewPager pager = pictures.findViewById(R.id.picture_viewer);
        pager.setCurrentItem(1);
        idle();
        assertEquals("2/2", index.getText().toString());
        // Both pager children need a drawable before save can write the current image.
        waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null);
        pictures.findViewById(R.id.btn_save).performClick();
        idle();
        String tip = ShadowToast.getTextOfLatestToast();
        // The success toast ends with the saved file's path, which must exist as a file.
        assertTrue(tip, tip.startsWith("保存成功:/"));
        assertTrue(new File(tip.substring("保存成功:".length())).isFile());
    }

    @Test
    public void noPicturesShowsNoPictureTip() throws Exception {
        home();
        // An empty JSON array in pics shows the no-data view and hides the picture info.
        ProjectPictureListActivity pictures = Robolectric.buildActivity(ProjectPictureListActivity.class,
                new Intent(app, ProjectPictureListActivity.class).putExtra("pics", "[]")).setup().get();
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, pictures.findViewById(R.id.pics_info).getVisibility());
        assertEquals("无图片", ((TextView) pictures.findViewById(R.id.error_view_tips)).getText().toString());
    }
}
