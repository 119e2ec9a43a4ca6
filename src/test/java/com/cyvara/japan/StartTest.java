package com.cyvara.japan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Screens.reset();
    }

    /** J1+J2: from the launcher the app reaches home, whose first tab lists the stub's stations. */
    @Test
    public void launcherReachesHomeWithStations() throws Exception {
        MainActivity main = Screens.startToHome();
        RecyclerView list = Screens.firstList(main);
        assertEquals(5, list.getAdapter().getItemCount());
        List<String> texts = Screens.shownTexts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Tokyo One", "Kanto Sports", "Osaka Music")));
    }
}
