// Starts the app the way it runs here: the stub servers on loopback, then the launcher activity
// under Robolectric (the app's host here), and prints what the home screen shows.
// Run: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
package stubserver;

import android.widget.GridView;
import android.widget.TextView;

import com.rallefen.petition.activity.MainActivity;
import com.xylink.sdk.sample.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(0).start();
        System.setProperty("petition.server", server.url());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = main.findViewById(R.id.menu_grid);
        System.out.println("Home screen (" + main.getClass().getSimpleName() + "), stub server at " + server.url() + ":");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.index_menu_item_text);
            System.out.println("  " + (i + 1) + ". " + title.getText());
        }
        server.stop();
    }
}
