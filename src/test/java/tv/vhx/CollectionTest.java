package tv.vhx;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import tv.vhx.browse.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A collection screen: seasons, About, sort, search, the tablet watch button. */
public class CollectionTest extends ScreenTestBase {

    private HomeActivity home;

    private String episodes() {
        return String.join("\n", items(list(home, R.id.collection_list)));
    }

    @Test
    public void seasonPickerShowsTheOtherSeason() {
        home = guestHome();
        openRow(home, 1);
        waitUntil(() -> episodes().contains("Pilot") && home.findViewById(R.id.collection_season_header).isShown());
        tap(home.findViewById(R.id.collection_season_header));
        Dialog seasons = dialogShowing(R.id.list);
        tap(withText(root(seasons), "Season 2"));
        waitUntil(() -> episodes().contains("New Blood") && !episodes().contains("Pilot"));
    }

    @Test
    public void sortReordersTheItems() {
        home = guestHome();
        openRow(home, 3);
        waitUntil(() -> !((BaseAdapter) list(home, R.id.collection_list).getAdapter()).isStillLoading());
        settle();
        menu(home, R.id.action_sort);
        tap(withText(root(topDialog()), "Name (Z–A)"));
        RecyclerView list = list(home, R.id.collection_list);
        waitUntil(() -> title(item(list, 0)).equals("Pilot"));
        assertEquals(Arrays.asList("Pilot", "City Lights", "Behind the Lens"), Arrays.asList(
                title(item(list, 0)), title(item(list, 1)), title(item(list, 2))));
    }

    private static String title(View item) {
        return text(item).split("\n")[0];
    }

    @Test
    public void aVideoAfterCollectionsOpensItself() {
        home = guestHome();
        openRow(home, 5);
        waitUntil(() -> episodes().contains("Bloopers"));

        tap(item(list(home, R.id.collection_list), 2));
        waitUntil(() -> text(home.findViewById(R.id.video_content)).contains("Bloopers"));
    }
}
