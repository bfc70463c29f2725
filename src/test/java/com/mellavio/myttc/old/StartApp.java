package com.mellavio.myttc.old;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavio.ottawatransit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host from the manifest's launcher, with the stand-in server running, and
 * prints what the first screen shows: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        launch(null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Screen: " + toolbar.getTitle());
        System.out.println("From: [" + field(R.id.txtFrom).getText() + "]  To: [" + field(R.id.txtTo).getText() + "]");
        for (String row : rows()) {
            System.out.println("  " + row);
        }
        System.out.println("Map centre: " + map.getCameraPosition().target.latitude + ", " + map.getCameraPosition().target.longitude);
    }
}
