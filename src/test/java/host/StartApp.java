package host;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import presentation.SplashScreen;
import standin.StandInServer;

/**
 * The start: `mvn -B test -Dtest=StartApp`. Does the host's part and no more: starts the
 * stand-in server, mounts the SD card, launches the app's launcher activity, follows the
 * activities the app starts, and saves a screenshot of each screen to target/screens/.
 */
@GraphicsMode(NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

	@Test
	public void start() throws IOException {
		StandInServer.start();
		Activity screen = AppHost.launch(SplashScreen.class);
		int n = 1;
		// Each screen is saved before its pending work runs. The loop then follows the activity
		// that was started next, if any, and ends when none was.
		while (screen != null) {
			save(screen, n++);
			AppHost.runTasks();
			Intent next = AppHost.nextStarted();
			screen = next == null ? null : AppHost.start(next);
		}
	}

	private static void save(Activity screen, int n) throws IOException {
		View view = screen.getWindow().getDecorView();
		// The window must be laid out first: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The number prefix keeps files in order and separate when an activity shows twice, e.g.
		// 3-Home.png and 5-Home.png.
		File file = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + n + ": " + screen.getClass().getName() + " -> " + file);
	}
}
